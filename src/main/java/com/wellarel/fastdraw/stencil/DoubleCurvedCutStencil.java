/*
 * Defines a double-curve route stencil drawn with defaultStroke and ending in the ARROW cap; all
 * geometry, drawing and storage come from DoubleCurveStencil.
 */
package com.wellarel.fastdraw.stencil;

/**
 * <p>The double curved stencil what is  the extend of the doubleCurveStencil;</p>
 */
public class DoubleCurvedCutStencil extends DoubleCurveStencil {

    private DoubleCurvedCutStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public DoubleCurvedCutStencil(double x1, double y1) {
        // Builds a default curve from one start point: with a defaultLength of 3 and a start of
        // (0,0), the control points are (6,2) and (-1.5,-5) and the end is (5,-3).
        this(x1, y1,
                x1 + defaultLength * 2.0F, y1 + defaultLength * 2.0F / 3.0F,
                x1 - defaultLength / 2.0F, y1 - defaultLength * 5.0F / 3.0F,
                x1 + defaultLength * 5.0F / 3.0F, y1 - defaultLength);
    }

    public DoubleCurvedCutStencil(double x1, double y1, double ctrlx1, double ctrly1,
                                  double ctrlx2, double ctrly2, double x2, double y2) {
        super(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2, defaultStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        // Fixed code 116, distinct from the sibling curved stencils' codes.
        return 116;
    }
}
