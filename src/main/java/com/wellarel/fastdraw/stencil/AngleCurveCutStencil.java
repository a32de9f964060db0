/*
 * An angle-curve route drawn with the default stroke and an arrow cap, identified by stencil code
 * 101.
 */
package com.wellarel.fastdraw.stencil;

public class AngleCurveCutStencil extends AngleCurveStencil
{
    private AngleCurveCutStencil()
    {
        this(0,0,0,0,0,0,0,0);
    }

    public AngleCurveCutStencil(double x1, double y1)
    {
        // With start (0,0) and default length L, the line runs to (2L/3,0), the curve bends toward
        // (2,-4L/3) and ends at (5L/3,-L).
        this(x1,y1,x1 + 2*defaultLength/3, y1, x1 + 2, y1 - 4*defaultLength/3, x1 + 5*defaultLength/3, y1 - defaultLength );
    }
    
    public AngleCurveCutStencil(double x1, double y1, double x2, double y2, double eX, double eY, double x3, double y3)
    {
        super(x1,y1,x2,y2,eX,eY,x3,y3, defaultStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 101;
    }
}
