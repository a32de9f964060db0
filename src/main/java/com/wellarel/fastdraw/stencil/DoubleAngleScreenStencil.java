/*
 * A three-segment route drawn with defaultStroke and a TEE cap, identified by stencil code 0xB2.
 * It otherwise matches the other double-angle stencils, including their default zigzag layout.
 */
package com.wellarel.fastdraw.stencil;

public class DoubleAngleScreenStencil extends DoubleAngleStencil {

    private DoubleAngleScreenStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public DoubleAngleScreenStencil(double x, double y) {
        // From (x, y) the route steps to y + L/3, runs L across, then ends at y - L/3, using L =
        // defaultLength.
        this(x, y, x, y + defaultLength / 3, x + defaultLength, y + defaultLength / 3, x + defaultLength,
                y - defaultLength / 3);
    }

    public DoubleAngleScreenStencil(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
            double y4) {
        super(x1, y1, x2, y2, x3, y3, x4, y4, defaultStroke, StraightStencil.TEE);
    }

    @Override
    public short getStencilCode() {
        return 0xB2;
    }

}
