/*
 * Draws a fixed net graphic at a point, together with a second graphic from the SVG resources that
 * is rotated by theta and set 2 units off along the rotated axis. The point and the angle are the
 * whole state. render reads them, move and applyTransform change the position, and a single handle
 * changes the angle. Stream I/O carries x, y and theta in that order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TheGunStencil extends Stencil
{
    protected Point2D.Double point = new Point2D.Double();
    protected double theta;

    /**
     * Places the stencil at the origin with angle 0.
     */
    private TheGunStencil()
    {
        this(0,0,0);
    }

    public TheGunStencil(double x, double y)
    {
        this(x,y,0);
    }
    
    public TheGunStencil(double x, double y, double t)
    {
        point.setLocation(x,y);
        theta = t;
    }


    public Stencil copy()
    {
        TheGunStencil copy = (TheGunStencil) copyTypeOnly();

        copy.point.x = point.x;
        copy.point.y = point.y;
        copy.theta = theta;

        return copy;
    }


    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof TheGunStencil))
            return false;
        TheGunStencil that = (TheGunStencil) o;
        if(Double.compare(that.theta, theta) != 0)
            return false;
        if(!this.point.equals(that.point))
            return false;
        return true;
    }


    public void render(Graphics2D g, RenderProperties renderProperties)
    {
        // The rotation is applied after the net is painted, so only the second graphic turns; both
        // share the 0.95 scale. The saved transform is restored at the end so no offset leaks into
        // later drawing.
        AffineTransform transform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.scale(0.95,0.95);
        SVG.TheGunNet.paint(g);
        g.rotate(theta);
        g.translate(0,2);
        SVG.TheGun.paint(g);
        g.setTransform(transform);
    }


    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return getBoundingRectangle(orientation).intersects(rect);
    }


    public void move(double x, double y, Rectangle2D bounds)
    {
        point.setLocation(autorangeX(point.getX() + x, bounds),
                          autorangeY(point.getY() + y, bounds));
    }


    /**
     * Returns one rotation handle, placed 6.5 units from the point, opposite the direction theta
     * minus PI/2. With theta 0 it sits at (x, y + 6.5).
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        return new ControlPoint[] {
            new ControlPoint(this,
                             point.getX() - 6.5 * Math.cos(theta - Math.PI/2),
                             point.getY() - 6.5 * Math.sin(theta - Math.PI/2),
                             Color.yellow, true)
            {
                public void move(double dx, double dy, Rectangle2D bounds)
                {
                    // Inverts the handle placement and takes the arguments as an absolute
                    // position. A handle at (x, y + 6.5) gives atan2(6.5, 0) - PI/2 = 0.
                    theta = Math.atan2(dy - point.getY(), dx - point.getX()) - Math.PI / 2;
                }
            }
        };
    }


    /**
     * Returns an 8 by 8 square centred on the point, which intersects also uses for hit testing.
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        return new Rectangle2D.Double(point.getX()-4,point.getY()-4,8,8);
    }


    /**
     * The point is replaced by a new object, so references returned earlier by getStart no longer
     * follow the stencil.
     */
    public void applyTransform(AffineTransform transform)
    {
        Point2D.Double new_point = new Point2D.Double();
        transform.transform(point, new_point);
        point = new_point;
    }


    /**
     * Returns the live point; getEnd returns the same object.
     */
    public Point2D getStart()
    {
        return point;
    }


    public Point2D getEnd()
    {
        return point;
    }


    public void write(DataOutputStream out) throws IOException
    {
        out.writeDouble(point.getX());
        out.writeDouble(point.getY());
        out.writeDouble(theta);
    }


    /**
     * The version argument is not consulted.
     */
    public void read(DataInputStream in, short version) throws IOException
    {
        point.setLocation(in.readDouble(), in.readDouble());
        theta = in.readDouble();
    }


    public short getStencilCode()
    {
        return 319;
    }


    /**
     * Both mirror methods only delegate to the superclass.
     */
    public void mirrorLeftRight(double x, Court.Orientation orientation)
    {
        super.mirrorLeftRight(x, orientation);
    }


    public void mirrorTopBottom(double x, Court.Orientation orientation)
    {
        super.mirrorTopBottom(x, orientation);
    }

} /* TheGunStencil */
