/*
 * Defines a double-curve route stencil with defaultStroke whose end carries the TEE cap instead of
 * an arrow, placed and rotated at the end point by the inherited render.
 */
package com.wellarel.fastdraw.stencil;

public class DoubleCurvedScreenStencil extends DoubleCurveStencil {

    private DoubleCurvedScreenStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public DoubleCurvedScreenStencil(double x1, double y1) {
        this(x1, y1,
                x1 + defaultLength * 2.0F, y1 + defaultLength * 2.0F / 3.0F,
                x1 - defaultLength / 2.0F, y1 - defaultLength * 5.0F / 3.0F,
                x1 + defaultLength * 5.0F / 3.0F, y1 - defaultLength);
    }

    public DoubleCurvedScreenStencil(double x1, double y1, double ctrlx1, double ctrly1,
                                     double ctrlx2, double ctrly2, double x2, double y2) {
        // Only the cap differs from the cut variant, so the same eight coordinates draw the same
        // curve.
        super(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2, defaultStroke, StraightStencil.TEE);
    }

    @Override
    public short getStencilCode() {
        // Fixed code 118.
        return 118;
    }
}
