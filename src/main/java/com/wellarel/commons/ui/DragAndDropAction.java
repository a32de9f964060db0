package com.wellarel.commons.ui;

import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Drags an item of a component (the drag target) with the mouse and drops it on one of a list of
 * drop target components. While dragging, the drag target's DragAndDropPaintable image follows the
 * mouse, and subclasses are told where the mouse is over a drop target; on release over a drop
 * target componentDropped is called, anywhere else dragAbandoned.
 * <p/>
 * Positions passed to the callbacks are the mouse point in drag target coordinates followed by
 * the same point in the drop target's coordinates.
 * <p/>
 * Only one action holds the drag at a time. An action that starts a drag takes it over from the
 * one holding it (a rubber stamp waiting for its next stamp, say), deactivating it and keeping it
 * as the saved instance of its drag window; when the drag ends, the hold goes back to the saved
 * action, which is made active again.
 */
public abstract class DragAndDropAction {

    /** The action whose drag is in progress, or null. */
    private static DragAndDropAction current;

    private final JComponent dragTarget;
    private final List<JComponent> dropTargets;
    private final DragWindow dragWindow;

    /**
     * Cleared while another action has taken the drag over; an inactive action starts no drag on a
     * press.
     */
    private boolean active = true;
    private boolean dragging = false;
    private boolean dragOnMousePress = true;
    private boolean notifyDropTargetDuringDrag = false;
    // False for an action built around a drag already under way: it follows that one drag and
    // never starts another from a press on the drag target.
    private boolean pressStartsDrag = true;
    // The button whose release ends the drag, or NOBUTTON when no drag button is down.
    private int dragButton = MouseEvent.NOBUTTON;
    // The drop target under the mouse at the last update, or null.
    private JComponent overTarget;

    private final MouseMultiAdapter mouseHandler = new MouseMultiAdapter() {
        public void mousePressed(MouseEvent e) {
            // Only a plain left press starts a drag, and never for an action built around an
            // earlier drag.
            if (!pressStartsDrag || !isActive() || e.getButton() != MouseEvent.BUTTON1 || e.isPopupTrigger()) {
                return;
            }
            // Recorded so that releases of other buttons do not end the drag.
            dragButton = e.getButton();
            // When false, the drag starts at the first mouseDragged, through updateDragStatus.
            if (dragOnMousePress) {
                // A press starts a new drag even while this action still holds one, as a rubber
                // stamp does between stamps.
                startDrag();
                updateDragStatus(e);
            }
        }

        public void mouseDragged(MouseEvent e) {
            // Drags without a press on this action are ignored.
            if (dragButton == MouseEvent.NOBUTTON) {
                return;
            }
            updateDragStatus(e);
        }

        // A release with no press before it still drops when a drag is in progress: a rubber
        // stamp sends the release of each stamp here without a press on the drag target.
        public void mouseReleased(MouseEvent e) {
            // With no drag button recorded, any release ends a drag under way; otherwise only the
            // recorded button's release does.
            if (dragButton != MouseEvent.NOBUTTON && e.getButton() != dragButton) {
                return;
            }
            // Cleared before finishDrag, so the callbacks see no drag button down.
            dragButton = MouseEvent.NOBUTTON;
            if (dragging) {
                finishDrag(e);
            }
        }
    };

    public DragAndDropAction(JComponent source, JComponent target) {
        // singletonList cannot grow, so drop targets cannot be added later to an action built this
        // way.
        this(source, Collections.singletonList(target));
    }

    /**
     * The list is kept, not copied, so components added to it later become drop targets too.
     */
    public DragAndDropAction(JComponent source, List<JComponent> targets) {
        dragTarget = source;
        dropTargets = targets;
        dragWindow = new DragWindow(source);
        // An override of getMouseMultiAdapter runs here, before the subclass's fields are set. It
        // must return the same handler later, or dispose cannot remove it.
        MouseMultiAdapter handler = getMouseMultiAdapter();
        source.addMouseListener(handler);
        source.addMouseMotionListener(handler);
    }

    public DragAndDropAction(JComponent source, JComponent target, int button, MouseEvent e) {
        this(source, Collections.singletonList(target), button, e);
    }

    /**
     * Starts dragging at once from the event e, for a drag the source already began itself; the
     * drag ends when the given button is released.
     */
    public DragAndDropAction(JComponent source, List<JComponent> targets, int button, MouseEvent e) {
        this(source, targets);
        // Set after the handler is added; a later press still starts no drag.
        pressStartsDrag = false;
        dragButton = button;
        // The drag starts at once at the event's point, without waiting for a motion event.
        updateDragStatus(e);
    }

