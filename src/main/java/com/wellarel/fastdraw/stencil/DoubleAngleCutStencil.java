/*
 * A three-segment route drawn with defaultStroke and an ARROW cap, identified by stencil code
 * 0xB0. The one-point constructor lays out a default zigzag starting at the given point.
 */
package com.wellarel.fastdraw.stencil;

public class DoubleAngleCutStencil extends DoubleAngleStencil {

    private DoubleAngleCutStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public DoubleAngleCutStencil(double x, double y) {
        // The four points are (x, y), (x, y + L/3), (x + L, y + L/3) and (x + L, y - L/3), so the
        // route steps a third of L, crosses L, then returns two thirds.
        this(x, y, x, y + defaultLength / 3, x + defaultLength, y + defaultLength / 3, x + defaultLength,
                y - defaultLength / 3);
    }

    public DoubleAngleCutStencil(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        super(x1, y1, x2, y2, x3, y3, x4, y4, defaultStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 0xB0;
    }

}
