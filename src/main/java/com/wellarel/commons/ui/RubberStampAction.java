package com.wellarel.commons.ui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This extension to DragAndDropAction handles the problem of establishing
 * multiple targets for a drag and drop operation. With standard dnd,
 * performing the same action twice requires the user to drag and drop the
 * object twice.
 * <p/>
 * This means you need to begin and maintain the drag operation in a different manner
 * from that of a normal mouse/drag release cycle.
 * <p/>
 * Once the RubberStamp state is selected (either by clicking without dragging on the source or
 * calling beginRubberStampMode) the user can perform multiple drop operations
 * on all registered dnd drop components, without returning to the source
 * between drops.
 */

public abstract class RubberStampAction extends DragAndDropAction {
    /**
     * Distance in pixels the mouse must travel from the press point before a press/release on the
     * source counts as a drag rather than a click that starts stamping.
     */
    public static final int DRAG_THRESHOLD = 5;
    private boolean stamping = false;

    public RubberStampAction(JComponent source, JComponent target) {
        super(source, target);
    }

    public RubberStampAction(JComponent source, List<JComponent> targets) {
        super(source, targets);
    }

    public RubberStampAction(JComponent source, JComponent target, boolean startStamping) {
        this(source, Arrays.asList(target), startStamping);
    }

