/*
 * Defines a double-curve route stencil drawn with passStroke and an ARROW cap; everything else is
 * inherited from DoubleCurveStencil.
 */
package com.wellarel.fastdraw.stencil;

/**
 * <p>The double curved stencil what is  the extend of the doubleCurveStencil;</p>
 */
public class DoubleCurvedPassStencil extends DoubleCurveStencil {

    private DoubleCurvedPassStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public DoubleCurvedPassStencil(double x1, double y1) {
        // With a defaultLength of 6 and a start of (10,10), the end lands at (20,4), which is 10
        // right of and 6 above the start.
        this(x1, y1,
                x1 + defaultLength * 2.0F, y1 + defaultLength * 2.0F / 3.0F,
                x1 - defaultLength / 2.0F, y1 - defaultLength * 5.0F / 3.0F,
                x1 + defaultLength * 5.0F / 3.0F, y1 - defaultLength);
    }

    public DoubleCurvedPassStencil(double x1, double y1, double ctrlx1, double ctrly1,
                                   double ctrlx2, double ctrly2, double x2, double y2) {
        super(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2, passStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        // Fixed code 174, unlike the neighbouring 116 to 118.
        return 174;
    }
}
