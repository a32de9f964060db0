/*
 * Draws a text label at a point, rotated by theta: either one string, or an upper and a lower
 * string split by a slash. The label can sit inside an outlined circle, or on a filled disc with
 * white text. Position and angle are the only geometry: move, transforms and the rotation handle
 * update them, and render reads them together with the text and the flags. The stream methods
 * carry only the angle and the position; the text and the two flags come from the constructor and
 * the setters. The circle diameter sets both the drawn circle and the hit-testing box.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract public class TextStencil extends Stencil
{
    /**
     * Shared by every instance. Each use in render sets its frame first, so no earlier size or
     * position carries over.
     */
    protected static Ellipse2D.Double circleDrawer = new Ellipse2D.Double();
    final public static double CIRCLE_DIAMETER = 4.5; //9/2
    final public static double TEXT_HEIGHT = 2.6;

    protected String text;
    protected String text2;
    protected boolean inCircle;
    protected boolean inverted;
    protected Point2D.Double point = new Point2D.Double();
    protected double theta;
    /**
     * Written by render only in the single-string branch; it stays null until such a render has
     * run.
     */
    protected Font unscaledFont;


    public TextStencil(String text, double x, double y,
                       double theta, boolean inCircle, boolean inverted)
    {
      this(text, null, x, y, theta, inCircle, inverted);
    }
    

    public TextStencil(String upperText, String lowerText,
                       double x, double y, double theta,    
                       boolean inCircle, boolean inverted)
    {
        assert upperText != null;
        point.setLocation(x, y);
        this.text = upperText;
        this.text2 = lowerText;
        this.theta = theta;
        this.inCircle = inCircle;
        this.inverted = inverted;
    }


    public Stencil copy()
    {
        TextStencil copy = (TextStencil) copyTypeOnly();

        copy.text = text;
        copy.text2 = text2;

        copy.point.x = point.x;
        copy.point.y = point.y;
        copy.theta = theta;
        copy.inCircle = inCircle;
        copy.inverted = inverted;

        return copy;
    }


    public boolean equals(Object o)
    {
        // self check
        if (this == o)
            return true;
        // null check
        if (!(o instanceof TextStencil))
            return false;
        TextStencil that = (TextStencil) o;
        if (this.inCircle != that.inCircle) return false;
        if (this.inverted != that.inverted) return false;
        if (Double.compare(that.theta, theta) != 0) return false;
        if (!this.point.equals(that.point)) return false;
        if (this.text != null ? !this.text.equals(that.text) : that.text != null) return false;
        if (this.text2 != null ? !this.text2.equals(that.text2) : that.text2 != null) return false;
        return true;
    }


    public void render(Graphics2D g, RenderProperties renderProperties)
    {
        Rendering.push(g,Rendering.fractionalRenderingHints);
        // The filled disc uses whatever color is current on g, and the text drawn after it is
        // white. The color is set to black once the text is drawn.
        if (inverted) {
            circleDrawer.setFrame(point.getX()-CIRCLE_DIAMETER/2, point.getY()-CIRCLE_DIAMETER/2,
                                  CIRCLE_DIAMETER, CIRCLE_DIAMETER);
            g.fill(circleDrawer);
            g.setColor(Color.white);
        }

        AffineTransform transform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);

        if(text2 == null) {
            double font_height = TEXT_HEIGHT;

            // A single digit keeps the full 2.6 height, and anything longer or non-digit shrinks
            // by 0.7, so "5" uses 2.6 and "12" uses 1.82. An empty string makes charAt(0) throw,
            // and the catch then keeps the full height.
            try {
                if (text.length() > 1 || !Character.isDigit(text.charAt(0)))
                    font_height *= 0.7;
            }
            catch (Exception e) {
                // just try to use the unshrunk font
            }

            GraphicsUtil.setFontHeight(g, font_height, 1);
            GraphicsUtil.drawCenteredString(g, text, 0, 0);
            // Sized from the drawn height, the render scale and the ratio 96/72. With height 2.6
            // and scale 10 this comes to about 34.7.
            unscaledFont = g.getFont().deriveFont((float) (font_height * renderProperties.scale * 96 / 72));
        } else  {
            // In the two-line form the upper string sits left of centre and raised, and the lower
            // string sits right of centre and lowered, each by 0.3 from half the ascent. A
            // full-height slash is centred between them.
            GraphicsUtil.setFontHeight(g, 2.08, 1);
            g.drawString(text, -1.8f, g.getFontMetrics().getAscent()/2 - 0.3f);
            g.drawString(text2, 0.15f, g.getFontMetrics().getAscent()/2 + 0.3f);

            GraphicsUtil.setFontHeight(g, TEXT_HEIGHT, 1);
            GraphicsUtil.drawCenteredString(g, "/", 0, 0);
        }

        // The transform is restored before the circle is drawn, so the circle is drawn unrotated
        // around the point.
        g.setTransform(transform);

        // An inverted label gets no outline, even when inCircle is set.
        if (inverted) g.setColor(Color.black);
        else if (inCircle) {
            circleDrawer.setFrame(point.getX()-CIRCLE_DIAMETER/2, point.getY()-CIRCLE_DIAMETER/2,
                    CIRCLE_DIAMETER, CIRCLE_DIAMETER);
            g.draw(circleDrawer);
        }
        // Pops the hints pushed at the top of render.
        Rendering.pop(g);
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
     * Returns one rotation handle, placed 2.5 units from the point in the direction theta minus
     * PI/2. With theta 0 it sits at (x, y - 2.5).
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        return new ControlPoint[]
            {
                new ControlPoint(this,
                                 point.getX() + 2.5 * Math.cos(theta - Math.PI/2),
                                 point.getY() + 2.5 * Math.sin(theta - Math.PI/2),
                                 Color.yellow, true)
                {
                    public void move(double dx, double dy, Rectangle2D bounds)
                    {
                        // Inverts the handle placement and takes the arguments as an absolute
                        // position. A handle at (x, y - 2.5) gives atan2(-2.5, 0) + PI/2 = 0.
                        theta = Math.atan2(dy - point.getY(), dx - point.getX()) + Math.PI / 2;
                    }
                }
            };
    }


    /**
     * A circled label takes the full 4.5 square centred on the point; otherwise the box is a
     * square of half that size, 2.25.
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        if (inCircle) return new Rectangle2D.Double(point.getX()-CIRCLE_DIAMETER/2,point.getY()-CIRCLE_DIAMETER/2,
                CIRCLE_DIAMETER,CIRCLE_DIAMETER);
        else return new Rectangle2D.Double(point.getX()-CIRCLE_DIAMETER/4,point.getY()-CIRCLE_DIAMETER/4,
                CIRCLE_DIAMETER/2,CIRCLE_DIAMETER/2);
    }

    /**
     * Gives a fixed offset on both axes when the label is circled; otherwise the offset is half
     * the diameter, 2.25.
     */
    public Point2D.Double getBallOffset() {
        if (inCircle) return new Point2D.Double(3.1819499999999996,3.1819499999999996);
        else return new Point2D.Double(CIRCLE_DIAMETER/2,CIRCLE_DIAMETER/2);
    }

    /**
     * The point is replaced by a new object, so a point returned earlier by getPoint or getStart
     * no longer follows the label.
     */
    public void applyTransform(AffineTransform transform)
    {
        Point2D.Double new_point = new Point2D.Double();
        transform.transform(point, new_point);
        point = new_point;
    }
    
    /**
     * Returns the live point, not a copy, so changing it moves the label; getEnd returns the same
     * object.
     */
    public Point2D getStart()
    {
        return point;
    }

    public Point2D getEnd()
    {
        return point;
    }

    /**
     * Writes three doubles in the order theta, x, y. read consumes them in the same order and
     * ignores version.
     */
    public void write(DataOutputStream out)
        throws IOException
    {
        out.writeDouble(theta);
        out.writeDouble(point.getX());
        out.writeDouble(point.getY());
    }


    public void read(DataInputStream in, short version)
        throws IOException
    {
        theta = in.readDouble();
        point.setLocation(in.readDouble(), in.readDouble());
    }


    public boolean isInCircle() {return inCircle;}
    public void setInCircle(boolean inCircle) { this.inCircle = inCircle; }
    public Point2D.Double getPoint() { return point; }
    /**
     * Copies into the existing point object rather than replacing it.
     */
    public void setPoint(Point2D p) {
        point.setLocation(p);
    }
    public void setPoint(double x,double y) {
        point.setLocation(x,y);
    }
    public double getTheta() {return theta;}
    public void setTheta(double theta) { this.theta = theta;}
    public String getText() { return this.text; }
    public void setText(String text) { this.text = text; }
    public String getText2() { return this.text2; }
    public void setText2(String text) { this.text2 = text; }
    /**
     * Returns only the upper string.
     */
    public String toString() { return text; }

} /* TextStencil */
