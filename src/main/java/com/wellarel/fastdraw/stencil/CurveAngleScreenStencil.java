/*
 * Gives the curve-then-line route defaultStroke and a TEE cap instead of an arrow, with code 170;
 * the cap is drawn at the line end by CurveAngleStencil.render.
 */
package com.wellarel.fastdraw.stencil;

// CurveAngleScreenStencil is a curved CurveAngleStencil that ends in a T-bar
public class CurveAngleScreenStencil extends CurveAngleStencil {
    private CurveAngleScreenStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public CurveAngleScreenStencil(double x1, double y1) {
        // Uses the same default layout formula as the other curve-then-line stencils, so a screen
        // placed at one start point matches a cut or pass placed there.
        this(x1, y1,
             x1 + (2f * defaultLength / 3f), y1,
             x1 + 2, y1 - (4f * defaultLength / 3f),
             x1 + (5f * defaultLength / 3f), y1 - defaultLength);
    }

    public CurveAngleScreenStencil(double x1, double y1,
                                   double arcx1, double arcy1,
                                   double arcx2, double arcy2,
                                   double x2, double y2) {
        super(x1, y1,
              arcx1, arcy1,
              arcx2, arcy2,
              x2, y2,
              defaultStroke, StraightStencil.TEE);
    }

    @Override
    public short getStencilCode() {
        return 170;
    }
}
