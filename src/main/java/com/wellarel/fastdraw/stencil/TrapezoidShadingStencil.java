/*
 * Fills a four-cornered area with a translucent color, using four corner points kept in order.
 * render rebuilds a path from the corners each time, and hit testing and the bounding box read
 * that path, so they reflect the corners as of the last render. Each corner has its own drag
 * handle, while move shifts all four. Stream I/O carries the corners as x, y pairs in index order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TrapezoidShadingStencil extends ShadingStencil
{
    /**
     * Empty until the first render, and rebuilt only there.
     */
    private GeneralPath area = new GeneralPath();
    /**
     * Holds four corners after construction, used in index order to trace the outline.
     */
    private Point2D.Double points[] = new Point2D.Double[4];

    private TrapezoidShadingStencil()
    {
        this(0,0,0,0,0,0,0,0);
    }

    /**
     * Builds a default shape from defaultLength L: a bottom edge of length L at (x, y) and a wider
     * top edge 4L above it. With L = 2 and x = y = 0 the corners are (0,0), (2,0), (4,-8) and
     * (-1.4,-8).
     */
    public TrapezoidShadingStencil(double x, double y)
    {
        this(x,y,
             x+defaultLength,y,
             x+2*defaultLength,y-4*defaultLength,
             x-0.7*defaultLength,y-4*defaultLength);
    }

    public TrapezoidShadingStencil(double x1, double y1,
                                   double x2, double y2,
                                   double x3, double y3,
                                   double x4, double y4)
    {
        points[0] = new Point2D.Double(x1,y1);
        points[1] = new Point2D.Double(x2,y2);
        points[2] = new Point2D.Double(x3,y3);
        points[3] = new Point2D.Double(x4,y4);
    }

    public Stencil copy()
    {
        // Each corner gets a new Point2D, so the copy and the original can be edited apart.
        TrapezoidShadingStencil copy = (TrapezoidShadingStencil) copyTypeOnly();

        for(int c=0; c<points.length; c++)
            copy.points[c] = new Point2D.Double(points[c].x,points[c].y);

        return copy;
    }


    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof TrapezoidShadingStencil))
            return false;

        TrapezoidShadingStencil that = (TrapezoidShadingStencil) o;

        // Corners are compared in index order, so the same corners listed in another order do not
        // match.
        for(int c=0; c<points.length; c++)
            if(!(this.points[c].equals(that.points[c])))
                return false;

        return true;
    }

    public static final Color TRANSPARENT_YELLOW = new Color(244,235,0,85);

    public void render(Graphics2D g, RenderProperties renderProperties)
    {
        // Create Shape
        area.reset();
        // Coordinates are narrowed to float for the path. The closing edge joins the last corner
        // back to the first.
        area.moveTo((float) points[0].x, (float) points[0].y);
        for (int c = 1; c < points.length; c++) area.lineTo((float) points[c].x, (float) points[c].y);
        area.closePath();

        // With no color set, the fill is yellow at alpha 85; otherwise it uses the set color's RGB
        // at alpha 100.
        Color color = getColor();
        if (color == null) {
            g.setColor(TRANSPARENT_YELLOW);
        }
        else {
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 100));
        }

        g.fill(area);
    }


    /**
     * Tests against the path built by the most recent render, not against the current corners.
     */
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        return area.intersects(rect);
    }


    public void move(double x, double y, Rectangle2D bounds)
    {
        // Each corner is shifted by (x, y), and each coordinate is passed through autorange on its
        // own.
        for (int c=0; c<points.length; c++)
            points[c].setLocation(autorangeX(points[c].getX() + x, bounds),
                                  autorangeY(points[c].getY() + y, bounds));
    }


    /**
     * Returns one handle per corner. Each handle's move places that corner at the given absolute
     * position and leaves the others.
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        return new ControlPoint[] {
            new ControlPoint(this, points[0].getX(), points[0].getY(), Color.yellow, false)
            {
                public void move(double dx, double dy, Rectangle2D bounds)
                {
                    points[0].setLocation(dx,dy);
                }
            },
            new ControlPoint(this, points[1].getX(), points[1].getY(), Color.yellow, false)
            {
                public void move(double dx, double dy, Rectangle2D bounds)
                {
                    points[1].setLocation(dx,dy);
                }
            },
            new ControlPoint(this, points[2].getX(), points[2].getY(), Color.yellow, false)
            {
                public void move(double dx, double dy, Rectangle2D bounds)
                {
                    points[2].setLocation(dx,dy);
                }
            },
            new ControlPoint(this, points[3].getX(), points[3].getY(), Color.yellow, false)
            {
                public void move(double dx, double dy, Rectangle2D bounds)
                {
                    points[3].setLocation(dx,dy);
                }
            }
        };
    }


    /**
     * Returns the bounds of the path from the last render.
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        return area.getBounds2D();
    }


    /**
     * Each corner is replaced by a new transformed point.
     */
    public void applyTransform(AffineTransform transform)
    {
        Point2D.Double new_points[] = new Point2D.Double[points.length];
        for (int c = 0; c < points.length; c++) {
            new_points[c] = new Point2D.Double();
            transform.transform(points[c], new_points[c]);
            points[c] = new_points[c];
        }
    }


    /**
     * getStart returns the first corner and getEnd the fourth; both return the live objects.
     */
    public Point2D getStart()
    {
        return points[0];
    }


    public Point2D getEnd()
    {
        return points[3];
    }


    /**
     * Writes eight doubles: x then y for corners 0 through 3.
     */
    public void write(DataOutputStream out) throws IOException
    {
        for(int c=0; c<points.length; c++) {
            out.writeDouble(points[c].getX());
            out.writeDouble(points[c].getY());
        }
    }


    /**
     * Reads into the existing corner objects in the same order; version is not consulted.
     */
    public void read(DataInputStream in, short version) throws IOException
    {
        for(int c=0; c<points.length; c++)
            points[c].setLocation(in.readDouble()
                                  , in.readDouble());
    }


    public short getStencilCode()
    {
        return 401;
    }


} /* TrapezoidShadingStencil */
