/*
 * Same curve-then-line geometry as its siblings, but drawn with sinusoidStroke and an ARROW cap,
 * reporting code 169.
 */
package com.wellarel.fastdraw.stencil;

// CurveAngleDribbleStencil is an angled DribbleStencil that can curve
public class CurveAngleDribbleStencil extends CurveAngleStencil {
    private CurveAngleDribbleStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public CurveAngleDribbleStencil(double x1, double y1) {
        // Example with defaultLength 3 at (0, 0): control (2, 0), corner (2, -4), end (5, -3); the
        // corner's x is always x1 + 2 whatever the length.
        this(x1, y1,
             x1 + (2f * defaultLength / 3f), y1,
             x1 + 2, y1 - (4f * defaultLength / 3f),
             x1 + (5f * defaultLength / 3f), y1 - defaultLength);
    }

    public CurveAngleDribbleStencil(double x1, double y1,
                                    double arcx1, double arcy1,
                                    double arcx2, double arcy2,
                                    double x2, double y2) {
        super(x1, y1,
              arcx1, arcy1,
              arcx2, arcy2,
              x2, y2,
              sinusoidStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 169;
    }
}
