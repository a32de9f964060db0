/*
 * A single-curve route drawn with sinusoidStroke and an ARROW cap, reporting code 112.
 */
package com.wellarel.fastdraw.stencil;

public class CurvedDribbleStencil extends CurveStencil {
    private CurvedDribbleStencil() {
        this(0, 0, 0, 0, 0, 0);
    }

    public CurvedDribbleStencil(double x1, double y1) {
        // Uses the same default control and end offsets as CurvedCutStencil, so only the stroke
        // and the code differ.
        this(x1, y1,
             x1 - defaultLength/2f, y1 - (4f*defaultLength / 3f),
             x1 + defaultLength, y1 - defaultLength);
    }

    public CurvedDribbleStencil(double x1, double y1,
                            double arcx, double arcy,
                            double x2, double y2) {
        super(x1, y1,
              arcx, arcy,
              x2, y2,
              sinusoidStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 112;
    }
}
