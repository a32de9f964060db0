/*
 * A three-segment route drawn with passStroke and an ARROW cap, identified by stencil code 0xAF.
 * Placing it from a single point builds the shared default zigzag around that point.
 */
package com.wellarel.fastdraw.stencil;

public class DoubleAnglePassStencil extends DoubleAngleStencil {

    private DoubleAnglePassStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public DoubleAnglePassStencil(double x, double y) {
        // The default points are (x, y), then (x, y + L/3), then (x + L, y + L/3), ending at (x +
        // L, y - L/3), with L = defaultLength.
        this(x, y, x, y + defaultLength / 3, x + defaultLength, y + defaultLength / 3, x + defaultLength,
                y - defaultLength / 3);
    }

    public DoubleAnglePassStencil(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
            double y4) {
        super(x1, y1, x2, y2, x3, y3, x4, y4, passStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 0xAF;
    }

}
