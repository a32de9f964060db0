package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * NCAA men's field: 110 by 60 yards inside a one-yard margin, goals 15 yards in from the end
 * lines, restraining lines 20 yards beyond them and wing lines 10 yards in from the sidelines.
 * Sizes are in feet.
 */
public class NCAAField extends LacrosseField
{
    private static final double MARGIN = ConversionToFeet.yds(1);
    private static final double FIELD_WIDTH = ConversionToFeet.yds(60);
    private static final double FIELD_LENGTH = ConversionToFeet.yds(110);

    /**
     * Offset by MARGIN on both axes so the margin surrounds the field of play on all four sides.
     */
    private static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(MARGIN,
	    MARGIN, FIELD_WIDTH, FIELD_LENGTH);
    /**
     * Starts at the origin and adds the margin twice to each side, once for each edge.
     */
    private static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0,
	    FIELD_WIDTH + 2 * MARGIN, FIELD_LENGTH + 2 * MARGIN);
    /**
     * The top half of the full field, margin included.
     */
    private static final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(0, 0,
	    fieldBox.width, fieldBox.height / 2);

    /**
     * Field lines may be up to 4 in wide; the goal line between the posts is 2 in.
     */
    private static final Stroke fieldLineStroke = new BasicStroke(ConversionToFeet.in(4));
    private static final Stroke goalLineStroke = new BasicStroke(ConversionToFeet.in(2));

    @Override
    public Pitch getPitch()
    {
	return Pitch.NCAA;
    }

    @Override
    public String getName()
    {
	return "NCAA";
    }

    @Override
    public Rectangle2D.Double getFieldRectangle()
    {
	return fieldBox;
    }

    @Override
    public Rectangle2D.Double getHalfFieldRectangle()
    {
	return halfFieldBox;
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle()
    {
	return fieldOfPlayBox;
    }

    @Override
    protected Stroke getFieldLineStroke()
    {
	return fieldLineStroke;
    }

    @Override
    protected Stroke getGoalLineStroke()
    {
	return goalLineStroke;
    }

    @Override
    protected double getMargin()
    {
	return MARGIN;
    }

    @Override
    protected double getFieldWidth()
    {
	return FIELD_WIDTH;
    }

    @Override
    protected double getFieldLength()
    {
	return FIELD_LENGTH;
    }

    @Override
    protected double getGoalLine()
    {
	// Measured from the end line: 15 yards, or 45 ft.
	return ConversionToFeet.yds(15);
    }

    @Override
    protected double getGoalWidth()
    {
	// The 6 ft is the opening between the posts.
	return 6;
    }

    @Override
    protected double getGoalCrease()
    {
	// Radius of the crease circle around the centre of the goal line.
	return 9;
    }

    @Override
    protected double getGoalDepth()
    {
	// The net's apex stands 7 ft behind the goal line.
	return 7;
    }

    @Override
    protected double getDefensiveLine()
    {
	// The restraining line, 20 yards beyond the goal line.
	return ConversionToFeet.yds(35);
    }

    @Override
    protected double getWingLine()
    {
	// Wing lines stand 10 yards in from each sideline and reach 10 yards either side of the
	// centre line.
	return ConversionToFeet.yds(10);
    }

    @Override
    protected double getAttackLine()
    {
	// The attack area's side lines are 20 yards either side of the field's centre line.
	return ConversionToFeet.yds(20);
    }
}
