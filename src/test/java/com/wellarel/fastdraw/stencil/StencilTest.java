package com.wellarel.fastdraw.stencil;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import org.testng.annotations.Test;

public class StencilTest {

    /**
     * A frame written stencil by stencil, as a play writes it to the project file, reads back as
     * equal stencils of the same types, colours and heads.
     */
    @Test
    public void frameWrittenAndReadBackHoldsEqualStencils() throws Exception {
        Frame frame = new Frame(null);
        frame.add(new BasketballPlayerStencil("1", 10, 20, 0.5, true, false));
        frame.add(new BallStencil(12.5, 22, 0));
        frame.add(new StraightPassStencil(10, 20, 30, 5).setColor(Color.red));
        // The head is set after adding, so it must survive both the write and the read.
        frame.get(2).setHead((short) 1);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is written as a short, as the reading loop expects, and every stencil follows
        // it.
        out.writeShort(frame.size());
        for (Stencil s : frame)
            s.writeStencil(out);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Frame read = new Frame(null);
        for (int n = in.readShort(); n > 0; n--)
            read.add(Stencil.readStencil(in));

        // The frames are copied into lists so the comparison is element by element.
        assertEquals(new ArrayList<Stencil>(read), new ArrayList<Stencil>(frame));
        for (int i = 0; i < frame.size(); i++) {
            // Class, colour and head are checked on their own so the test doesn't rest on what
            // equals compares.
            assertSame(read.get(i).getClass(), frame.get(i).getClass());
            assertEquals(read.get(i).getColor(), frame.get(i).getColor());
            assertEquals(read.get(i).getHead(), frame.get(i).getHead());
        }
        // Nothing may be left over, so each stencil reads exactly what it wrote.
        assertEquals(in.available(), 0);
    }

    /**
     * Shading lies under yard lines, which lie under the rest, whatever the order of adding.
     */
    @Test
    public void frameSortsByRenderLevel() {
        Frame frame = new Frame(null);
        // They are added in the reverse of render order, so the order seen can only come from
        // sorting.
        Stencil ball = new BallStencil(1, 1), line = new YardLineStencil(5), shading = new OvalShadingStencil(0, 0);
        frame.add(ball);
        frame.add(line);
        frame.add(shading);
        assertEquals(new ArrayList<Stencil>(frame), java.util.Arrays.asList(shading, line, ball));
    }

    /**
     * A dragged stencil is drawn at its temporary offset, in its colour, and is hit there.
     */
    @Test
    public void dragOffsetMovesDrawingAndHitBox() {
        Stencil ball = new BallStencil(5, 5).setColor(Color.blue);
        // The ball at (5, 5) should draw and hit at (15, 5).
        ball.setTemporaryTranslation(10, 0);

        // The image is transparent, so an undrawn pixel reads as 0.
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // It is rendered with no court scaling, so stencil units are pixels here.
        ball.renderImpl(g, new RenderProperties());
        g.dispose();
        assertEquals(image.getRGB(15, 5), Color.blue.getRGB());
        assertEquals(image.getRGB(5, 5), 0);

        Rectangle2D moved = ball.getTranslatedBoundingRectangle(Court.Orientation.Vertical, 10, 0);
        assertTrue(moved.contains(15, 5));
        assertFalse(moved.contains(5, 5));
    }

    /**
     * A move is kept inside the bounds it is given, each point on its own; without bounds it is not.
     */
    @Test
    public void moveClampsToBounds() {
        StraightCutStencil cut = new StraightCutStencil(10, 10, 40, 10);
        // The start moves 10 → 30. The end would reach 60 but is held at 50, so the cut shortens
        // from 30 to 20.
        cut.move(20, 0, new Rectangle2D.Double(0, 0, 50, 50));
        assertEquals(cut.getStart().getX(), 30.0);
        assertEquals(cut.getEnd().getX(), 50.0);

        // Without bounds the end moves 50 → 70, and the start moves 30 → 50.
        cut.move(20, 0, null);
        assertEquals(cut.getEnd().getX(), 70.0);

        // Mirroring about x = 25 gives x' = 50 - x, so 50 → 0 and 70 → -20.
        cut.mirrorLeftRight(25, Court.Orientation.Vertical);
        assertEquals(cut.getStart().getX(), 0.0);
        assertEquals(cut.getEnd().getX(), -20.0);
    }

    /**
     * Routes without a motion type of their own are classed by stroke and cap; a fast build keeps
     * players and misc stencils but not balls.
     */
    @Test
    public void kindsOfStencil() {
        assertTrue(new StraightCutStencil(0, 0).isCut());
        assertTrue(new AngledDribbleStencil(0, 0).isDribble());
        assertTrue(new AngleDoubleCurveScreenStencil(0, 0).isScreen());
        assertTrue(new HashPass1Stencil(0, 0).isPass());
        assertEquals(new MultiSegmentStencil(RouteStencil.RouteType.PASS).getMotionType(), RouteStencil.RouteType.PASS);
        assertEquals(new ConeStencil(0, 0).getMotionType(), RouteStencil.RouteType.NONE);

        BasketballPlayerStencil player = new BasketballPlayerStencil("2", 0, 0, 0, false, false);
        assertTrue(player.isPlayerWithoutBall());
        assertFalse(player.isMisc());
        // A ball isn't misc, so it is what a fast build leaves out.
        assertFalse(new BallStencil(0, 0).isMisc());
        assertTrue(new ConeStencil(0, 0).isMisc());
    }

    /**
     * A copy keeps the colour and head.
     */
    @Test
    public void copyKeepsAttributes() {
        Stencil route = new StraightScreenStencil(0, 0).setColor(Color.green);
        route.setHead((short) 1);
        Stencil copy = route.copy();
        assertEquals(copy.getColor(), Color.green);
        assertEquals(copy.getHead(), 1);
        assertEquals(copy, route);
    }

    /**
     * Undo data that holds no known stencil, or is cut short, reads as null.
     */
    @Test
    public void unreadableDataReadsAsNull() {
        // Bytes naming no known stencil read as null rather than throwing.
        assertNull(Stencil.read(new byte[] {0, 1, 0, 0, 0, 0, 0}));
        byte[] data = new BallStencil(1, 2).getBytes();
        // Dropping the final byte cuts a valid stencil short.
        assertNull(Stencil.read(java.util.Arrays.copyOf(data, data.length - 1)));
    }
}
