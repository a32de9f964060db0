/*
 * A curve stencil drawn with passStroke and the StraightStencil.ARROW cap, identified by stencil
 * code 0x71; the one-point constructor derives default control and end points.
 */
package com.wellarel.fastdraw.stencil;

public class CurvedPassStencil extends CurveStencil {

    private CurvedPassStencil() {
        this(0, 0, 0, 0, 0, 0);
    }

    public CurvedPassStencil(double x, double y) {
        // With length L, the curve runs from (x, y) via control (x - L/2, y - 4L/3) to (x + L, y -
        // L).
        this(x, y, x - defaultLength / 2, y - defaultLength * 4 / 3, x + defaultLength, y - defaultLength);
    }

    public CurvedPassStencil(double x1, double y1, double cx, double cy, double x2, double y2) {
        super(x1, y1, cx, cy, x2, y2, passStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 0x71;
    }

}
