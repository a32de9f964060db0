/*
 * Draws an American-style football field from dimensions that each subclass supplies, layered as
 * background, boundary and yard lines, hash marks, sideline numbers, line of scrimmage, ball and
 * optional grid. It also writes the field's view settings to a versioned binary record that
 * FootballFieldFactory.read parses back field by field. The ball location and line of scrimmage
 * serve as the x and y origin for placed stencils. Static helpers reflect or clear stencils in a
 * Frame; each first passes the frame to the restore manager and finally marks the play modified.
 * All instances reuse one static Line2D and one Ellipse2D while drawing.
 */
package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.DistanceVector;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class FootballField
    extends Court
{
    public static final Color GREEN = new Color(0x1A8C16);
    public static final Color BLUE = new Color(0x16288C);
    public static final Color WHITE = new Color(0xffffff);
    public static final Color YELLOW = new Color(0xF4EB00);
    public static final Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);
    public static final Color BROWN = new Color(0x573007);
    public static final Color GRAY = new Color(0x888888);
    public static final Color BLACK = new Color(0x000000);

    /**
     * Each name sits at the index equal to its FIELD_ type code below, so a type code can index
     * this array directly.
     */
    public static final String[] fieldNames =
        { "NFL", "CFL", "NCAA", "High School", "Youth 80", "Youth 60" };

    /**
     * These codes are written by write(), read back by the factory and mapped to subclasses by
     * FootballFieldFactory.create.
     */
    public static final short FIELD_NFL = 0;
    public static final short FIELD_CFL = 1;
    public static final short FIELD_NCAA = 2;
    public static final short FIELD_HIGHSCHOOL = 3;
    public static final short FIELD_YOUTH_80 = 4;
    public static final short FIELD_YOUTH_60 = 5;

    public static final double MARGIN = 0;

    /**
     * This is the visible part of the field. Through setSubCourtRectangle it stays clipped to the
     * field rectangle.
     */
    Rectangle2D.Double subcourt = new Rectangle2D.Double(0, 105, 160, 75);
    /**
     * The line of scrimmage is a y coordinate and the ball location an x coordinate. Together they
     * give the origin returned by getOriginX and getOriginY.
     */
    double lineOfScrimmage = 150;
    double ballLocation = 80;
    double positionScale = 1;
    boolean showHashMarks = true;
    boolean showYardLines = true;
    boolean showNumbers = true;
    boolean show5YardLines = true;

    private static final FootballFieldFactory factory = new FootballFieldFactory();

    public CourtFactory getFactory()
    {
        return factory;
    }


    public void write(DataOutputStream stream)
        throws IOException
    {
        // The version byte 2 tells read() that positionScale follows the ball location. The
        // factory's read must consume the values in exactly this order.
        stream.writeByte(2);
        stream.writeShort(getFieldType());
        stream.writeDouble(subcourt.x);
        stream.writeDouble(subcourt.y);
        stream.writeDouble(subcourt.width);
        stream.writeDouble(subcourt.height);
        stream.writeDouble(lineOfScrimmage);
        stream.writeDouble(ballLocation);
        stream.writeDouble(positionScale); // added in version 2
        // The four flags are packed in the order that read() unpacks as bits 0 to 3.
        stream.writeInt(new BitInteger(showHashMarks, showYardLines, showNumbers, show5YardLines)
            .getValue());
    }

    public Court copy()
    {
        // Creating the copy through the factory by type code keeps the concrete subclass. The
        // subcourt is rebuilt so the copy and the original do not share one mutable rectangle.
        FootballField field = FootballFieldFactory.create(getFieldType());
        field.subcourt = new Rectangle2D.Double(subcourt.x, subcourt.y, subcourt.width,
            subcourt.height);
        field.lineOfScrimmage = lineOfScrimmage;
        field.ballLocation = ballLocation;
        field.positionScale = positionScale;
        field.showHashMarks = showHashMarks;
        field.showYardLines = showYardLines;
        field.showNumbers = showNumbers;
        field.show5YardLines = show5YardLines;
        return field;
    }

    protected static final float LOS_WIDTH = 1;
    protected static final float BALL_WIDTH = 1.3f;
    protected static final BasicStroke losStroke =
        new BasicStroke(LOS_WIDTH, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
    /**
     * These shapes are shared scratch objects: each draw call resets their geometry before use.
     */
    protected static final Line2D.Double line = new Line2D.Double();
    protected static final Ellipse2D.Double ellipse = new Ellipse2D.Double();

    public void renderBoundingBox(Graphics2D g, RenderProperties properties)
    {
        // No bounding box drawn for sporting fields
    }

    public void renderBackground(Graphics2D g, RenderProperties properties)
    {
        if (properties.fillColorBackground)
        {
            g.setColor(BLUE);
            // Blue covers the whole field, and green then covers only the field of play, so only
            // the end zones stay blue.
            g.fill(getFieldRectangle());
            g.setColor(GREEN);
            g.fill(getFieldOfPlayRectangle());
        }

        if (properties.highlightVisibleRectangle)
        {
            g.setColor(TRANSPARENT_YELLOW);
            g.fill(subcourt);
        }

    }

    public void renderLines(Graphics2D g, RenderProperties properties)
    {
        // Draw the field itself
        g.setStroke(strokeBoundingBox);
        // Lines are white on the coloured background and gray otherwise.
        g.setColor(properties.fillColorBackground ? WHITE : GRAY);
        if (showYardLines)
        {
            g.draw(getFieldRectangle());
            g.draw(getFieldOfPlayRectangle());
        }

        // Hash markers are drawn before the colour is set again at the next step, because an
        // override may change the colour; CFLFootballField sets gray.
        if (showHashMarks)
            renderHashMarkers(g);

        // Now draw the horizontal markings
        g.setColor(properties.fillColorBackground ? WHITE : GRAY);
        if (showYardLines)
        {
            render10YardLines(g);
            // Numbers and 5-yard lines are only drawn when yard lines are on, whatever their own
            // flags say.
            if (showNumbers)
                renderYardNumbers(g);
            if (show5YardLines)
                render5YardLines(g);
        }

        // Now draw the Line of Scrimmage
        g.setColor(GRAY);
        if (properties.drawLineOfScrimmage)
        {
            // The thicker stroke is swapped in for the line of scrimmage only and then reset to
            // the bounding-box stroke.
            g.setStroke(losStroke);
            line.setLine(0, lineOfScrimmage, getFieldWidth(), lineOfScrimmage);
            g.draw(line);
            g.setStroke(strokeBoundingBox);
        }

        // Finally draw the ball
        if (properties.drawBallLocation)
        {
            g.setColor(BROWN);
            float ellipseWidth = 0.65f;
            float ellipseHeight = 1.3f;
            // The ball is a 0.65 by 1.3 ellipse centred on (ballLocation, lineOfScrimmage).
            ellipse.setFrame(ballLocation - ellipseWidth / 2, lineOfScrimmage - ellipseHeight / 2,
                ellipseWidth, ellipseHeight);
            g.fill(ellipse);
        }
    }

    public void renderGrid(Graphics2D g, RenderProperties properties)
    {
        g.setColor(properties.fillColorBackground ? Color.darkGray : Color.gray);
        g.setStroke(gridLines);
        double maxX = getSubCourtRectangle().getMaxX();
        double maxY = getSubCourtRectangle().getMaxY();
        // Starting at the remainder puts a grid line exactly through the ball. With a spacing of
        // 15 and a ball at 80, x runs 5, 20, 35, 50, 65, 80. Lines run from 0 to the subcourt's
        // far edge.
        for (double x = ballLocation % gridSpacing; x < maxX; x += gridSpacing)
        {
            line.setLine(x, 0, x, maxY);
            g.draw(line);
        }
        for (double y = lineOfScrimmage % gridSpacing; y < maxY; y += gridSpacing)
        {
            line.setLine(0, y, maxX, y);
            g.draw(line);
        }
    }

    public void render5YardLines(Graphics2D g)
    {
        // Starting 15 past the goal line and stepping 30 gives the odd 5-yard lines. For the CFL
        // this is 75, 105, up to 375, and the far goal line is excluded.
        double dist = getEndZoneLength() + 15;
        while (dist < getFieldOfPlayLength() + getEndZoneLength())
        {
            line.setLine(0, dist, getFieldWidth(), dist);
            g.draw(line);
            dist += 30;
        }
    }

    public void render10YardLines(Graphics2D g)
    {
        // Stepping 30 from 30 past the goal line gives every 10-yard line strictly before the far
        // goal line, which the field-of-play rectangle already draws. For the CFL this is 90 to
        // 360.
        double dist = getEndZoneLength() + 30;
        while (dist < getFieldOfPlayLength() + getEndZoneLength())
        {
            line.setLine(0, dist, getFieldWidth(), dist);
            g.draw(line);
            dist += 30;
        }
    }

    /**
     * The markers are built once when the field is constructed, from the subclass's dimension
     * getters.
     */
    private DistanceVector markers = getDistanceVector();

    public void renderYardNumbers(Graphics2D g)
    {
        GraphicsUtil.setFontHeight(g, 6, 1);
        AffineTransform at = g.getTransform();
        // After a 90° rotation, drawing at (distance, -21) lands 21 units in from the left
        // sideline at y = distance. The next half turn places the second set 21 units in from the
        // right sideline, upside down relative to the first.
        g.rotate(Math.PI / 2);
        for (DistanceVector.Distance marker : markers)
        {
            // Only labels ending in "0" and the centre mark are drawn. This skips the 5-yard
            // labels and the "Goal Line" and "Back Line" entries.
            if (!marker.text.endsWith("0") && !marker.text.equals("C"))
                continue;
            GraphicsUtil.drawCenteredString(g, marker.renderText, marker.distance, -21);
        }
        g.rotate(Math.PI);
        for (DistanceVector.Distance marker : markers)
        {
            if (!marker.text.endsWith("0") && !marker.text.equals("C"))
                continue;
            GraphicsUtil.drawCenteredString(g, marker.renderText, -marker.distance,
                getFieldWidth() - 21);
        }
        // The saved transform is put back so later drawing is not rotated.
        g.setTransform(at);
    }

    public void renderHashMarkers(Graphics2D g)
    {
        double hashLength = getHashLength();
        // Ticks are placed every 3 units (one yard) from the near goal line up to, but not
        // including, the far goal line.
        for (double y = getEndZoneLength(); y < getFieldOfPlayLength() + getEndZoneLength(); y += 3)
        {
            // The test uses the absolute y, so it skips the 5-yard lines only when the end zone
            // length is a multiple of 15. For the CFL's 60 it skips 60, 75, 90 and so on.
            if (y % 15 == 0)
                continue;
            // The two hash columns are getHashOutsideDistance apart and centred across the width,
            // and each tick extends inward. For the CFL, (195 - 51) / 2 = 72, so the ticks span 72
            // to 74 and 121 to 123.
            line.setLine((getFieldWidth() - getHashOutsideDistance()) / 2, y,
                (getFieldWidth() - getHashOutsideDistance()) / 2 + hashLength, y);
            g.draw(line);
            line.setLine((getFieldWidth() - getHashOutsideDistance()) / 2 + getHashOutsideDistance()
                - hashLength, y,
                (getFieldWidth() - getHashOutsideDistance()) / 2 + getHashOutsideDistance(), y);
            g.draw(line);
        }
    }

    public abstract double getFieldLength();
    public abstract double getFieldOfPlayLength();
    public abstract double getFieldWidth();
    public abstract double getEndZoneLength();
    public abstract double getHashLength();
    public abstract double getHashOutsideDistance();
    public abstract Rectangle2D.Double getFieldRectangle();
    public abstract Rectangle2D.Double getFieldOfPlayRectangle();

    public double getOriginX()
    {
        return getBallLocation();
    }

    public double getOriginY()
    {
        return getLineOfScrimmage();
    }


    public Rectangle2D.Double getSubCourtRectangle()
    {
        return subcourt;
    }

    public void setSubCourtRectangle(Rectangle2D.Double rect)
    {
        // The requested rectangle is clipped to the field, so the visible area cannot extend past
        // the field.
        subcourt = (Rectangle2D.Double) rect.createIntersection(getFieldRectangle());
    }

    public Rectangle2D.Double getVisibleRectangle()
    {
        return getSubCourtRectangle();
    }

    public Rectangle2D.Double getFullCourtRectangle()
    {
        return getFieldRectangle();
    }


    protected static final HashMap<Class, DistanceVector> distanceVectorCache = new
        HashMap<Class, DistanceVector>();

    public DistanceVector getDistanceVector()
    {
        // The vector is looked up by concrete class and built here when there is no entry. Entries
        // run from the near back line, past the goal line and the yard labels, to the far back
        // line.
        DistanceVector vector = distanceVectorCache.get(getClass());
        if (vector == null)
        {
            vector = new DistanceVector();
            vector.addDistance("Back Line", 0);
            vector.addDistance("Goal Line", getEndZoneLength());
            double dist = 15;
            while (dist < getFieldOfPlayLength() / 2)
            {
                // The cast applies before the division, so this is integer division of whole
                // units. For example, 15 becomes label "5" and 150 becomes label "50".
                vector.addDistance(String.valueOf((int)dist / 3), dist + getEndZoneLength());
                dist += 15;
            }

            if (includeCenterMark())
            {
                // With a centre mark, as for the CFL's 330-unit play area, the first loop labels 5
                // to 50 at y = 75 to 210. "C" sits at 225, and this loop labels 50 down to 5 at y
                // = 240 to 375.
                vector.addDistance("C", getFieldLength() / 2);
                dist = getFieldOfPlayLength() / 2 + 15;
                while (dist < getFieldOfPlayLength())
                {
                    vector.addDistance(String.valueOf((int)(getFieldOfPlayLength() - dist) / 3), dist + getEndZoneLength());
                    dist += 15;
                }
            }
            
            else
            {
                // Without a centre mark this loop starts exactly at midfield and labels it by
                // number. In a 300-unit play area, the first loop labels 5 to 45, then this loop
                // emits 50 at midfield and 45 down to 5 after it.
                dist = getFieldOfPlayLength() / 2;
                while (dist < getFieldOfPlayLength())
                {
                    vector.addDistance(String.valueOf((int)(getFieldOfPlayLength() - dist) / 3), dist + getEndZoneLength());
                    dist += 15;
                }
            }
            
           vector.addDistance("Goal Line", getFieldLength() - getEndZoneLength());
           vector.addDistance("Back Line", getFieldLength());
        }


        return vector;
    }

    public boolean includeCenterMark()
    {
        return false;
    }

    public double getLineOfScrimmage()
    {
        return lineOfScrimmage;
    }

    public void setLineOfScrimmage(double lineOfScrimmage)
    {
        this.lineOfScrimmage = lineOfScrimmage;
    }

    public double getBallLocation()
    {
        return ballLocation;
    }

    public void setBallLocation(double ballLocation)
    {
        this.ballLocation = ballLocation;
    }

    public boolean isShowHashMarks()
    {
        return showHashMarks;
    }

    public void setShowHashMarks(boolean showHashMarks)
    {
        this.showHashMarks = showHashMarks;
    }

    public boolean isShowYardLines()
    {
        return showYardLines;
    }

    public void setShowYardLines(boolean showYardLines)
    {
        this.showYardLines = showYardLines;
    }

    public boolean isShowNumbers()
    {
        return showNumbers;
    }

    public void setShowNumbers(boolean showNumbers)
    {
        this.showNumbers = showNumbers;
    }

    public boolean isShow5YardLines()
    {
        return show5YardLines;
    }

    public void setShow5YardLines(boolean show5YardLines)
    {
        this.show5YardLines = show5YardLines;
    }

    public abstract short getFieldType();


    public double getPositionScale()
    {
        return positionScale;
    }

    public void setPositionScale(double positionScale)
    {
        this.positionScale = positionScale;
    }

    // Static utility methods for modifying the field and play

    public static void flipVertical(Frame frame)
    {
        FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
        AffineTransform at = new AffineTransform();
        at.setToIdentity();
        at.scale(1, -1);
        // Scaling y by -1 after shifting by -2L maps y to 2L - y, reflecting every stencil about
        // the line of scrimmage. For example, with L = 150, y = 140 becomes 160.
        at.translate(0, -2 * ((FootballField)frame.getCourt()).getLineOfScrimmage());
        for (Stencil stencil : frame)
        {
            stencil.applyTransform(at);
        }
        frame.getPlay().setModified();
    }


    public static void clearUnit(Frame frame, Position.Unit unit)
    {
        if (JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
            "Are you sure you want to remove all " + unit + " players?", "Clear " + unit,
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
            FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager()
                .modifyingFrame(frame);
            // Matches are collected and removed after the loop, so the frame is not changed while
            // it is being iterated. Each removed player's routes go with it.
            List toRemove = new ArrayList();
            for (Stencil stencil : frame)
            {
                if (stencil instanceof PositionStencil &&
                    ((PositionStencil)stencil).getUnit() == unit)
                {
                    toRemove.add(stencil);
                    toRemove.addAll(((PositionStencil)stencil).getRoutes(frame));
                }
            }
            frame.removeAll(toRemove);
            frame.getPlay().setModified();
        }
    }

    public static void flipHorizontal(Frame frame, Position.Unit unit)
    {
        FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
        // First, create a list of copies of all of the position stencils so that
        // during flipping pairs of players on top of each other take information
        // from each other.
        ArrayList<PositionStencil> playerCopies = new ArrayList<PositionStencil>();
        // Copies are taken before anything moves, for two reasons. When paired players swap names,
        // each reads its partner's original look, and the closest-player test for routes uses
        // positions from before any transform.
        for (Stencil stencil : frame)
        {
            if (stencil instanceof PositionStencil)
                playerCopies.add((PositionStencil)stencil.copy());
        }

        // Now apply the transformations
        double center = ((FootballField)frame.getCourt()).getBallLocation();
        AffineTransform at = new AffineTransform();
        at.setToIdentity();
        at.scale(-1, 1);
        // This maps x to 2c - x, mirroring about the ball's x position. For example, with the ball
        // at 80, x = 70 becomes 90.
        at.translate(-2 * center, 0);
        for (Stencil stencil : frame)
        {
            if (stencil.isRoute())
            {
                PositionStencil otherPlayer = PositionStencil.getPlayerClosestTo(stencil.getStart(),
                    playerCopies);
                // A route is flipped only when the player nearest its start, by the pre-flip
                // copies, belongs to the unit being flipped.
                if (otherPlayer != null && otherPlayer.getUnit() == unit)
                    stencil.applyTransform(at);
            }

            if (stencil instanceof PositionStencil &&
                ((PositionStencil)stencil).getUnit() == unit)
            {
                if (((PositionStencil)stencil).getFlip() != null)
                {
                    // Before the transform is applied, look for the flip partner
                    // and copy its rendering properties to the new player.

                    Position.Shape shape = Position.Shape.Zero;
                    Position.Shading shading = Position.Shading.Zero;
                    Color bgColor = null, fgColor = null, shColor = null;

                    Position.Name flipPosName = ((PositionStencil)stencil).getFlip();
                    for (PositionStencil positionStencil : playerCopies)
                    {
                        // The first copy named as the flip partner is used whether or not it has
                        // overrides. If there is no such copy, or it has no overrides, the shape
                        // and shading stay Zero and the colours stay null.
                        if (positionStencil.getName() != flipPosName)
                            continue;
                        if (positionStencil.hasOverrides())
                        {
                            ((PositionStencil)stencil).restoreStencilDefaults();
                            shading = positionStencil.getShading();
                            bgColor = positionStencil.getBgColor();
                            fgColor = positionStencil.getFgColor();
                            shColor = positionStencil.getShColor();
                            shape = positionStencil.getShape();
                        }
                        break;
                    }

                    ((PositionStencil)stencil).setName(flipPosName);
                    // The stencil takes on the partner's position name, and its look is set from
                    // the values gathered above and the project's definition for that name.
                    Position pos = Project.getCurrent().positions.getPosition(flipPosName);
                    ((PositionStencil)stencil).setShape(shape != pos.getShape() ? shape : pos
                        .getShape());
                    ((PositionStencil)stencil).setShading(shading != pos.getShading() ? shading : pos
                        .getShading());
                    ((PositionStencil)stencil).setBgColor(bgColor != pos.getBgColor()
                        ? bgColor
                        : pos.getBgColor());
                    ((PositionStencil)stencil).setFgColor(fgColor != pos.getFgColor()
                        ? fgColor
                        : pos.getFgColor());
                    ((PositionStencil)stencil).setShColor(shColor != pos.getShColor()
                        ? shColor
                        : pos.getShColor());
                }

                // Now apply the transform.
                stencil.applyTransform(at);
            }
        }
        frame.getPlay().setModified();
    }

    public static void mirrorHorizontal(Frame frame)
    {
        // Unlike flipHorizontal, this mirrors every stencil about the ball's x position, whatever
        // its unit, and renames no players.
        FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
        double center = ((FootballField)frame.getCourt()).getBallLocation();

        AffineTransform at = new AffineTransform();
        at.setToIdentity();
        at.scale(-1, 1);
        at.translate(-2 * center, 0);
        for (Stencil stencil : frame)
        {
            stencil.applyTransform(at);
        }
        frame.getPlay().setModified();
    }

}
