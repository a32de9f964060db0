/*
 * Abstract lacrosse field that draws itself from dimensions its subclasses supply and saves its
 * state in a binary layout that LacrosseFieldFactory.read parses back in the same order. Drawing
 * is split into a background pass, which fills colours, and a line pass, which strokes markings.
 * All coordinates are field units shifted by the margin. Width runs across the field and length
 * runs from end to end, with the goals mirrored about the vertical centre at top and bottom. Three
 * flags choose whether field lines, goal outlines and goal creases are drawn. The flags are
 * persisted by write, cloned by copyFields and set by the editor.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.G2DUtil;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class LacrosseField extends CommonCourt
{
    /**
     * Pitch ordinals are written to the stream and read back by index, so reordering the constants
     * would change how stored fields load.
     */
    public enum Pitch implements CourtType
    {
	NCAA
    }

    /**
     * Index-based lookup over the Pitch constants. The factory uses it to turn a stored ordinal
     * back into a Pitch, and the editor uses it to fill the pitch combo box.
     */
    public static final PropertyList< Pitch > PitchList = new PropertyList< Pitch >(Pitch.class);

    public static final Color GREEN = new Color(0x1A8C16);
    public static final Color BLUE = new Color(0x16288C);
    public static final Color WHITE = new Color(0xFFFFFF);
    public static final Color YELLOW = new Color(0xF4EB00);
    public static final Color BROWN = new Color(0x573007);
    public static final Color GRAY = new Color(0x888888);
    public static final Color BLACK = new Color(0x000000);

    /**
     * All three flags default to true, so a newly created field draws every marking until the
     * editor turns some off.
     */
    private boolean includeCourtLines = true;
    private boolean includeGoal = true;
    private boolean includeGoalCrease = true;

    /**
     * @return the includeCourtLines
     */
    public boolean isIncludeCourtLines()
    {
	return includeCourtLines;
    }

    /**
     * @param includeCourtLines the includeCourtLines to set
     */
    public void setIncludeCourtLines(boolean includeCourtLines)
    {
	this.includeCourtLines = includeCourtLines;
    }

    /**
     * @return the includeGoal
     */
    public boolean isIncludeGoal()
    {
	return includeGoal;
    }

    /**
     * @param includeGoal the includeGoal to set
     */
    public void setIncludeGoal(boolean includeGoal)
    {
	this.includeGoal = includeGoal;
    }

    /**
     * 
     * @return the includeGoalCrease
     */
    public boolean isIncludeGoalCrease()
    {
	return includeGoalCrease;
    }

    /**
     * 
     * @param includeGoalCrease the includeGoalCrease to set
     */
    public void setIncludeGoalCrease(boolean includeGoalCrease)
    {
	this.includeGoalCrease = includeGoalCrease;
    }

    /**
     * Writes, in order: a version byte, the pitch ordinal as a short, the sub-court x, y, width
     * and height as doubles, a zero byte, the orientation ordinal byte, the position scale, and an
     * int of flag bits. LacrosseFieldFactory.read consumes exactly this sequence, so any change
     * here must be mirrored there.
     */
    @Override
    public void write(DataOutputStream dos) throws IOException
    {
	// Format version 1. The reader rejects any version greater than 1.
	dos.writeByte(1);
	dos.writeShort(getPitch().ordinal());
	dos.writeDouble(subcourt.x);
	dos.writeDouble(subcourt.y);
	dos.writeDouble(subcourt.width);
	dos.writeDouble(subcourt.height);
	// Placeholder byte that the reader reads and discards.
	dos.writeByte(0);
	dos.writeByte(orientation.ordinal());
	dos.writeDouble(positionScale);

	// The reader maps bits 0, 1 and 2 back to court lines, goal and crease, so the argument order
	// here must stay aligned with those indices.
	dos.writeInt(new BitInteger(includeCourtLines, includeGoal,
		includeGoalCrease).getValue());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wellarel.fastdraw.court.CommonCourt#getFactory()
     */
    @Override
    public CourtFactory getFactory()
    {
	// Every lacrosse field returns the same static factory.
	return factory;
    }

    /**
     * Runs the base copy first, then copies the three flags onto the target. The target must be a
     * LacrosseField, or the cast throws ClassCastException.
     */
    @Override
    protected void copyFields(CommonCourt c)
    {
	super.copyFields(c);
	LacrosseField other = (LacrosseField) c;
	other.includeCourtLines = this.includeCourtLines;
	other.includeGoal = this.includeGoal;
	other.includeGoalCrease = this.includeGoalCrease;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wellarel.fastdraw.court.CommonCourt#renderBoundingBox(java.awt.Graphics2D, com.wellarel.fastdraw.court
     * .RenderProperties)
     */
    @Override
    public void renderBoundingBox(Graphics2D g, RenderProperties p)
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wellarel.fastdraw.court.CommonCourt#renderBackground(java.awt.Graphics2D,
     * com.wellarel.fastdraw.court.RenderProperties)
     */
    @Override
    public void renderBackground(Graphics2D g, RenderProperties p)
    {
	// White covers the whole field rectangle first. Green is then laid over the field of play only
	// when colour backgrounds are on.
	g.setColor(WHITE);
	g.fill(getFieldRectangle());
	if (p.fillColorBackground)
	{
	    g.setColor(GREEN);
	    g.fill(getFieldOfPlayRectangle());
	}
	if (p.highlightVisibleRectangle)
	{
	    // The highlight is painted last, so it lies over the green.
	    g.setColor(TRANSPARENT_YELLOW);
	    g.fill(subcourt);
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wellarel.fastdraw.court.CommonCourt#renderLines(java.awt.Graphics2D,
     * com.wellarel.fastdraw.court.RenderProperties)
     */
    @Override
    public void renderLines(Graphics2D g, RenderProperties p)
    {
	// Lines are white on a green background and gray on the plain white one.
	Color lineColor = (p.fillColorBackground) ? WHITE : GRAY;
	g.setColor(lineColor);
	g.setStroke(getFieldLineStroke());

	g.draw(getFieldOfPlayRectangle());

	// Centres are in drawing coordinates, including the margin. For example, margin 10 and width
	// 60 give a horizontal centre of 10 + 30 = 40.
	final double horizontalCenter = getMargin() + getFieldWidth()
		/ 2.0;
	final double verticalCenter = getMargin() + getFieldLength()
		/ 2.0;
	// Defensive lines cross the full width, getDefensiveLine in from each end. Attack lines are
	// vertical segments at centre ± getAttackLine, running from each end line to its defensive
	// line.
	if (includeCourtLines)
	{

	    // Defensive Lines
	    G2DUtil.drawLine(g, getMargin(), getMargin()
		    + getDefensiveLine(), getMargin() + getFieldWidth(),
		    getMargin() + getDefensiveLine());
	    G2DUtil.drawLine(g, getMargin(), getMargin()
		    + getFieldLength()
		    - getDefensiveLine(), getMargin() + getFieldWidth(),
		    getMargin() + getFieldLength() - getDefensiveLine());

	    // Top Attack Lines
	    G2DUtil.drawLine(g, horizontalCenter - getAttackLine(), getMargin(),
		    horizontalCenter - getAttackLine(), getMargin()
		    + getDefensiveLine());
	    G2DUtil.drawLine(g, horizontalCenter + getAttackLine(), getMargin(),
		    horizontalCenter + getAttackLine(), getMargin()
		    + getDefensiveLine());

	    // Bottom Attack Lines
	    G2DUtil.drawLine(g, horizontalCenter - getAttackLine(), getMargin()
		    + getFieldLength(),
		    horizontalCenter - getAttackLine(), getMargin()
		    + getFieldLength()
		    - getDefensiveLine());
	    G2DUtil.drawLine(g, horizontalCenter + getAttackLine(), getMargin()
		    + getFieldLength(),
		    horizontalCenter + getAttackLine(), getMargin()
		    + getFieldLength()
		    - getDefensiveLine());

	    // Center Line
	    G2DUtil.drawLine(g, getMargin(), verticalCenter, getMargin()
		    + getFieldWidth(), verticalCenter);

	    // Center Dot
	    g.setColor(Color.red);
	    // The centre dot is a zero-length red line at the field centre.
	    G2DUtil.drawLine(g, horizontalCenter, verticalCenter, horizontalCenter,
		    verticalCenter);

	    // Wing Areas

	    // Left Lines
	    g.setColor(lineColor);
	    // Wing lines are vertical segments getWingLine in from each sideline, spanning from
	    // getWingLine above to getWingLine below the centre line.
	    G2DUtil.drawLine(g, getMargin()
		    + getWingLine(), verticalCenter
		    - getWingLine(), getMargin() + getWingLine(),
		    verticalCenter
		    + getWingLine());

	    // Right Lines
	    G2DUtil.drawLine(g, getMargin() + getFieldWidth()
		    - getWingLine(), verticalCenter
		    - getWingLine(), getMargin() + getFieldWidth()
		    - getWingLine(),
		    verticalCenter + getWingLine());
	}

	if (includeGoal)
	{
	    // Each goal outline is two diagonals, from the ends of the goal line to a point
	    // getGoalDepth behind it at the centre. At the top that point lies toward the upper end;
	    // at the bottom it is mirrored downward.
	    g.setColor((p.fillColorBackground) ? (GRAY) : (BLACK));
	    // Top Half
	    // Left Lines
	    G2DUtil.drawLine(g, horizontalCenter - getGoalWidth()
		    / 2.0, getMargin() + getGoalLine(), horizontalCenter,
		    getMargin()
		    + getGoalLine() - getGoalDepth());
	    // Right Lines
	    G2DUtil.drawLine(g, horizontalCenter + getGoalWidth()
		    / 2.0, getMargin() + getGoalLine(), horizontalCenter,
		    getMargin()
		    + getGoalLine() - getGoalDepth());

	    // Bottom Half
	    // Left Lines
	    G2DUtil.drawLine(g, horizontalCenter - getGoalWidth()
		    / 2.0, getMargin()
		    + getFieldLength() - getGoalLine(), horizontalCenter,
		    getMargin()
			    + getFieldLength() - getGoalLine() + getGoalDepth());
	    // Right Lines
	    G2DUtil.drawLine(g, horizontalCenter + getGoalWidth()
		    / 2.0, getMargin()
		    + getFieldLength() - getGoalLine(), horizontalCenter,
		    getMargin()
			    + getFieldLength() - getGoalLine() + getGoalDepth());
	    // Restores the line colour so the goal lines that follow are not drawn in the goal-outline
	    // colour.
	    g.setColor(lineColor);
	}

	// Goal lines are drawn even when includeGoal is false, using their own stroke and getGoalWidth
	// centred on the field.
	g.setStroke(getGoalLineStroke());

	// Upper Goal Line
	G2DUtil.drawLine(g, horizontalCenter - getGoalWidth()
		/ 2.0, getMargin() + getGoalLine(), horizontalCenter + getGoalWidth()
		/ 2.0,
		getMargin() + getGoalLine());
	// Bottom Goal Line
	G2DUtil.drawLine(g, horizontalCenter - getGoalWidth()
		/ 2.0, getMargin() + getFieldLength()
		- getGoalLine(), horizontalCenter + getGoalWidth()
		/ 2.0, getMargin()
		+ getFieldLength() - getGoalLine());
	// Switches back to the field-line stroke so the creases are not drawn with the goal-line
	// stroke.
	g.setStroke(getFieldLineStroke());

	// Each crease is a circle of radius getGoalCrease centred on the midpoint of its goal line.
	// The bounding box starts r left and r above that point. For example, r = 9 gives an 18 × 18
	// box.
	if (includeGoalCrease)
	{
	    // Upper Crease
	    G2DUtil.drawEllipse(g, horizontalCenter - getGoalCrease(),
		    getMargin()
		    + getGoalLine() - getGoalCrease(), getGoalCrease() * 2.0,
		    getGoalCrease() * 2.0);
	    // Bottom Crease
	    G2DUtil.drawEllipse(g, horizontalCenter - getGoalCrease(),
		    getMargin()
			    + getFieldLength() - getGoalLine()
			    - getGoalCrease(), getGoalCrease() * 2.0,
		    getGoalCrease() * 2.0);
	}
    }

    /**
     * The origin is the corner where the field of play begins, one margin in from the drawn edge.
     */
    @Override
    public double getOriginX()
    {
	return getMargin();
    }

    @Override
    public double getOriginY()
    {
	return getMargin();
    }

    /**
     * Subclasses supply the two strokes plus all dimensions in the same units. Most distances are
     * measured from the field-of-play edges, but the attack line is an offset from the horizontal
     * centre.
     */
    protected abstract Stroke getFieldLineStroke();

    protected abstract Stroke getGoalLineStroke();

    protected abstract double getMargin();

    protected abstract double getFieldWidth();

    protected abstract double getFieldLength();

    protected abstract double getGoalLine();

    protected abstract double getGoalWidth();

    protected abstract double getGoalCrease();

    protected abstract double getGoalDepth();

    protected abstract double getDefensiveLine();

    protected abstract double getWingLine();

    protected abstract double getAttackLine();

    /**
     * Shared by every instance and returned from getFactory.
     */
    private static final LacrosseFieldFactory factory = new LacrosseFieldFactory();

}
