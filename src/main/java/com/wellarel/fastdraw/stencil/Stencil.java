package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.util.SinusoidStroke;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of everything drawn on a frame: players, balls, routes, markers and shading. Coordinates
 * are in court units (feet). A stencil carries an optional colour, an arrowhead flag for routes
 * and a temporary translation used while it is dragged; frames keep their stencils sorted by
 * render level. In a file a stencil is its code, colour and head, then the subclass's own data.
 */
public abstract class Stencil implements Comparable<Stencil> {

    /**
     * Edition flag for the larger player lettering of one team's edition.
     */
    public static final boolean CHICAGO_BULLS = false;

    /**
     * Length, in court units, from which the default shapes of the palette stencils are built.
     */
    public static final double defaultLength = 6;

    /**
     * Route line width in court units; set from the line thickness preference.
     */
    private static float lineWidth = ConversionToFeet.in(4);

    /**
     * Plain route line. It always strokes at the current line width, so stencils already holding
     * it follow a change of the line thickness.
     */
    public static final Stroke defaultStroke = new Stroke() {
        // Delegates on each call, so a change of lineWidth reaches every stencil holding this
        // stroke, and sinusoidStroke too.
        public Shape createStrokedShape(Shape shape) {
            return getDefaultStroke().createStrokedShape(shape);
        }
    };

