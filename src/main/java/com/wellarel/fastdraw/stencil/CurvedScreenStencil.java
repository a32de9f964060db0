/*
 * A curve stencil drawn with defaultStroke and the StraightStencil.TEE cap, identified by stencil
 * code 0x72; it uses the same default geometry as the curved pass.
 */
package com.wellarel.fastdraw.stencil;

public class CurvedScreenStencil extends CurveStencil {

    private CurvedScreenStencil() {
        this(0, 0, 0, 0, 0, 0);
    }

    public CurvedScreenStencil(double x, double y) {
        // The control point is placed at (x - L/2, y - 4L/3) and the end at (x + L, y - L), where
        // L is defaultLength.
        this(x, y, x - defaultLength / 2, y - defaultLength * 4 / 3, x + defaultLength, y - defaultLength);
    }

    public CurvedScreenStencil(double x1, double y1, double cx, double cy, double x2, double y2) {
        super(x1, y1, cx, cy, x2, y2, defaultStroke, StraightStencil.TEE);
    }

    @Override
    public short getStencilCode() {
        return 0x72;
    }

}
