/*
 * Draws a player marker: text split on '/' into segments and centred on a point, all rotated by
 * theta. The marker can sit inside a circle outline, or on a filled circle with white text. Font
 * size and segment widths are measured on the first render and cached until setText clears them.
 * Editing hands the text to a popup field and hides the marker until the field reports the new
 * value. A single handle rotates the marker, and the PlayerStencil methods report ball possession
 * from the inCircle flag.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.util.JPopupTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BasketballPlayerStencil extends Stencil implements PlayerStencil {
    public static final double CIRCLE_DIAMETER = 4.5;
    /**
     * The height depends on the inherited CHICAGO_BULLS flag, and prepareSegments scales it down
     * for some texts.
     */
    public static final double TEXT_HEIGHT = CHICAGO_BULLS ? 3.3 : 2.6;
    public static final double SEGMENT_SPACING = .3;

    /**
     * Both drawing shapes are static and shared by every player. lineDrawer is reset before each
     * use in render.
     */
    private static final Ellipse2D.Double circleDrawer = new Ellipse2D.Double(-CIRCLE_DIAMETER/2, -CIRCLE_DIAMETER/2, CIRCLE_DIAMETER, CIRCLE_DIAMETER);
    private static final Line2D.Double lineDrawer = new Line2D.Double();
    private String text;
    private Point2D.Double point = new Point2D.Double();
    private double theta;
    private boolean inCircle;
    private boolean inverted;

    private Font unscaledFont;
    /**
     * segments, segmentLengths, total, font, unscaledFont, fontHeight and textHeight form a cache
     * that prepareSegments fills, and a null segments marks it stale. The cached values reflect
     * the Graphics2D and scale of the render call that built them, and only setText clears them.
     */
    private String[] segments;
    private double[] segmentLengths;
    private double total;
    private Font font;
    private double fontHeight;
    private double textHeight;
    /**
     * Only the three-argument text constructor sets this, and nothing clears it, so every read on
     * such an instance uses the alternate layout.
     */
    private boolean converting = false;
    private boolean editing = false;

    private BasketballPlayerStencil() {
        this("XX", 0, 0, 0, false, false);
    }

    public BasketballPlayerStencil(double x, double y) {
        this("XX", x, y, 0, false, false);
    }

    public BasketballPlayerStencil(String text, boolean inCircle, boolean inverted) {
        this(text, 0, 0, 0, inCircle, inverted);
        converting = true; // read() then expects the alternate conversion layout
    }

    public BasketballPlayerStencil(String text, double x, double y, double theta, boolean inCircle, boolean inverted) {
        this.point.setLocation(x, y);
        this.text = text;
        this.theta = theta;
        this.inCircle = inCircle;
        this.inverted = inverted;
    }

    public Stencil copy() {
        BasketballPlayerStencil player = (BasketballPlayerStencil) copyTypeOnly();
        player.text = text;
        player.point.x = point.x;
        player.point.y = point.y;
        player.theta = theta;
        player.inCircle = inCircle;
        player.inverted = inverted;
        return player;
    }

    public boolean equals(Object that) {
        if (this==that)
            return true;
        if (!(that instanceof BasketballPlayerStencil))
            return false;
        BasketballPlayerStencil thatStencil = (BasketballPlayerStencil) that;
        if (this.inCircle!=thatStencil.inCircle)
            return false;
        if (this.inverted!=thatStencil.inverted)
            return false;
        if (Double.compare(this.theta, thatStencil.theta)!=0)
            return false;
        if (!point.equals(thatStencil.point))
            return false;
        if (this.text!=null ? !text.equals(thatStencil.text) : thatStencil.text!=null)
            return false;
        return true;
    }

    private void prepareSegments(Graphics2D g, RenderProperties properties) {
        segments = text.split("/");
        if (segments==null)
            segments = new String[] {""};
        segmentLengths = new double[segments.length];
        fontHeight = TEXT_HEIGHT;
        try {
            // Two single-character segments such as "3/5" get 0.8 of the height, so 2.6 becomes
            // 2.08. Several segments, a first segment longer than two characters, or one starting
            // with a non-digit such as "PG" get 0.7. A one- or two-digit number such as "23" keeps
            // the full height. Empty text reaches charAt(0), throws, and keeps the full height
            // through the catch.
            if (segments.length==2 && segments[0].length()==1 && segments[1].length()==1)
                fontHeight *= 0.8;
            else if (segments.length>1 || segments[0].length()>2 || !Character.isDigit(segments[0].charAt(0)))
                fontHeight *= 0.7;
        } catch (Exception e) {
            // suppress parsing exceptions, since any text whatsoever is still valid input.
        }
        font = GraphicsUtil.setFontHeight(g, fontHeight, 1);
        // Font for the popup editor. The height is multiplied by the render scale and by 96/72, so
        // height 2.6 at scale 10 gives about 34.7.
        unscaledFont = font.deriveFont((float)(fontHeight*properties.scale*96/72));
        // Measures with whatever font g holds after setFontHeight.
        FontMetrics fontMetrics = g.getFontMetrics();
        total = 0;
        for (int i=0; i<segments.length; i++) {
            segmentLengths[i] = fontMetrics.getStringBounds(segments[i], g).getWidth();
            total += segmentLengths[i];
        }
        // One SEGMENT_SPACING gap sits between each pair of adjacent segments, so three segments
        // add 0.6 to the summed widths.
        total += (segments.length-1)*SEGMENT_SPACING;
        textHeight = fontMetrics.getStringBounds(segments[0], g).getHeight();
    }

    public void render(Graphics2D g, RenderProperties properties) {
        if (editing)
            return;
        // Builds the cache on the first render after construction or after setText.
        if (segments==null)
            prepareSegments(g, properties);
        // Paired with Rendering.pop at the end of the method.
        Rendering.push(g, Rendering.fractionalRenderingHints);
        AffineTransform baseTransform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);
        // The filled disc uses the caller's current colour. The text is then drawn in white, and
        // afterwards the colour is set to black rather than restored to the caller's.
        if (inverted) {
            g.fill(circleDrawer);
            g.setColor(Color.white);
        }
        // Text starts at -total/2 so the whole run is centred horizontally. The first baseline is
        // fontHeight/2 minus half a unit per extra segment, so two segments start at fontHeight/2
        // - 0.5.
        double x = -total/2+0;
        double y = fontHeight/2-((double)segments.length-1)/2;
        g.setFont(font);
        for (int i=0; i<segments.length; i++) {
            // Before each later segment, a short slanted stroke is drawn just left of it as a
            // divider. Each segment is shifted right by the previous width plus spacing and down
            // by one unit, which gives a diagonal stagger.
            if (i>0) {
                lineDrawer.setLine(x-.45, y-.25, x+.15*2, y-2.6);
                g.draw(lineDrawer);
            }
            g.drawString(segments[i], (float)x, (float)y);
            x += segmentLengths[i]+SEGMENT_SPACING;
            y += 1;
        }
        // The outline is drawn only for in-circle markers that are not inverted, since an inverted
        // one already shows the filled disc.
        if (inverted)
            g.setColor(Color.black);
        else if (inCircle)
            g.draw(circleDrawer);
        g.setTransform(baseTransform);
        Rendering.pop(g);
    }

    public void startEditMode(final FrameEditor frame, int x, int y) {
        // If the transform throws, the error is reported and screen stays at (0, 0), so the field
        // opens there.
        Point2D.Double screen = new Point2D.Double();
        try {
            frame.transform(point, screen);
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
        }
        // Set before the popup is created so that render skips this marker while the field is
        // open. Only the textChanged callback clears it.
        editing = true;
        new JPopupTextField(text, 500, unscaledFont, false, frame, (int)screen.getX(), (int)screen.getY(), 0) {
            public void textChanged(String newTextValue) {
                BasketballPlayerStencil.this.editing = false;
                BasketballPlayerStencil.this.setText(newTextValue);
            }
        };
    }

    public boolean intersects(Rectangle2D rectangle, Court.Orientation orientation) {
        return getBoundingRectangle(orientation).intersects(rectangle);
    }

    public void move(double dx, double dy, Rectangle2D courtRect) {
        this.point.setLocation(autorangeX(point.getX()+dx, courtRect), autorangeY(point.getY()+dy, courtRect));
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // The handle sits 2.5 units from the centre, toward theta minus a quarter turn, which is
        // (x, y-2.5) at theta 0. Dragging inverts this with atan2 of the offset plus a quarter
        // turn. A handle dragged directly above the centre gives atan2(-2.5, 0) + PI/2 = 0.
        return new ControlPoint[] {new ControlPoint(this, point.getX()+2.5*Math.cos(theta-Math.PI/2), point.getY()+2.5*Math.sin(theta-Math.PI/2), Color.yellow, true) {
            public void move(double x, double y, Rectangle2D courtRect) {
                BasketballPlayerStencil.this.theta = Math.atan2(y-BasketballPlayerStencil.this.point.getY(), x-BasketballPlayerStencil.this.point.getX())+Math.PI/2;
            }
        }};
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // An in-circle marker covers the full 4.5-unit circle. Otherwise the box is a centred
        // square half that size, 2.25 units wide.
        if (inCircle)
            return new Rectangle2D.Double(point.getX()-CIRCLE_DIAMETER/2, point.getY()-CIRCLE_DIAMETER/2, CIRCLE_DIAMETER, CIRCLE_DIAMETER);
        return new Rectangle2D.Double((point.getX()-CIRCLE_DIAMETER/4), point.getY()-CIRCLE_DIAMETER/4, CIRCLE_DIAMETER/2, CIRCLE_DIAMETER/2);
    }

    public Point2D.Double getBallOffset() {
        // Fixed offsets. The non-circle value, 9/4, equals half of CIRCLE_DIAMETER, and the
        // in-circle value is larger.
        if (inCircle)
            return new Point2D.Double(3.1819499999999996, 3.1819499999999996);
        else
            return new Point2D.Double(9D/4, 9D/4);
    }

    public void applyTransform(AffineTransform transform) {
        Point2D.Double newpoint = new Point2D.Double();
        transform.transform(point, newpoint);
        point = newpoint;
    }

    public Point2D getStart() {
        return point;
    }

    public Point2D getEnd() {
        return point;
    }

    /**
     * Layout is UTF text, x, y, theta, inCircle, inverted, and the normal branch of read takes
     * them in the same order. writeUTF fails for text whose encoding exceeds 65535 bytes.
     */
    public void write(DataOutputStream output) throws IOException {
        output.writeUTF(text);
        output.writeDouble(point.getX());
        output.writeDouble(point.getY());
        output.writeDouble(theta);
        output.writeBoolean(inCircle);
        output.writeBoolean(inverted);
    }

    public void read(DataInputStream input, short code) throws IOException {
        if (converting) { // alternate layout: theta, position, then text
            // The alternate layout carries no inCircle or inverted values, so both keep what the
            // constructor set.
            this.theta = input.readDouble();
            point.setLocation(input.readDouble(), input.readDouble());
            // A non-default text set by the constructor is kept. The UTF string is still read
            // from the stream.
            String storedText = input.readUTF();
            if ("XX".equals(text))
                text = storedText;
        } else {
            text = input.readUTF();
            point.setLocation(input.readDouble(), input.readDouble());
            theta = input.readDouble();
            inCircle = input.readBoolean();
            inverted = input.readBoolean();
        }
    }

    public boolean isInCircle() {
        return inCircle;
    }

    public void setInCircle(boolean inCircle) {
        this.inCircle = inCircle;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * Returns the live point, not a copy, so changing it moves the marker. applyTransform replaces
     * the object, which detaches earlier references.
     */
    public Point2D.Double getPoint() {
        return point;
    }

    /**
     * Copies the coordinates into the existing point rather than keeping the argument.
     */
    public void setPoint(Point2D point) {
        this.point.setLocation(point);
    }

    public void setPoint(double x, double y) {
        this.point.setLocation(x, y);
    }

    public double getTheta() {
        return theta;
    }

    public void setTheta(double theta) {
        this.theta = theta;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Clearing the cache makes the next render re-measure the new text.
        this.segments = null;
    }

    public String toString() {
        return text;
    }

    public short getStencilCode() {
        return 320;
    }


    /* PlayerStencil interface */

    public boolean isPlayer() {
        return true;
    }

    public boolean isPlayerWithoutBall() {
        return !inCircle;
    }

    public boolean isPlayerWithBall() {
        return inCircle;
    }

    public double getDiameter() {
        return CIRCLE_DIAMETER;
    }

}
