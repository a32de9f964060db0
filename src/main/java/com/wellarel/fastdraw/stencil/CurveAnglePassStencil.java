/*
 * Selects passStroke and an ARROW cap for the curve-then-line route and reports code 173; all
 * other behaviour is inherited from CurveAngleStencil.
 */
package com.wellarel.fastdraw.stencil;

// CurveAnglePassStencil is an angled PassStencil that can curve
public class CurveAnglePassStencil extends CurveAngleStencil {
    private CurveAnglePassStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public CurveAnglePassStencil(double x1, double y1) {
        // Derives the curve control, the curve/line corner and the line end from the one start
        // point, scaling every offset except the corner's x offset by defaultLength.
        this(x1, y1,
             x1 + (2f * defaultLength / 3f), y1,
             x1 + 2, y1 - (4f * defaultLength / 3f),
             x1 + (5f * defaultLength / 3f), y1 - defaultLength);
    }

    public CurveAnglePassStencil(double x1, double y1,
                                 double arcx1, double arcy1,
                                 double arcx2, double arcy2,
                                 double x2, double y2) {
        super(x1, y1,
              arcx1, arcy1,
              arcx2, arcy2,
              x2, y2,
              passStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 173;
    }
}
