/*
 * Draws volleyball courts and writes them to a stream. Subclasses only supply the size getters at
 * the bottom, and everything else is derived from them. Five flags turn the centre line, its
 * dashed style, the attack lines, their extensions and the service-zone marks on or off. The flags
 * are copied with the court and packed into its serialized form. Rendering fills the background,
 * then draws an optional grid and the lines, all measured from the court corner at (side zone,
 * service zone).
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;

abstract public class VolleyballCourt extends CommonCourt {

    /**
     * ordinal() is written when the court is saved, so reordering or inserting constants changes
     * what saved data refers to.
     */
    public enum Pitch implements CourtType {
        NCAA
    }

    public final static PropertyList<Pitch> PitchList = new PropertyList<>(Pitch.class);

    private final static VolleyballCourtFactory factory = new VolleyballCourtFactory();

    public final static Color WHITE = new Color(0xffffff);
    public final static Color YELLOW = new Color(0xf4eb00);
    /**
     * The boolean constructor reads the top byte as alpha, which makes this yellow partly
     * transparent when drawn over the court.
     */
    public final static Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);
    public final static Color GRAY = new Color(0x888888);
    public final static Color BLACK = new Color(0x000000);

    /**
     * One line and one rectangle are shared by every court and reset before each draw. Rendering
     * two courts from different threads at once would therefore overwrite them mid-use.
     */
    protected final static Line2D.Double line = new Line2D.Double();
    protected final static Rectangle2D.Double rect = new Rectangle2D.Double();

    /**
     * All flags start true except hashedCenterLine, so a new court draws a solid centre line,
     * attack lines with extensions, and service marks.
     */
    private boolean includeCenterLine = true;
    private boolean hashedCenterLine = false;
    private boolean includeAttackLine = true;
    private boolean includeExtensions = true;
    private boolean includeServiceZone = true;

    /**
     * These strokes are built lazily by their getters and are not copied by copyFields, so each
     * court builds its own.
     */
    private Stroke courtLineStroke;
    private Stroke courtDashedStroke;

    public boolean isHashedCenterLine() {
        return hashedCenterLine;
    }

    public void setHashedCenterLine(boolean hashedCenterLine) {
        this.hashedCenterLine = hashedCenterLine;
    }

    public boolean isIncludeAttackLine() {
        return includeAttackLine;
    }

    public void setIncludeAttackLine(boolean includeAttackLine) {
        this.includeAttackLine = includeAttackLine;
    }

    public boolean isIncludeCenterLine() {
        return includeCenterLine;
    }

    public void setIncludeCenterLine(boolean includeCenterLine) {
        this.includeCenterLine = includeCenterLine;
    }

    public boolean isIncludeExtensions() {
        return includeExtensions;
    }

    public void setIncludeExtensions(boolean includeExtensions) {
        this.includeExtensions = includeExtensions;
    }

    public boolean isIncludeServiceZone() {
        return includeServiceZone;
    }

    public void setIncludeServiceZone(boolean includeServiceZone) {
        this.includeServiceZone = includeServiceZone;
    }

    @Override
    public CourtFactory getFactory() {
        return factory;
    }

    /**
     * The super call runs first. The cast then requires the target to be a VolleyballCourt and
     * throws ClassCastException otherwise.
     */
    @Override
    protected void copyFields(CommonCourt court) {
        super.copyFields(court);
        VolleyballCourt volleyballCourt = (VolleyballCourt) court;
        volleyballCourt.includeCenterLine = includeCenterLine;
        volleyballCourt.hashedCenterLine = hashedCenterLine;
        volleyballCourt.includeAttackLine = includeAttackLine;
        volleyballCourt.includeExtensions = includeExtensions;
        volleyballCourt.includeServiceZone = includeServiceZone;
    }

    @Override
    public void renderBoundingBox(Graphics2D gc, RenderProperties properties) {
        // none
    }

    /**
     * The field rectangle is filled with white first. The optional highlight is drawn afterwards
     * so it tints the visible sub-court on top of it.
     */
    @Override
    public void renderBackground(Graphics2D gc, RenderProperties properties) {
        gc.setColor(Color.WHITE);
        gc.fill(getFieldRectangle());
        if (properties.highlightVisibleRectangle) {
            gc.setColor(TRANSPARENT_YELLOW);
            gc.fill(subcourt);
        }
    }

    @Override
    public void renderGrid(Graphics2D gc, RenderProperties properties) {
        gc.setColor(Color.GRAY);
        gc.setStroke(gridLines);

        // Both loops stop at the sub-court's far edges, while each grid line runs from 0 to those
        // edges.
        double x1 = getSubCourtRectangle().getMaxX();
        double y1 = getSubCourtRectangle().getMaxY();

        // Columns start at the side-zone edge and rows at the service-zone edge, so grid lines
        // line up with the court corner and not the field origin. gridSpacing must be positive, or
        // the loops never end.
        for (double x = getSideZoneSize(); x < x1; x += gridSpacing) {
            line.setLine(x, 0, x, y1);
            gc.draw(line);
        }

        for (double y = getServiceZoneSize(); y < y1; y += gridSpacing) {
            line.setLine(0, y, x1, y);
            gc.draw(line);
        }
    }

    @Override
    public void renderLines(Graphics2D gc, RenderProperties properties) {
        gc.setColor(BLACK);
        gc.setStroke(getCourtLineStroke());
        gc.draw(getFieldOfPlayRectangle());

        // The midpoint of the court's length, measured from the field top. The centre line and
        // both attack lines are placed relative to it.
        double centerY = getServiceZoneSize() + getCourtLength() / 2;

        // Center line
        if (includeCenterLine) {
            // The stroke is set on each pass because the dashed stroke may still be active from an
            // earlier call.
            if (hashedCenterLine) {
                gc.setStroke(getCourtDashedStroke());
            } else {
                gc.setStroke(getCourtLineStroke());
            }
            // The line is raised by half a line width and begins one line width inside the left
            // sideline. It ends on the right sideline.
            line.setLine(
                    getSideZoneSize() + getLineSize(), centerY - getLineSize() / 2,
                    getSideZoneSize() + getCourtWidth(), centerY - getLineSize() / 2
            );
            gc.draw(line);
        }

        // Attack lines are drawn at centerY minus and plus getAttackLine, one on each side of the
        // centre. For NCAA that is 3 m either way.
        if (includeAttackLine) {
            gc.setStroke(getCourtLineStroke());
            line.setLine(
                    getSideZoneSize() + getLineSize(), centerY - getAttackLine(),
                    getSideZoneSize() + getCourtWidth(), centerY - getAttackLine()
            );
            gc.draw(line);
            line.setLine(
                    getSideZoneSize() + getLineSize(), centerY + getAttackLine(),
                    getSideZoneSize() + getCourtWidth(), centerY + getAttackLine()
            );
            gc.draw(line);

            // Extensions are nested inside the attack-line check, so they never appear when
            // includeAttackLine is false, whatever their own flag says.
            if (includeExtensions) {
                gc.setStroke(getCourtDashedStroke());
                // Each dashed extension starts one line width outside a sideline and runs to the
                // field's outer edge: x = 0 on the left, and twice the side zone plus the court
                // width on the right.
                line.setLine(
                        getSideZoneSize() - getLineSize(), centerY - getAttackLine(),
                        0, centerY - getAttackLine()
                );
                gc.draw(line);
                line.setLine(
                        getSideZoneSize() + getCourtWidth() + getLineSize(), centerY - getAttackLine(),
                        getSideZoneSize() * 2 + getCourtWidth(), centerY - getAttackLine()
                );
                gc.draw(line);
                line.setLine(
                        getSideZoneSize() - getLineSize(), centerY + getAttackLine(),
                        0, centerY + getAttackLine()
                );
                gc.draw(line);
                line.setLine(
                        getSideZoneSize() + getCourtWidth() + getLineSize(), centerY + getAttackLine(),
                        getSideZoneSize() * 2 + getCourtWidth(), centerY + getAttackLine()
                );
                gc.draw(line);
            }
        }

        // Service zone
        if (includeServiceZone) {
            // The solid stroke is restored because the extensions may have left the dashed one
            // set.
            gc.setStroke(getCourtLineStroke());
            // Four short ticks run from 20 cm to 35 cm outside each end line, one on each sideline
            // at both ends.
            line.setLine(
                    getSideZoneSize(), getServiceZoneSize() - ConversionToFeet.cm(20),
                    getSideZoneSize(), getServiceZoneSize() - ConversionToFeet.cm(35)
            );
            gc.draw(line);
            line.setLine(
                    getSideZoneSize() + getCourtWidth(), getServiceZoneSize() - ConversionToFeet.cm(20),
                    getSideZoneSize() + getCourtWidth(), getServiceZoneSize() - ConversionToFeet.cm(35)
            );
            gc.draw(line);
            line.setLine(
                    getSideZoneSize(), getServiceZoneSize() + getCourtLength() + ConversionToFeet.cm(20),
                    getSideZoneSize(), getServiceZoneSize() + getCourtLength() + ConversionToFeet.cm(35)
            );
            gc.draw(line);
            line.setLine(
                    getSideZoneSize() + getCourtWidth(), getServiceZoneSize() + getCourtLength() + ConversionToFeet.cm(20),
                    getSideZoneSize() + getCourtWidth(), getServiceZoneSize() + getCourtLength() + ConversionToFeet.cm(35)
            );
            gc.draw(line);
        }
    }

    /**
     * The court's corner: X gets the side-zone size and Y the service-zone size, as in drawing.
     */
    @Override
    public double getOriginX() {
        return getSideZoneSize();
    }

    @Override
    public double getOriginY() {
        return getServiceZoneSize();
    }

    /**
     * For NCAA this returns a freshly built rectangle on every call.
     */
    @Override
    public Rectangle2D.Double getFullCourtRectangle() {
        return getFieldRectangle();
    }

    @Override
    public void write(DataOutputStream datastream) throws IOException {
        // The field order is fixed for any reader: a byte 1, the pitch ordinal as a short, the
        // four sub-court doubles, a byte 0, the orientation ordinal as a byte, positionScale, then
        // the five flags packed in this order into one int.
        datastream.writeByte(1);
        datastream.writeShort(getPitch().ordinal());
        datastream.writeDouble(subcourt.x);
        datastream.writeDouble(subcourt.y);
        datastream.writeDouble(subcourt.width);
        datastream.writeDouble(subcourt.height);
        datastream.writeByte(0);
        datastream.writeByte(orientation.ordinal());
        datastream.writeDouble(positionScale);
        // VolleyballCourt specific fields
        datastream.writeInt(new BitInteger(
                includeCenterLine,
                hashedCenterLine,
                includeAttackLine,
                includeExtensions,
                includeServiceZone
        ).getValue());
    }

    /**
     * The stroke is built on first use from getLineSize and then reused, so subclasses must return
     * a constant line size.
     */
    protected Stroke getCourtLineStroke() {
        if (courtLineStroke == null) {
            courtLineStroke = new BasicStroke(getLineSize(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        }
        return courtLineStroke;
    }

    protected Stroke getCourtDashedStroke() {
        if (courtDashedStroke == null) {
            // Dashes are two line widths long, with gaps of one and a half line widths. With the
            // NCAA 5 cm line that gives 10 cm dashes and 7.5 cm gaps, converted through
            // ConversionToFeet.
            courtDashedStroke = new BasicStroke(
                    getLineSize(),          // width
                    BasicStroke.CAP_SQUARE, // cap
                    BasicStroke.JOIN_MITER, // join
                    10f,                    // miter limit
                    new float[]{            // dash pattern
                            getLineSize() * 2,
                            getLineSize() * 1.5F
                    },
                    0.0f                    // dash phase
            );
        }
        return courtDashedStroke;
    }

    /**
     * Subclasses must provide these sizes in the same units as the rectangle getters, because
     * every drawing coordinate mixes them.
     */
    protected abstract double getServiceZoneSize();

    protected abstract double getSideZoneSize();

    protected abstract float getLineSize();

    protected abstract double getAttackLine();

    protected abstract double getCourtLength();

    protected abstract double getCourtWidth();
}
