/*
 * Pins the curve-then-line route to defaultStroke with an ARROW cap and stencil code 168;
 * geometry, drawing and storage all come from CurveAngleStencil.
 */
package com.wellarel.fastdraw.stencil;

// CurveAngleCutStencil is an angled CutStencil that can curve
public class CurveAngleCutStencil extends CurveAngleStencil {
    private CurveAngleCutStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public CurveAngleCutStencil(double x1, double y1) {
        // With L = defaultLength, the curve leaves (x1, y1) toward control (x1 + 2L/3, y1), meets
        // the line at (x1 + 2, y1 - 4L/3), and the line ends at (x1 + 5L/3, y1 - L).
        this(x1, y1,
             x1 + (2f * defaultLength / 3f), y1,
             x1 + 2, y1 - (4f * defaultLength / 3f),
             x1 + (5f * defaultLength / 3f), y1 - defaultLength);
    }

    public CurveAngleCutStencil(double x1, double y1,
                                double arcx1, double arcy1,
                                double arcx2, double arcy2,
                                double x2, double y2) {
        super(x1, y1,
              arcx1, arcy1,
              arcx2, arcy2,
              x2, y2,
              defaultStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 168;
    }
}
