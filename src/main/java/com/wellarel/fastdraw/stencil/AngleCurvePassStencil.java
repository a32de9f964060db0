/*
 * An angle-curve route drawn with the pass stroke and an arrow cap, identified by stencil code
 * 172.
 */
package com.wellarel.fastdraw.stencil;

public class AngleCurvePassStencil extends AngleCurveStencil
{
    private AngleCurvePassStencil()
    {
        this(0,0,0,0,0,0,0,0);
    }

    public AngleCurvePassStencil(double x1, double y1)
    {
        // From start (0,0) with default length L the join lands at (2L/3,0), the control point at
        // (2,-4L/3) and the end at (5L/3,-L).
        this(x1,y1,x1 + 2*defaultLength/3, y1, x1 + 2, y1 - 4*defaultLength/3, x1 + 5*defaultLength/3, y1 - defaultLength );
    }
    
    public AngleCurvePassStencil(double x1, double y1, double x2, double y2, double eX, double eY, double x3, double y3)
    {
        super(x1,y1,x2,y2,eX,eY,x3,y3, passStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 172;
    }
}