    //optionally begin rubber stamp mode right away.
    public RubberStampAction(JComponent source, List<JComponent> targets, boolean startStamping) {
        super(source, targets);
        if (startStamping) {
            // The synthetic click sits at the source origin with one click and no popup trigger,
            // so the drag window is placed from a valid event before any real mouse input arrives.
            beginRubberStampMode(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false));
        }
    }

    /**
     * Wraps the parent's source handler lazily; both handlers are created once and reused so the
     * same instances can later be removed as listeners.
     */
    protected MouseMultiAdapter getMouseMultiAdapter() {
        if (parentMouseHandler == null) {
            parentMouseHandler = super.getMouseMultiAdapter();
        }

        if (sourceMouseHandler == null) {
            sourceMouseHandler = new MouseMultiAdapter() {
                private Point pressedAt;

                public void mousePressed(MouseEvent e) {
                    pressedAt = e.getPoint();
                    parentMouseHandler.mousePressed(e);
                }

                public void mouseReleased(MouseEvent e) {
                    parentMouseHandler.mouseReleased(e);

                    //begin stamping only if the mouse hasn't been dragged.
                    if (pressedAt != null && !stamping && isStampingAllowed()) {
                        beginRubberStampMode(e);
                        pressedAt = null;
                    }
                }

                public void mouseDragged(MouseEvent e) {
                    // With a threshold of 5, a press at (10,10) and a drag to (13,14) is exactly 5
                    // pixels away and cancels stamping for this press; a drag to (12,12) does not.
                    if (pressedAt != null && pressedAt.distance(e.getPoint()) >= DRAG_THRESHOLD) {
                        pressedAt = null;
                    }
                    parentMouseHandler.mouseDragged(e);
                }
            };
        }

        return sourceMouseHandler;
    }

    protected MouseMultiAdapter getTargetMouseMultiAdapter() {
        return targetMouseHandler;
    }

    private MouseMultiAdapter targetMouseHandler = new MouseMultiAdapter() {
        // Holds the button that started the current stamp, or -1 when none is down; presses and
        // releases of other buttons are ignored while it is set.
        private int lastButtonPressed = -1;

        public void mouseEntered(MouseEvent e) {
            if (!isActive()) return;
            updateDragStatus(makeSourceEvent(e));
        }

        public void mouseExited(MouseEvent e) {
            //the drag name label is not tied to the mouse coord, so we need
            //to manually update later.
            if (getDragWindow() != null)
                getDragWindow().setVisible(false);
        }

        public void mouseMoved(MouseEvent e) {
            if (!isActive()) return;
            updateDragStatus(makeSourceEvent(e));
            stampingUpdate(e);
        }

        public void mousePressed(MouseEvent e) {
            if (!isActive()) return;

            if (lastButtonPressed != -1) {
                //a stamping button is already down
                return;
            }

            // A stamp is applied only on registered drop targets; presses on the drag target
            // itself, which also carries these listeners, fall through to be consumed.
            if (isStampingEvent(e) && getDropTargets().contains(e.getSource())) {
                lastButtonPressed = e.getButton();
                stampingUpdate(e);
                applyRubberStamp(e);
            } else if (e.isPopupTrigger()) {
                doTargetPopup(e);
                return;
            }
            // Consumed so the target component's own handlers do not act on a press that belongs
            // to stamping.
            e.consume();
        }

        public void mouseReleased(MouseEvent e) {
            if (!isActive()) return;

            //don't respond to any mouse released that is not for the button that's down
            if (e.getButton() != lastButtonPressed) {
                if (e.isPopupTrigger()) {
                    doTargetPopup(e);
                }
                return;
            }

            lastButtonPressed = -1;
            stampingUpdate(e);
            //simulate a normal left button release on the source
            parentMouseHandler.mouseReleased(makeSourceEvent(e, MouseEvent.BUTTON1, e.isPopupTrigger()));

            if (stampTarget != null) {
                //let the target know we're done with it.
                stampTarget.stampingCompleted();
            }

            // Listeners are removed before possibly re-entering stamping mode, so
            // beginRubberStampMode never installs a second copy of each listener.
            endRubberStampMode();

            if (!stampingCompleted(e)) {
                //keep stamping until the subclass reports completion.
                beginRubberStampMode(e);
            }

            e.consume();
        }

        public void mouseDragged(MouseEvent e) {
            if (!isActive()) return;

            if (lastButtonPressed == -1) {
                //began the pen stroke when we weren't in stamping mode
                return;
            }

            updateDragStatus(makeSourceEvent(e));
            stampingUpdate(e);
            e.consume();
        }
    };

    protected boolean isStampingEvent(MouseEvent e) {
        //default button to press to stamp is the left button
        return e.getButton() == MouseEvent.BUTTON1 && !e.isPopupTrigger();
    }

    protected void doTargetPopup(MouseEvent e) {

    }

    private MouseEvent makeSourceEvent(MouseEvent e) {
        return makeSourceEvent(e, e.getButton(), e.isPopupTrigger());
    }

    private MouseEvent makeSourceEvent(MouseEvent e, int button, boolean trigger) {
        // Event coordinates are translated into the drag target's space, because the parent
        // handler works relative to the drag target rather than the component under the mouse.
        Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), getDragTarget());
        return new MouseEvent(getDragTarget(), e.getID(), e.getWhen(), e.getModifiersEx(), p.x, p.y, e.getClickCount(), trigger, button);
    }

    protected KeyListener getTargetKeyListener() {
        return targetKeyListener;
    }

    private KeyListener targetKeyListener = new KeyAdapter() {
        // Remembers that Escape was consumed on press so the matching release is consumed too.
        boolean pressConsumed = false;

        public void keyPressed(KeyEvent e) {
            // Escape abandons stamping only without modifiers; every key event still reaches
            // stampingUpdate.
            if (e.getModifiersEx() == 0) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        stampingAbandoned();
                        e.consume();
                        pressConsumed = true;
                        break;
                }
            }
            stampingUpdate(e);
        }

        public void keyReleased(KeyEvent e) {
            if (pressConsumed) {
                e.consume();
                pressConsumed = false;
            }
            stampingUpdate(e);
        }
    };

    private MouseMultiAdapter parentMouseHandler;
    private MouseMultiAdapter sourceMouseHandler;

    private static final Composite rubberStampComposite =
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    private void beginRubberStampMode(MouseEvent e) {
        getDragWindow().setWindowComposite(rubberStampComposite);
        updateDragStatus(makeSourceEvent(e));
        DragAndDropAction previous;
        // Only one rubber stamp can own the shared drag window: an earlier stamping action is
        // abandoned and reactivated, and its saved instance is passed along to this one.
        if ((previous = getDragWindow().getSaveInstance()) != null && previous instanceof RubberStampAction) {
            getDragWindow().setSaveInstance(previous.getDragWindow().getSaveInstance());
            ((RubberStampAction) previous).stampingAbandoned();
            previous.setActive(true);
        }

        JComponent dndTarget;
        for (Iterator iTargets = getDropTargets().iterator(); iTargets.hasNext();) {
            dndTarget = (JComponent) iTargets.next();
            installListeners(dndTarget);
        }

        installListeners(getDragTarget());
        stamping = true;
    }

    private RubberStampTarget stampTarget = null;

    private void applyRubberStamp(MouseEvent e) {
        // The half-transparent composite marks the waiting state; it is cleared while a stamp is
        // being applied.
        getDragWindow().setWindowComposite(null);
        if (e.getSource() instanceof RubberStampTarget) {
            stampTarget = (RubberStampTarget) e.getSource();
            stampTarget.applyingRubberStamp(this);
        }
        updateDragStatus(makeSourceEvent(e));
    }

    /**
     * Final so that every exit path, including abandonment and completion, removes the same
     * listeners and hides the drag window.
     */
    protected final void endRubberStampMode() {
        stamping = false;
        JComponent stampTarget;
        for (Iterator iTargets = getDropTargets().iterator(); iTargets.hasNext();) {
            stampTarget = (JComponent) iTargets.next();
            removeListeners(stampTarget);
        }
        removeListeners(getDragTarget());
        getDragWindow().setWindowComposite(null);
        getDragWindow().setVisible(false);
    }

    private void installListeners(JComponent c) {
        c.addMouseListener(getTargetMouseMultiAdapter());
        c.addMouseMotionListener(getTargetMouseMultiAdapter());
        c.addKeyListener(getTargetKeyListener());
    }

    private void removeListeners(JComponent c) {
        c.removeMouseListener(getTargetMouseMultiAdapter());
        c.removeMouseMotionListener(getTargetMouseMultiAdapter());
        c.removeKeyListener(getTargetKeyListener());
    }

    protected void stampingUpdate(InputEvent e) {}

    /**
     * Returning false keeps the user in stamping mode after each release; the default ends after
     * one stamp.
     */
    protected boolean stampingCompleted(MouseEvent e) {
        return true;
    }

    protected void stampingAbandoned() {
        endRubberStampMode();
    }

    protected boolean isStampingAllowed() {
        return true;
    }

    /**
     * Abandons stamping first so its listeners are removed before the parent cancels the drag.
     */
    public void cancel() {
        if (stamping) stampingAbandoned();
        super.cancel();
    }

}
