/*
 * Pairs the single curve with defaultStroke and an ARROW cap and reports code 111.
 */
package com.wellarel.fastdraw.stencil;

//   CurvedCutStencil is a simple curved line
public class CurvedCutStencil extends CurveStencil {
    private CurvedCutStencil() {
        this(0, 0, 0, 0, 0, 0);
    }

    public CurvedCutStencil(double x1, double y1) {
        // With L = defaultLength the control is (x1 - L/2, y1 - 4L/3) and the end (x1 + L, y1 -
        // L); for L = 6 from (0, 0) that gives (-3, -8) and (6, -6).
        this(x1, y1,
             x1 - defaultLength/2f, y1 - (4f*defaultLength / 3f),
             x1 + defaultLength, y1 - defaultLength);
    }

    public CurvedCutStencil(double x1, double y1,
                            double arcx, double arcy,
                            double x2, double y2) {
        super(x1, y1,
              arcx, arcy,
              x2, y2,
              defaultStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 111;
    }
}