    /**
     * Dashed line of a pass.
     */
    public static final Stroke passStroke = new Stroke() {
        public Shape createStrokedShape(Shape shape) {
            // Built anew on each call so it follows the current lineWidth; dashes are 1.0 and gaps
            // 0.7 court units long.
            return new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,
                                   new float[] {1.0f, 0.7f}, 0f).createStrokedShape(shape);
        }
    };

    /**
     * In court units. Static fields initialise in textual order, so sinusoidStroke must stay below
     * defaultStroke or it would wrap null.
     */
    private static final double WAVE_AMPLITUDE = 0.5;
    private static final double WAVE_LENGTH = 1.5;

    /**
     * Wavy line of a dribble: the path is followed with a sine wave across it.
     */
    public static final Stroke sinusoidStroke = new SinusoidStroke(defaultStroke, WAVE_AMPLITUDE, WAVE_LENGTH);

    /**
     * Arrowhead cap. Caps are drawn with the route end at the origin and the route arriving along
     * +y, so the head's base sits on the end and its tip lies ahead of it.
     */
    public static final Shape ARROW;

    /**
     * Screen cap: a filled bar across the route end. Hash passes draw it as their marks.
     */
    public static final Shape TEE = new Rectangle2D.Double(-1.25, -ConversionToFeet.in(2), 2.5, ConversionToFeet.in(4));

    static {
        // A triangle 1.5 wide at its base on the x axis, with its tip 1.5 ahead at (0, 1.5).
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo(-0.75f, 0f);
        arrow.lineTo(0f, 1.5f);
        arrow.lineTo(0.75f, 0f);
        arrow.closePath();
        ARROW = arrow;
    }

    /**
     * Stencils by code, one blank instance each, filled on the first read.
     */
    private static Map<Short, Stencil> prototypes;

    /**
     * Every stencil type that can be stored.
     */
    private static final Class<?>[] storedTypes = {
        AngleCurveCutStencil.class, AngleCurveDribbleStencil.class, AngleCurvePassStencil.class,
        AngleCurveScreenStencil.class, AngleDoubleCurveCutStencil.class, AngleDoubleCurveDribbleStencil.class,
        AngleDoubleCurveScreenStencil.class, AngledCutStencil.class, AngledDribbleStencil.class,
        AngledPassStencil.class, AngledScreenStencil.class, BallStencil.class, BasketballPlayerStencil.class,
        ConeStencil.class, CurveAngleCutStencil.class, CurveAngleDribbleStencil.class,
        CurveAnglePassStencil.class, CurveAngleScreenStencil.class, CurvedCutStencil.class,
        CurvedDribbleStencil.class, CurvedPassStencil.class, CurvedScreenStencil.class,
        DoubleAngleCutStencil.class, DoubleAngleDribbleStencil.class, DoubleAnglePassStencil.class,
        DoubleAngleScreenStencil.class, DoubleCurvedCutStencil.class, DoubleCurvedDribbleStencil.class,
        DoubleCurvedPassStencil.class, DoubleCurvedScreenStencil.class, FlagStencil.class,
        FreeTextStencil.class, GoalStencil.class, HandoffStencil.class, HashPass1CurveStencil.class,
        HashPass1Stencil.class, HashPass2CurveStencil.class, HashPass2Stencil.class,
        HashPass3CurveStencil.class, HashPass3Stencil.class, HashPass4CurveStencil.class,
        HashPass4Stencil.class, HashPass5CurveStencil.class, HashPass5Stencil.class, HoopStencil.class,
        MultiSegmentStencil.class, OvalShadingStencil.class, PathCutStencil.class, PathDribbleStencil.class,
        PathPassStencil.class, PathScreenStencil.class, PositionStencil.class,
        RectangleShadingStencil.class, StraightCutStencil.class, StraightDribbleStencil.class,
        StraightPassStencil.class, StraightScreenStencil.class, SVGStencil.class, TheGunStencil.class,
        TrapezoidShadingStencil.class, YardLineStencil.class,
    };

    /**
     * Null means no colour of its own: drawn black and written as 0.
     */
    private Color color = null;
    /**
     * 0 draws a route's arrowhead, 1 leaves it off.
     */
    private short head = 0;
    /**
     * Read only by renderImpl; the stencil's coordinates stay unchanged until the drag ends with a
     * move.
     */
    private double translationX = 0, translationY = 0;

    //===========================================================================
    // shape of each stencil type
    //===========================================================================

    public abstract Stencil copy();

    public abstract void render(Graphics2D g, RenderProperties properties);

    public abstract boolean intersects(Rectangle2D rect, Court.Orientation orientation);

    /**
     * Moves by (dx, dy), keeping the stencil inside bounds when bounds is not null. Control
     * points take the arguments as the new absolute position instead.
     */
    public abstract void move(double dx, double dy, Rectangle2D bounds);

    public abstract ControlPoint[] getControlPoints(Court.Orientation orientation);

    public abstract Rectangle2D getBoundingRectangle(Court.Orientation orientation);

    public abstract void applyTransform(AffineTransform transform);

    public abstract Point2D getStart();

    public abstract Point2D getEnd();

    public abstract short getStencilCode();

    public abstract void write(DataOutputStream out) throws IOException;

    /**
     * Reads what write wrote; code is the stencil code the record was stored under.
     */
    public abstract void read(DataInputStream in, short code) throws IOException;

    //===========================================================================
    // rendering
    //===========================================================================

    /**
     * Draws the stencil as a frame shows it: default stroke, its colour (black when it has
     * none) and shifted by the temporary translation of a drag in progress.
     */
    public void renderImpl(Graphics2D g, RenderProperties properties) {
        // Restored afterwards so the drag offset does not shift the stencils drawn next with the
        // same Graphics2D.
        AffineTransform saved = g.getTransform();
        g.translate(translationX, translationY);
        g.setStroke(getDefaultStroke());
        g.setColor(color != null ? color : Color.black);
        render(g, properties);
        g.setTransform(saved);
    }

    /**
     * Offset at which the stencil is drawn while dragged; the drag ends with a real move and an
     * offset of zero.
     */
    public void setTemporaryTranslation(double dx, double dy) {
        translationX = dx;
        translationY = dy;
    }

    public Rectangle2D getTranslatedBoundingRectangle(Court.Orientation orientation, double dx, double dy) {
        // Shifted by dx, dy only; the temporary translation is not added.
        Rectangle2D r = getBoundingRectangle(orientation);
        r.setRect(r.getX() + dx, r.getY() + dy, r.getWidth(), r.getHeight());
        return r;
    }

    /**
     * Stencils with a lower level are drawn first, so they lie under the others.
     */
    public int getRenderLevel() {
        return 100;
    }

    public int compareTo(Stencil that) {
        // Orders by level alone: equal levels compare as 0, so in a TreeSet or TreeMap such
        // stencils would count as one.
        return Integer.compare(getRenderLevel(), that.getRenderLevel());
    }

    public static BasicStroke getDefaultStroke() {
        return new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    /**
     * Sets the route line width from the preference, in inches.
     */
    public static void setLineThickness(int inches) {
        // Only strokes created after this see the new width; the shared strokes above create
        // theirs on each use.
        lineWidth = ConversionToFeet.in(inches);
    }

    //===========================================================================
    // attributes
    //===========================================================================

    public Color getColor() {
        return color;
    }

    /**
     * A null colour draws the stencil in its default colour.
     */
    public Stencil setColor(Color color) {
        this.color = color;
        return this;
    }

    public int getHead() {
        return head;
    }

    public void setHead(short head) {
        // writeStencil stores the head in one byte, so only values from -128 to 127 come back
        // unchanged after a save.
        this.head = head;
    }

    /**
     * Opens the stencil's own editor; stencils without one have nothing to edit.
     */
    public void startEditMode(FrameEditor editor, int x, int y) {
    }

    public boolean containsText(String text) {
        return false;
    }

    //===========================================================================
    // kind of stencil
    //===========================================================================

    public boolean isRoute() {
        return this instanceof RouteStencil;
    }

    public boolean isPlayer() {
        return this instanceof PlayerStencil;
    }

    public boolean isPlayerWithBall() {
        return false;
    }

    public boolean isPlayerWithoutBall() {
        return isPlayer() && !isPlayerWithBall();
    }

    /**
     * Neither player, route nor ball: markers, text and shading, which a fast build keeps.
     */
    public boolean isMisc() {
        // An SVG stencil that reports itself as a ball is treated like BallStencil, so it is not
        // misc.
        return !isPlayer() && !isRoute() && !(this instanceof BallStencil)
               && !(this instanceof SVGStencil && ((SVGStencil) this).isBall());
    }

    /**
     * A route's motion: its own type when it has one, otherwise read from its stroke and cap.
     * Hash passes are passes drawn with the plain stroke. Anything else has NONE.
     */
    public RouteStencil.RouteType getMotionType() {
        if (!(this instanceof RouteStencil))
            return RouteStencil.RouteType.NONE;
        RouteStencil route = (RouteStencil) this;
        // Own type first, then pass, dribble, screen. Hash passes are tested before the cap, so
        // they count as passes despite a TEE cap.
        if (route.type != null)
            return route.type;
        // Strokes are compared by identity, so only the shared instances above are recognised.
        if (route.stroke == passStroke || this instanceof HashPassStencil || this instanceof HashPassCurveStencil)
            return RouteStencil.RouteType.PASS;
        if (route.stroke == sinusoidStroke)
            return RouteStencil.RouteType.DRIBBLE;
        if (route.cap == TEE)
            return RouteStencil.RouteType.SCREEN;
        return RouteStencil.RouteType.CUT;
    }

    public boolean isCut() {
        return getMotionType() == RouteStencil.RouteType.CUT;
    }

    public boolean isPass() {
        return getMotionType() == RouteStencil.RouteType.PASS;
    }

    public boolean isScreen() {
        return getMotionType() == RouteStencil.RouteType.SCREEN;
    }

    public boolean isDribble() {
        return getMotionType() == RouteStencil.RouteType.DRIBBLE;
    }

    //===========================================================================
    // geometry
    //===========================================================================

    /**
     * Clamps x into the bounds; null bounds leave it as it is.
     */
    protected double autorangeX(double x, Rectangle2D bounds) {
        if (bounds == null)
            return x;
        // With bounds from 0 to 50, x = -3 gives 0 and x = 60 gives 50.
        return Math.max(bounds.getMinX(), Math.min(bounds.getMaxX(), x));
    }

    protected double autorangeY(double y, Rectangle2D bounds) {
        if (bounds == null)
            return y;
        return Math.max(bounds.getMinY(), Math.min(bounds.getMaxY(), y));
    }

    /**
     * Mirrors the stencil across the vertical line at x.
     */
    public void mirrorLeftRight(double x, Court.Orientation orientation) {
        // The scale applies to the point first, then the shift, so p maps to 2x - p: with x = 25,
        // 10 becomes 40.
        AffineTransform mirror = AffineTransform.getTranslateInstance(2 * x, 0);
        mirror.scale(-1, 1);
        applyTransform(mirror);
    }

    /**
     * Mirrors the stencil across the horizontal line at y.
     */
    public void mirrorTopBottom(double y, Court.Orientation orientation) {
        AffineTransform mirror = AffineTransform.getTranslateInstance(0, 2 * y);
        mirror.scale(1, -1);
        applyTransform(mirror);
    }

    //===========================================================================
    // copies and storage
    //===========================================================================

    /**
     * A new stencil of the same type with this one's colour and head, its shape still the
     * blank one.
     */
    public Stencil copyTypeOnly() {
        Stencil copy = blank();
        copyAttributes(copy);
        return copy;
    }

    protected void copyAttributes(Stencil that) {
        that.color = color;
        that.head = head;
    }

    private Stencil blank() {
        // Made with the current motion type rather than by reflection, because each route type is
        // stored under its own code.
        if (this instanceof MultiSegmentStencil)
            return new MultiSegmentStencil(getMotionType());
        return newInstance(getClass());
    }

    /**
     * Builds a stencil through its private no-argument constructor, which every stencil type has.
     */
    private static Stencil newInstance(Class<?> type) {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            // Needed because every stencil's no-argument constructor is private.
            ctor.setAccessible(true);
            return (Stencil) ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            // Unchecked: a stored type without that constructor fails when the prototypes are
            // first built.
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    /**
     * A blank stencil of the type stored under code.
     *
     * @throws IOException if no stencil type has that code
     */
    public static Stencil constructStencil(short code) throws IOException {
        Stencil prototype = getPrototypes().get(code);
        if (prototype == null)
            throw new IOException("Unknown stencil code " + code);
        // A fresh blank from the prototype, so the shared prototype itself is never handed out.
        return prototype.blank();
    }

    /**
     * Synchronized so concurrent first reads build the map once. Each code must be unique, since a
     * later type with the same code replaces the earlier one.
     */
    private static synchronized Map<Short, Stencil> getPrototypes() {
        if (prototypes == null) {
            Map<Short, Stencil> map = new HashMap<Short, Stencil>();
            for (Class<?> type : storedTypes) {
                if (type == MultiSegmentStencil.class) {
                    // one code per route type
                    for (RouteStencil.RouteType routeType : RouteStencil.RouteType.values()) {
                        Stencil s = new MultiSegmentStencil(routeType);
                        map.put(s.getStencilCode(), s);
                    }
                } else {
                    Stencil s = newInstance(type);
                    map.put(s.getStencilCode(), s);
                }
            }
            prototypes = map;
        }
        return prototypes;
    }

    /**
     * Writes the stencil as readStencil reads it: code, colour (0 for none), head, then the
     * stencil's own data.
     */
    public void writeStencil(DataOutputStream out) throws IOException {
        out.writeShort(getStencilCode());
        // 0 stands for no colour, so a colour whose getRGB is 0, fully transparent black, reads
        // back as none.
        out.writeInt(color == null ? 0 : color.getRGB());
        out.writeByte(head);
        write(out);
    }

    public static Stencil readStencil(DataInputStream in) throws IOException {
        // Fields are read in the order writeStencil writes them.
        short code = in.readShort();
        Stencil stencil = constructStencil(code);
        int rgba = in.readInt();
        stencil.color = rgba == 0 ? null : new Color(rgba, true);
        stencil.head = in.readByte();
        // Passed on because MultiSegmentStencil is stored under several codes.
        stencil.read(in, code);
        return stencil;
    }

    /**
     * The stencil as written by writeStencil, or null if it cannot be written.
     */
    public byte[] getBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeStencil(new DataOutputStream(bytes));
        } catch (IOException e) {
            // Writing into memory does not fail by itself, so this comes only from a subclass's
            // write.
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * The stencil held in data from getBytes, or null if it cannot be read.
     */
    public static Stencil read(byte[] data) {
        try {
            return readStencil(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            // An unknown code and data cut short (EOFException) both end here.
            return null;
        }
    }
}
