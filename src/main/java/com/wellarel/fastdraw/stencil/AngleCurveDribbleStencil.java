/*
 * An angle-curve route drawn with the sinusoid stroke and an arrow cap, identified by stencil code
 * 102.
 */
package com.wellarel.fastdraw.stencil;

public class AngleCurveDribbleStencil extends AngleCurveStencil
{
    private AngleCurveDribbleStencil()
    {
        this(0,0,0,0,0,0,0,0);
    }

    public AngleCurveDribbleStencil(double x1, double y1)
    {
        // Same default shape as the other angle-curve routes: from (x1,y1) the line runs 2L/3
        // right and the curve ends at (x1+5L/3, y1-L).
        this(x1,y1,x1 + 2*defaultLength/3, y1, x1 + 2, y1 - 4*defaultLength/3, x1 + 5*defaultLength/3, y1 - defaultLength );
    }
    
    public AngleCurveDribbleStencil(double x1, double y1, double x2, double y2, double eX, double eY, double x3, double y3)
    {
        super(x1,y1,x2,y2,eX,eY,x3,y3, sinusoidStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        return 102;
    }
}
