/*
 * Drives DragAndDropAction and RubberStampAction with mouse events sent straight to the
 * components. The source sits at x 0, the two targets at x 200 and x 300, all 100 pixels wide at y
 * 0, leaving x 100 to 199 on no target. Each test gets a fresh panel and a fresh record of drops
 * and abandons from layOut. Building an action is enough to attach it to the source: one test
 * never keeps the action, yet its drops are still seen. Drops are reported in source and in target
 * coordinates, which differ only by the target's x.
 */
package com.wellarel.commons.ui;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Drag and drop between components laid side by side in one panel: a drop lands on the drop
 * target under the mouse, in its coordinates, and a release anywhere else drops nothing. No
 * display is needed, as the panel is in no window.
 */
public class DragAndDropActionTest {

    /**
     * The drag image is a 10 pixel disc centred on the origin, matching the 10 by 10 size it
     * reports.
     */
    static class Source extends JComponent implements DragAndDropPaintable {
        public void paintDragImage(Graphics2D g) {
            g.fillOval(-5, -5, 10, 10);
        }

        public Dimension getDragImageSize() {
            return new Dimension(10, 10);
        }
    }

    /**
     * Records the last action that reported stamping on this target and counts finished stamps, so
     * the test can see which frame was stamped.
     */
    static class Target extends JComponent implements RubberStampTarget {
        RubberStampAction applying;
        int completed;

        public void applyingRubberStamp(RubberStampAction action) {
            applying = action;
        }

        public void stampingCompleted() {
            completed++;
        }
    }

    Source source;
    Target left;
    Target right;
    // Each drop as {target, sourceX, sourceY, targetX, targetY}.
    List<Object[]> drops;
    /**
     * Counts dragAbandoned calls, one per release that lands on no visible target.
     */
    int abandoned;

    @BeforeMethod
    public void layOut() {
        // A null layout keeps the bounds set below, and the panel has no window, so no display is
        // needed.
        JPanel panel = new JPanel(null);
        panel.setSize(400, 100);
        source = new Source();
        left = new Target();
        right = new Target();
        source.setBounds(0, 0, 100, 100);
        left.setBounds(200, 0, 100, 100);
        right.setBounds(300, 0, 100, 100);
        panel.add(source);
        panel.add(left);
        panel.add(right);
        drops = new ArrayList<Object[]>();
        abandoned = 0;
    }

    /**
     * Builds the event as a real mouse would: press and release name BUTTON1, and press and drag
     * carry the button-down mask while release does not.
     */
    private static void send(JComponent c, int id, int x, int y) {
        boolean click = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED;
        boolean down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED;
        int button = click ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON;
        int mods = down ? InputEvent.BUTTON1_DOWN_MASK : 0;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
    }

    /**
     * Records each drop's target and both coordinate pairs, and counts abandons, instead of acting
     * on them.
     */
    private DragAndDropAction plainAction() {
        return new DragAndDropAction(source, Arrays.<JComponent> asList(left, right)) {
            protected void componentDropped(JComponent target, int sourceX, int sourceY, int targetX, int targetY) {
                drops.add(new Object[] { target, sourceX, sourceY, targetX, targetY });
            }

            protected void dragAbandoned() {
                abandoned++;
            }
        };
    }

    @Test
    public void dropLandsOnTargetUnderMouseInItsCoordinates() {
        DragAndDropAction action = plainAction();
        send(source, MouseEvent.MOUSE_PRESSED, 10, 10);
        // x 150 is in the gap between the source and the left target; the next drag reaches the
        // right target.
        send(source, MouseEvent.MOUSE_DRAGGED, 150, 40);
        send(source, MouseEvent.MOUSE_DRAGGED, 330, 40);
        assertTrue(action.isDragging());
        send(source, MouseEvent.MOUSE_RELEASED, 330, 40);

        assertEquals(drops.size(), 1);
        // The target x is 330 minus the right target's x of 300, giving 30; y stays 40 since every
        // component is at y 0.
        assertEquals(drops.get(0), new Object[] { right, 330, 40, 30, 40 });
        assertEquals(abandoned, 0);
        assertFalse(action.isDragging());
    }

    @Test
    public void releaseOutsideTargetsOrOnHiddenTargetDropsNothing() {
        plainAction();
        send(source, MouseEvent.MOUSE_PRESSED, 10, 10);
        // x 150 is on no target, so this release is the first abandon.
        send(source, MouseEvent.MOUSE_RELEASED, 150, 40);

        // Hidden, the right target no longer takes a drop at x 330, which gives the second
        // abandon.
        right.setVisible(false);
        send(source, MouseEvent.MOUSE_PRESSED, 10, 10);
        send(source, MouseEvent.MOUSE_RELEASED, 330, 40);

        assertEquals(drops.size(), 0);
        assertEquals(abandoned, 2);
    }

    @Test
    public void disposedActionStartsNoDrag() {
        DragAndDropAction action = plainAction();
        // Disposed before any event, so the press and the release over the left target start
        // nothing.
        action.dispose();
        send(source, MouseEvent.MOUSE_PRESSED, 10, 10);
        send(source, MouseEvent.MOUSE_RELEASED, 230, 40);
        assertFalse(action.isDragging());
        assertEquals(drops.size() + abandoned, 0);
    }

    /**
     * A palette stencil's job: a click on the icon starts stamping, and a press and release on a
     * frame places one stamp there; a press off the drop targets places none.
     */
    @Test
    public void clickThenStampPlacesItemOnTargetUnderMouse() {
        // With RubberStampAction, a press and release on the source starts stamping instead of
        // dropping.
        new RubberStampAction(source, Arrays.<JComponent> asList(left, right)) {
            public void componentDropped(JComponent target, int sourceX, int sourceY, int targetX, int targetY) {
                drops.add(new Object[] { target, sourceX, sourceY, targetX, targetY });
            }
        };
        send(source, MouseEvent.MOUSE_PRESSED, 10, 10);
        send(source, MouseEvent.MOUSE_RELEASED, 10, 10);
        assertEquals(drops.size(), 0);

        // a press on the icon itself while stamping stamps nothing
        send(source, MouseEvent.MOUSE_PRESSED, 50, 50);
        send(source, MouseEvent.MOUSE_RELEASED, 50, 50);
        assertEquals(drops.size(), 0);

        send(left, MouseEvent.MOUSE_MOVED, 20, 20);
        // The left target learns of the stamp on the press, before the release places it.
        send(left, MouseEvent.MOUSE_PRESSED, 30, 40);
        assertNotNull(left.applying);
        send(left, MouseEvent.MOUSE_RELEASED, 30, 40);

        assertEquals(drops.size(), 1);
        // In source coordinates, the press at x 30 on the left target is 200 + 30 = 230.
        assertEquals(drops.get(0), new Object[] { left, 230, 40, 30, 40 });
        assertEquals(left.completed, 1);
        // The right target was never under the mouse, so it was never told of the stamp.
        assertNull(right.applying);

        // stamping ended with that stamp: a further press on the frame places nothing
        send(left, MouseEvent.MOUSE_PRESSED, 60, 60);
        send(left, MouseEvent.MOUSE_RELEASED, 60, 60);
        assertEquals(drops.size(), 1);
    }
}