    /**
     * The handler added to the drag target for presses, drags and releases.
     */
    protected MouseMultiAdapter getMouseMultiAdapter() {
        return mouseHandler;
    }

    public JComponent getDragTarget() {
        return dragTarget;
    }

    public List<JComponent> getDropTargets() {
        return dropTargets;
    }

    public DragWindow getDragWindow() {
        return dragWindow;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * With true (the default) the drag starts on the press; with false only when the mouse moves
     * with the button down, so a plain click is left to the component.
     */
    public void setDragOnMousePress(boolean dragOnMousePress) {
        this.dragOnMousePress = dragOnMousePress;
    }

    /**
     * With true, componentDragged is called while the mouse moves over a drop target and
     * componentDraggedOffTarget when it leaves it.
     */
    public void setNotifyDropTargetDuringDrag(boolean notify) {
        this.notifyDropTargetDuringDrag = notify;
    }

    /**
     * Moves the drag to the point of e, starting it if it is not under way. The point is taken in
     * the coordinates of the event's component.
     */
    public void updateDragStatus(MouseEvent e) {
        // Also takes the hold back when another action took it during this drag.
        if (!dragging || current != this) {
            startDrag();
        }
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), dragTarget);
        JComponent target = getTargetAt(p);
        // The leave notice for the old target comes before the notice for the new one.
        if (notifyDropTargetDuringDrag && overTarget != null && target != overTarget) {
            componentDraggedOffTarget();
        }
        overTarget = target;
        if (notifyDropTargetDuringDrag && target != null) {
            Point tp = SwingUtilities.convertPoint(dragTarget, p, target);
            componentDragged(target, p.x, p.y, tp.x, tp.y);
        }
        // The image is placed in the window of the target under the mouse, or else in the drag
        // target's window.
        dragWindow.moveTo(target != null ? target : dragTarget, p);
    }

    /**
     * Ends a drag in progress without dropping, and clears up after it.
     */
    public void cancel() {
        cleanup();
    }

    /**
     * Ends the drag in progress, if any, and makes the action it had put aside active again.
     */
    protected void cleanup() {
        // Cleared first, so a release still pending after a cancel ends no drag.
        dragButton = MouseEvent.NOBUTTON;
        endDrag();
    }

    /**
     * Ends any drag and stops listening to the drag target; a disposed action starts no more
     * drags from it.
     */
    public void dispose() {
        // Must be the handler added in the constructor for the removal to take effect.
        MouseMultiAdapter handler = getMouseMultiAdapter();
        dragTarget.removeMouseListener(handler);
        dragTarget.removeMouseMotionListener(handler);
        dragButton = MouseEvent.NOBUTTON;
        endDrag();
    }

    /**
     * Called when the item is released over a drop target.
     */
    protected abstract void componentDropped(JComponent target, int sourceX, int sourceY, int targetX, int targetY);

    /**
     * Called while the mouse moves over a drop target, when notification during the drag is on.
     */
    protected void componentDragged(JComponent target, int sourceX, int sourceY, int targetX, int targetY) {
    }

    /**
     * Called when the mouse leaves the drop target it was over, when notification during the drag
     * is on.
     */
    protected void componentDraggedOffTarget() {
    }

    /**
     * Called when the item is released anywhere but over a drop target.
     */
    protected void dragAbandoned() {
    }

    /**
     * The first drop target whose visible part holds p (in drag target coordinates), or null.
     * While the drag target is on screen, drop targets that are not are skipped.
     */
    private JComponent getTargetAt(Point p) {
        // When the drag target itself is off screen, the showing test is skipped and visibility
        // alone counts.
        boolean onScreen = dragTarget.isShowing();
        for (JComponent target : dropTargets) {
            // Targets are tried in list order; where targets overlap, the earlier one wins.
            if (!target.isVisible() || (onScreen && !target.isShowing())) {
                continue;
            }
            Point tp = SwingUtilities.convertPoint(dragTarget, p, target);
            // Only the visible rectangle counts, so parts scrolled out of view take no drop.
            if (target.getVisibleRect().contains(tp)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Takes the drag over from the action holding it, which is put aside as the saved instance.
     * When this action starts a new drag while still holding one, the action it put aside before
     * stays saved; when the new drag ends, the hold goes back to that one.
     */
    private void startDrag() {
        // The holder put aside is deactivated and its image hidden until its turn comes back.
        if (current != null && current != this) {
            current.setActive(false);
            current.dragWindow.setVisible(false);
        }
        // Saving only on takeover keeps the first saved action when this action restarts its own
        // drag.
        if (current != this) {
            dragWindow.setSaveInstance(current);
        }
        current = this;
        dragging = true;
    }

    private void finishDrag(MouseEvent e) {
        // The point and the target are found before endDrag closes the image.
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), dragTarget);
        JComponent target = getTargetAt(p);
        // The drag is over before the callbacks run, since they commonly dispose of the action.
        endDrag();
        if (target != null) {
            Point tp = SwingUtilities.convertPoint(dragTarget, p, target);
            componentDropped(target, p.x, p.y, tp.x, tp.y);
        } else {
            dragAbandoned();
        }
    }

    private void endDrag() {
        // Ending twice does nothing, so cancel, dispose and a release can overlap.
        if (!dragging) {
            return;
        }
        dragging = false;
        overTarget = null;
        dragWindow.close();
        // The hold goes back only when this action still holds it. E.g. stamp A holds, B starts: A
        // is saved and inactive; B ends: A is current and active again.
        if (current == this) {
            current = dragWindow.getSaveInstance();
            if (current != null) {
                current.setActive(true);
            }
        }
        // The saved action is handed back once and forgotten.
        dragWindow.setSaveInstance(null);
    }

    /**
     * Shows the drag target's drag image at the mouse. It lies in the drag layer of the window
     * under the mouse and takes no mouse events, so the components below it keep receiving them.
     */
    public static class DragWindow extends JComponent {
        private final JComponent source;
        private Composite composite;
        private DragAndDropAction saveInstance;

        DragWindow(JComponent source) {
            this.source = source;
            // Stays hidden until the first moveTo finds an image to show.
            setVisible(false);
        }

        /**
         * The composite the image is painted with, such as a half-transparent one; null paints it
         * plainly.
         */
        public void setWindowComposite(Composite composite) {
            this.composite = composite;
            repaint();
        }

        /**
         * The action this drag put aside, to be made active again when it ends.
         */
        public DragAndDropAction getSaveInstance() {
            return saveInstance;
        }

        public void setSaveInstance(DragAndDropAction saveInstance) {
            this.saveInstance = saveInstance;
        }

        /**
         * Centres the window on p (in source coordinates) inside the root pane of over. Nothing is
         * shown when over is in no window or the source has no image to show.
         */
        void moveTo(JComponent over, Point p) {
            // A source that is not a DragAndDropPaintable never shows an image; this keeps the
            // cast in paintComponent safe.
            Dimension size = source instanceof DragAndDropPaintable
                    ? ((DragAndDropPaintable) source).getDragImageSize() : null;
            JRootPane root = SwingUtilities.getRootPane(over);
            if (size == null || size.width <= 0 || size.height <= 0 || root == null) {
                setVisible(false);
                return;
            }
            JLayeredPane layer = root.getLayeredPane();
            // On moving into another window's root pane, the window leaves the old layer first.
            if (getParent() != layer) {
                close();
                layer.add(this, JLayeredPane.DRAG_LAYER);
            }
            // E.g. a 40x30 image at layer point (100, 50) gives bounds (60, 20) with size 80x60,
            // centred on the mouse.
            Point lp = SwingUtilities.convertPoint(source, p, layer);
            // The image may reach its full size from the mouse in any direction.
            setBounds(lp.x - size.width, lp.y - size.height, 2 * size.width, 2 * size.height);
            setVisible(true);
            repaint();
        }

        void close() {
            setVisible(false);
            Container parent = getParent();
            if (parent != null) {
                Rectangle r = getBounds();
                parent.remove(this);
                // Repaints the area left behind, which removal alone does not.
                parent.repaint(r.x, r.y, r.width, r.height);
            }
        }

        protected void paintComponent(Graphics g) {
            // A copy, so the composite and translation do not reach the caller's graphics;
            // disposed in finally.
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                if (composite != null) {
                    g2.setComposite(composite);
                }
                g2.setColor(source.getForeground());
                g2.setFont(source.getFont());
                // The origin becomes the window centre, the mouse point, and the image is drawn
                // around it.
                g2.translate(getWidth() / 2, getHeight() / 2);
                ((DragAndDropPaintable) source).paintDragImage(g2);
            } finally {
                g2.dispose();
            }
        }
    }
}
