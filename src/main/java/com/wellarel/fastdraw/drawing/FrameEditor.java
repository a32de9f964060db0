/*
 * Provides the Swing editor for one frame of a play, turning mouse and key input into edits of the
 * frame's stencils. It keeps a selection of stencils plus the drawable control points derived from
 * it. Edits include moving, deleting, clipboard actions, undo and redo, lasso selection, and
 * drag-and-drop of stencils or whole frames between editors. Every editor is kept in a shared
 * static list, and one static current editor is the only one allowed a mode other than GENERAL.
 * updateFrameEditorMode swaps the installed listeners when the play component's EditMode changes.
 * Each edit first reports the affected stencils or frame to the shared RestoreManager, then marks
 * the play modified and repaints.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.RubberStampAction;
import com.wellarel.commons.ui.RubberStampTarget;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.undo.RestoreManager;
import com.wellarel.fastdraw.stencil.ControlPoint;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.YardLineStencil;
import com.wellarel.fastdraw.util.Clipboard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Editor for frames within a play.  Allows edits to stencils
 * within the frame, drag and drop to other frames, etc.
 * A {@link Frame} is where modifications to a {@link Play} occur
 * and are done in the context of a GUI.  To do this we must have
 * {@link com.wellarel.fastdraw.court.Court} coordinates and display coordinates, a mapping between the two, and only
 * those modifications to the frame done via the drawing GUI mechanisms.
 *
 * @see Play
 * @see com.wellarel.fastdraw.stencil.Stencil
 * @see com.wellarel.fastdraw.court.Court
 */
public class FrameEditor extends FrameRenderer implements DragAndDropPaintable, RubberStampTarget {

    /**
     * The constructor appends each new editor here; the list serves as the set of drop targets for
     * drag-and-drop and as the editors whose selections are cleared when another one gains focus.
     */
    private static ArrayList<JComponent> instances = new ArrayList<JComponent>();

    /**
     * Returns the shared list itself, so callers see and change the same instances.
     */
    public static ArrayList<JComponent> getInstances() {
        return instances;
    }

    /**
     * Only this editor paints a focus rectangle, and only it may switch to FAST_ADD or
     * FAST_MOTION, because updateFrameEditorMode forces every other editor to GENERAL.
     */
    private static FrameEditor currentFrameEditor = null;

    /**
     * True while a dragFrame drag-and-drop runs; it makes isBeingDragged report true and makes
     * paintDragImage render the whole frame instead of the selection.
     */
    private boolean draggingFrame = false;

    public static FrameEditor getCurrent() {
        return currentFrameEditor;
    }

    /** convenience method for setting the current FrameEditor */
    public static void setCurrent(Frame frame) {
        // If no play editor is open, the call chain throws NullPointerException; that is ignored
        // and the current editor stays as it was.
        try {
            setCurrent(FastDrawGUI.currentPlayEditor().getFrameEditor(frame));
        } catch (NullPointerException ex) {
            //ignore
        }
    }

    /** sets the current FrameEditor */
    public static void setCurrent(FrameEditor fe) {
        // The previous editor is put back into GENERAL first, so updateFrameEditorMode cancels any
        // fast add or fast motion it was running and rebinds its general listeners. Re-selecting
        // the same editor skips that and autoModeForFrame, but still scrolls and notifies the
        // restore manager.
        FrameEditor last = currentFrameEditor;
        if (last != null && last != fe)
            last.updateFrameEditorMode(last.playComponent.getMode(), PlayComponent.EditMode.GENERAL);
        // Assigned before autoModeForFrame so that any mode update reaching this editor afterwards
        // sees it as current instead of forcing GENERAL.
        currentFrameEditor = fe;
        if (fe != null) {
            try {
                PlayComponent pc = fe.playComponent;
                if (last != fe) {
                    pc.autoModeForFrame(fe.getFrame());
                }
                pc.scrollRectToVisible(fe.getBounds());
                // Tells the restore manager which frame is now being edited; this also runs when
                // the same editor is selected again.
                pc.getRestoreManager().frameSelected(fe.getFrame());
            } catch (NullPointerException ex) {
                // sometimes the frame editor may not have a frame and parent components yet
            }
        }
    }

    /**
     * The first entry is the primary selection and may be a ControlPoint while a handle is being
     * dragged; controlPoints holds the handles derived from these entries.
     */
    private final SelectionSet selections = new SelectionSet();

    /**
     * An ArrayList of selected stencils that keeps the outer controlPoints list in step with its
     * entries. Code inside the class inserts through super.add so that handles are built alongside
     * each entry.
     */
    private class SelectionSet extends ArrayList<Stencil> {
        /**
         * False means the first entry gets its own editable control points; true means every entry
         * gets gray marker points that do nothing when moved.
         */
        boolean multipleSelection = false;

        /**
         * Applies an uncommitted offset to each stencil for live drag feedback; passing (0,0)
         * clears it after move has committed the real change.
         */
        public void setTemporaryTranslation(double dx, double dy) {
            Iterator<Stencil> it = iterator();
            while (it.hasNext()) {
                Stencil stencil = it.next();
                stencil.setTemporaryTranslation(dx, dy);
            }
        }

        /**
         * True when the primary selection is a ControlPoint, which marks a handle drag; on an
         * empty set get(0) throws, which yields false.
         */
        public boolean isControlPoint() {
            try {
                return (get(0) instanceof ControlPoint);
            } catch (Exception ex) {
                return false;
            }
        }

        /**
         * Commits a move of each selected stencil. Keyboard and mouse moves pass the court's
         * stencil rectangle as the clip, while the shift to grab-relative positions before a
         * drag-out passes null so nothing is clamped.
         */
        public void move(double distanceLeftRight, double distanceUpDown, Rectangle2D.Double clipIn) {
            Iterator<Stencil> it = iterator();
            while (it.hasNext()) {
                Stencil stencil = it.next();
                stencil.move(distanceLeftRight, distanceUpDown, clipIn);
            }
        }

        /**
         * Primary selection, or null when the set is empty, since get(0) then throws.
         */
        public Stencil getSelection() {
            try {
                return get(0);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Also drops every handle and the multiple-selection flag, so the overlay shows no handles
         * afterwards.
         */
        public void clear() {
            super.clear();
            controlPoints.clear();
            setMultipleSelection(false);
        }

        /**
         * Both add overloads throw so that outside callers go through setSelection or
         * addSelection, which also build the matching control points.
         */
        public boolean add(Stencil stencil) {
            throw new UnsupportedOperationException("use addSelection");
        }

        public void add(int index, Stencil stencil) {
            throw new UnsupportedOperationException("use addSelection");
        }

        /**
         * Replaces the selection with one stencil; null is ignored and leaves the old selection.
         * When the stencil is a ControlPoint, the existing handles are kept and the point's own
         * control points appended, so the owner's handles stay drawn while one is dragged.
         */
        public void setSelection(Stencil stencil) {
            if (stencil == null) {
                return;
            }
            super.clear();
            setMultipleSelection(false);
            super.add(stencil);
            if (!(stencil instanceof ControlPoint)) {
                controlPoints.clear();
            }
            Iterator<ControlPoint> cpit =
                    Arrays.asList(stencil.getControlPoints(frame.getCourt().getOrientation())).iterator();
            while (cpit.hasNext()) {
                controlPoints.add(cpit.next());
            }
            // Selecting a position also selects its routes, each marked with gray points, so
            // moving the position carries its routes. The set stays in single mode even though it
            // now holds more than one stencil.
            if (stencil instanceof PositionStencil) {
                PositionStencil ps = (PositionStencil) stencil;
                Iterator<Stencil> p = ps.getRoutes(frame).iterator();
                while (p.hasNext()) {
                    Stencil route = p.next();
                    super.add(route);
                    addMultipleSelectionPoints(route);
                }
            }
        }

        /**
         * Toggles a stencil in a multiple selection; null and yard line stencils are ignored.
         * Example: from single {A}, addSelection(B) swaps A's editable handles for gray markers,
         * adds B with markers and sets multiple mode. A later addSelection(A) removes A and
         * rebuilds markers for B only. A newly added position brings along any of its routes not
         * already selected.
         */
        public void addSelection(Stencil stencil) {
            if (stencil == null) {
                return;
            }
            if (stencil instanceof YardLineStencil) {
                return;
            }
            // migrate to multiple selection mode
            if (!isMultipleSelection()) {
                controlPoints.clear();
                Iterator<Stencil> it = iterator();
                while (it.hasNext()) {
                    Stencil selection = it.next();
                    addMultipleSelectionPoints(selection);
                }
            }
            setMultipleSelection(true);
            if (contains(stencil)) {
                remove(stencil);
                controlPoints.clear();
                Iterator<Stencil> it = iterator();
                while (it.hasNext()) {
                    Stencil selection = it.next();
                    addMultipleSelectionPoints(selection);
                }
            } else {
                super.add(stencil);
                addMultipleSelectionPoints(stencil);
                if (stencil instanceof PositionStencil) {
                    PositionStencil ps = (PositionStencil) stencil;
                    Iterator<Stencil> p = ps.getRoutes(frame).iterator();
                    while (p.hasNext()) {
                        Stencil route = p.next();
                        if (!contains(route)) {
                            super.add(route);
                            addMultipleSelectionPoints(route);
                        }
                    }
                }
            }
        }

        /**
         * Copies another set's entries and mode, then regenerates handles from this editor's frame
         * orientation instead of taking the other set's handles; used when a dropped selection is
         * handed to the target editor.
         */
        public void setSelection(SelectionSet sel) {
            super.clear();
            addAll(sel);
            multipleSelection = sel.multipleSelection;
            rebuildControlPoints();
        }

        /**
         * Select-all: every stencil of the given frame except yard lines, in multiple mode. Ctrl+A
         * passes this editor's own frame, whose orientation is also what rebuildControlPoints
         * uses.
         */
        public void setSelection(Frame frame) {
            super.clear();
            Iterator<Stencil> it = frame.iterator();
            while (it.hasNext()) {
                Stencil stencil = it.next();
                if (stencil instanceof YardLineStencil) {
                } else {
                    super.add(stencil);
                }
            }
            multipleSelection = true;
            rebuildControlPoints();
        }

        /**
         * Creates a light gray marker at each control point position of the stencil, owned by that
         * stencil. The anonymous subclass gives move an empty body, so these markers stay put when
         * asked to move.
         */
        private void addMultipleSelectionPoints(Stencil stencil) {
            Iterator<ControlPoint> it =
                    Arrays.asList(stencil.getControlPoints(frame.getCourt().getOrientation())).iterator();
            while (it.hasNext()) {
                ControlPoint controlPoint = it.next();
                controlPoints.add(new ControlPoint(stencil,
                        controlPoint.getX(), controlPoint.getY(), Color.lightGray, false, 2.0) {
                    public void move(double distanceLeftRight, double distanceUpDown,
                            Rectangle2D clipIn) {
                    }
                });
            }
        }

        /**
         * Draws each selected stencil with the default stroke and its own color, or black when it
         * has none; paintDragImage uses this to draw the dragged stencils.
         */
        public void render(Graphics2D g2d, RenderProperties renderProperties) {
            Iterator<Stencil> it = iterator();
            while (it.hasNext()) {
                Stencil stencil = it.next();
                g2d.setStroke(Stencil.getDefaultStroke());
                g2d.setColor(stencil.getColor() != null ? stencil.getColor() : Color.black);
                stencil.render(g2d, renderProperties);
            }
        }

        public boolean isMultipleSelection() {
            return multipleSelection;
        }

        public void setMultipleSelection(boolean multipleSelection) {
            this.multipleSelection = multipleSelection;
        }

        /**
         * Called after positions change so handles sit at the new places. In single mode the first
         * entry gets editable points and the rest, such as a position's routes, get markers,
         * matching what setSelection(Stencil) builds.
         */
        public void rebuildControlPoints() {
            // throw old control points away
            controlPoints.clear();

            if (isMultipleSelection()) {
                Iterator<Stencil> it = iterator();
                while (it.hasNext()) {
                    Stencil selection = it.next();
                    addMultipleSelectionPoints(selection);
                }
            } else {
                // add control points for first selection only
                for (int i = 0; i < size(); i++) {
                    Stencil stencil = get(i);
                    if (i == 0) {
                        Iterator<ControlPoint> it = Arrays.asList(stencil.getControlPoints(frame.getCourt().getOrientation())).iterator();
                        while (it.hasNext()) {
                            ControlPoint controlPoint = it.next();
                            controlPoints.add(controlPoint);
                        }
                    } else {
                        addMultipleSelectionPoints(stencil);
                    }
                }
            }
        }
    }

    /**
     * Handles drawn by renderOverlay and hit-tested by findControlPoint. They are filled through
     * SelectionSet and cleared during drags so stale handles are not shown.
     */
    private final ArrayList<ControlPoint> controlPoints = new ArrayList<ControlPoint>();
    /**
     * Lasso in court coordinates: set by a press on empty space, grown by drags, set to null on
     * release and drawn by renderOverlay while non-null.
     */
    private Rectangle2D.Double selectionRectangle = null;
    private PlayComponent playComponent;
    /**
     * Created only for editors whose license is not read-only, so it can be null; renderOverlay
     * checks for that.
     */
    private FastMotionHandler fastMotion;

    public FrameEditor(PlayComponent pc) {
        this(null, pc);
    }

    /**
     * Registers the editor in the shared list and sets a 22-unit border that the label and
     * description hit tests in mouseClicked rely on. The focus listener, the EditMode listener,
     * the general input listeners and the fast motion handler are installed only when the license
     * is not read-only, so a read-only editor only displays.
     */
    public FrameEditor(Frame frame, PlayComponent playcomponent) {
        this.playComponent = playcomponent;

        setFrame(frame);
        instances.add(this);
        setBorderWidth(22);

        if (License.getInstance().isReadonly() == false) {

            // A null old mode skips the cancel step; a new editor is not current, so it always
            // starts with the GENERAL listeners.
            updateFrameEditorMode(null, PlayComponent.EditMode.GENERAL);

            addFocusListener(focusAdapter);

            this.playComponent.addPropertyChangeListener("EditMode", modeChangeListener);

            fastMotion = new FastMotionHandler(this, this.playComponent.getPlayEditor().getFastMotionPanel());
        }
    }

    public void setFrame(Frame frame) {
        // Captured before super.setFrame so that the check below can tell whether the frame really
        // changed.
        Frame current = getFrame();
        super.setFrame(frame);
        updateFrameLabel(frame);
        // The old selection and handles belong to the previous frame, so they are dropped.
        selections.clear();
        // The mode is re-chosen only for the current editor and only when a different, non-null
        // frame is set.
        if (frame != null && current != frame && getCurrent() == this) {
            playComponent.autoModeForFrame(frame);
        }
    }

    /**
     * Shows the frame's label in the outer top-left area and recomputes the height so the label
     * space is laid out; a null frame leaves everything unchanged.
     */
    private void updateFrameLabel(Frame frame) {
        if (frame != null) {
            setOuterTopLeft(frame.getLabel(),
                8, null, null);
            computeHeight();
        }
    }

    /**
     * Without a frame nothing repaints. Otherwise the play's thumbnail is repainted too, so edits
     * show there; a missing play or thumbnail raises a NullPointerException that is ignored.
     */
    public void repaint() {
        if (frame != null) {
            super.repaint();
            try {
                frame.getPlay().getThumbnail().repaint();
            } catch (NullPointerException ex) {
            }
        }
    }

    /**
     * Depends on being the current editor, not on holding keyboard focus.
     */
    protected boolean isFocusRectanglePainted() {
        return (currentFrameEditor == this);
    }

    protected boolean isDragHandlePainted() {
        return true;
    }

    protected boolean isBeingDragged() {
        return draggingFrame;
    }

    public PlayComponent getPlayComponent() {
        return playComponent;
    }

    /**
     * Null clears the selection; otherwise the stencil becomes the single selection along with a
     * position's routes. Focus is requested so the key bindings act on this editor.
     */
    public void setSelectedStencil(Stencil stencil) {
        if (stencil == null) {
            selections.clear();
        } else {
            selections.setSelection(stencil);
        }
        requestFocus();
        repaint();
    }

    /**
     * Toggles the stencil in the multiple selection; null returns early without focusing or
     * repainting.
     */
    public void addSelectedStencil(Stencil stencil) {
        if (stencil == null)
            return;
        selections.addSelection(stencil);
        requestFocus();
        repaint();
    }

    public void rebuildControlPoints() {
        selections.rebuildControlPoints();
    }

    public boolean isFocusable() {
        return true;
    }

    /**
     * On gaining focus the editor becomes current and clears every other instance's selection, so
     * handles show only in the focused editor. The cast relies on each list entry being a
     * FrameEditor, which holds for entries the constructor adds.
     */
    FocusAdapter focusAdapter = new FocusAdapter() {

        public void focusGained(FocusEvent ev) {
            if (getCurrent() != FrameEditor.this) {
                setCurrent(FrameEditor.this);
                Iterator<JComponent> it = instances.iterator();
                while (it.hasNext()) {
                    JComponent jc = it.next();
                    if (jc != FrameEditor.this) {
                        ((FrameEditor) jc).selections.clear();
                        jc.repaint();
                    }
                }
                playComponent.repaint();
            }
        }

        public void focusLost(FocusEvent ev) {
            repaint();
        }
    };

    /**
     * General-mode key bindings. With Ctrl, Alt or Meta held, arrows move ten steps, Z and Y undo
     * and redo, X, C and V cut, copy and paste, Tab cycles the mode and A selects all. Without
     * modifiers, arrows move one step and Delete or Backspace removes the selection. Every key
     * event is consumed, even unbound keys.
     */
    private KeyAdapter keyAdapter = new KeyAdapter() {
        public void keyPressed(KeyEvent ev) {
            if (frame == null)
                return;
            if (ev.isControlDown() || ev.isAltDown() || ev.isMetaDown()) {
                switch (ev.getKeyCode()) {
                case KeyEvent.VK_UP:
                    move(0, -1, true);
                    break;
                case KeyEvent.VK_DOWN:
                    move(0, 1, true);
                    break;
                case KeyEvent.VK_RIGHT:
                    move(1, 0, true);
                    break;
                case KeyEvent.VK_LEFT:
                    move(-1, 0, true);
                    break;
                case KeyEvent.VK_Z:
                    // Undo and redo act on the whole play's history, not just this frame.
                    getRestoreManager().doUndo(frame.getPlay());
                    break;
                case KeyEvent.VK_Y:
                    getRestoreManager().doRedo(frame.getPlay());
                    break;
                case KeyEvent.VK_X:
                    // getSelectedStencils is empty while a handle is selected, so cut and copy do
                    // nothing then.
                    if (getSelectedStencils().length > 0) {
                        Clipboard.copy(getSelectedStencils());
                        deleteSelectedStencils();
                    }
                    break;
                case KeyEvent.VK_C:
                    if (getSelectedStencils().length > 0) {
                        Clipboard.copy(getSelectedStencils());
                    }
                    break;
                case KeyEvent.VK_V:
                    if (Clipboard.hasStencils()) {
                        // Adds the clipboard stencils to this frame; the selection is left
                        // unchanged.
                        Clipboard.pasteStencils(frame);
                        frame.getPlay().setModified();
                        repaint();
                    }
                    break;
                case KeyEvent.VK_TAB:
                    getPlayComponent().cycleMode(frame, ev);
                    break;
                case KeyEvent.VK_A:
                    selections.setSelection(frame);
                    repaint();
                    break;
                }
            } else {
                switch (ev.getKeyCode()) {
                case KeyEvent.VK_UP:
                    move(0, -1, false);
                    break;
                case KeyEvent.VK_DOWN:
                    move(0, 1, false);
                    break;
                case KeyEvent.VK_RIGHT:
                    move(1, 0, false);
                    break;
                case KeyEvent.VK_LEFT:
                    move(-1, 0, false);
                    break;
                case KeyEvent.VK_DELETE:
                case KeyEvent.VK_BACK_SPACE:
                    deleteSelectedStencils();
                    break;
                }
            }
            ev.consume();
        }

        // A step is one screen pixel in court units, found by dividing by the scale. Example: at
        // scale 4, a plain arrow moves 0.25 court units and a jump moves 2.5. The selection is
        // recorded before it moves so undo restores the earlier positions, and handles are rebuilt
        // afterwards.
        private void move(double deltax, double deltay, boolean jump) {
            // a jump moves ten times the normal step
            if (jump) {
                deltax = deltax * (10.0 / getScale());
                deltay = deltay * (10.0 / getScale());
            } else {
                deltax = deltax * (1.0 / getScale());
                deltay = deltay * (1.0 / getScale());
            }

            getRestoreManager().modifyingStencils(frame, selections);

            // modifying stencil locations
            selections.move(deltax, deltay, frame.getCourt().getStencilRectangle());

            selections.rebuildControlPoints();
            frame.getPlay().setModified();
            repaint();
        }
    };

    KeyListener getGeneralKeyListener() {
        return keyAdapter;
    }
    
    public MouseMultiAdapter getGeneralMouseAdapter() {
    	return generalMouseAdapter;
    }

    /**
     * The restore manager belongs to the play component, so every editor of that play shares one
     * undo history.
     */
    public RestoreManager getRestoreManager() {
        return playComponent.getRestoreManager();
    }

    /**
     * The drag-and-drop in progress: a stencil drag, a frame drag or a rubber stamp; while set,
     * mouseDragged and the left-button release skip their normal handling.
     */
    private DragAndDropAction dragAndDropAction = null;

    /**
     * General-mode mouse handling. A press records the point and selects a handle or a stencil, or
     * starts a lasso. Drags then move a handle, grow the lasso, translate the selection
     * temporarily, or start drag-and-drop. The left release commits a move. The fields below carry
     * this state between the callbacks.
     */
    MouseMultiAdapter generalMouseAdapter = new MouseMultiAdapter() {

        // The press location in component and in court coordinates; every drag delta is measured
        // from framePoint.
        Point2D.Double mousePoint = new Point2D.Double();
        Point2D.Double framePoint = new Point2D.Double();
        // The latest drag location. Release sets frameDragPoint back to (0,0), which is then read
        // as "not dragged".
        Point2D.Double mouseDragPoint = new Point2D.Double();
        Point2D.Double frameDragPoint = new Point2D.Double();
        Rectangle2D.Double mouseRect = new Rectangle2D.Double();
        Rectangle2D.Double frameRect = new Rectangle2D.Double();
        // The undo position taken at the start of a stencil drag, so the drag's steps can be
        // rolled into one undo action.
        RestoreManager.Mark dragUndoMark = null;
        // The button held since the last press; presses and releases of any other button are
        // ignored while it is set.
        int lastButtonPressed = -1; // inactive

        public void mouseClicked(MouseEvent ev) {
            if (frame == null)
                return;
            // A double-click on a selection hands editing to the primary stencil, which is the
            // owning stencil when a handle is selected, after recording it for undo. With nothing
            // selected, the y of the preceding press picks the description editor or the label
            // prompt.
            if (ev.getClickCount() == 2) {
                Stencil stencil = getSelectedStencil();
                if (stencil != null) {
                    // pass the edit off to the stencil itself
                    getRestoreManager().modifyingStencils(frame, Arrays.asList(new Stencil[] { stencil }));
                    stencil.startEditMode(FrameEditor.this, ev.getX(), ev.getY());
                    frame.getPlay().setModified();
                } else {
                    // Uses mousePoint from the press. Example: scale 2, border 22,
                    // negativeSpaceUsed 10 and court length 100 open the description editor for y
                    // above 242 and the label prompt for y from 22 up to 42.
                    if (mousePoint.getY() > (frame.getCourt().getLength() + negativeSpaceUsed) * getScale() + borderWidth) {
                        // frame description
                        FrameDescriptionEditor editor = new FrameDescriptionEditor();
                        editor.setText(frame.getDescription());
                        editor.setVisible(true);
                        // Only a confirmed dialog records, applies and re-lays out the change; the
                        // editor is invalidated and the play editor revalidated so the new
                        // description is laid out.
                        if (editor.isOk()) {
                            getRestoreManager().modifyingFrame(frame);
                            frame.setDescription(editor.getText());
                            frame.getPlay().setModified();
                            setDescription(frame);
                            FrameEditor.this.invalidate();
                            FastDrawGUI.currentPlayEditor()
                                    .getPlayComponent().validate();
                            FastDrawGUI.currentPlayEditor().validate();
                            FastDrawGUI.currentPlayEditor()
                                    .getPlayComponent().repaint();
                        }
                    } else if (mousePoint.getY() < negativeSpaceUsed * getScale() + borderWidth &&
                            mousePoint.getY() >= borderWidth) {
                        // frame label
                        Object value = JOptionPane.showInputDialog(FrameEditor.this, "Edit Frame Label (Clear to Restore Default):",
                            "Frame Label", JOptionPane.PLAIN_MESSAGE, null, null, frame.getLabel());
                        // A cancelled dialog returns null and an unchanged label is skipped, so
                        // neither leaves an undo entry.
                        if (value != null && value instanceof String && !value.equals(frame.getLabel())) {
                            getRestoreManager().modifyingFrame(frame);
                            frame.setCustomLabel((String)value);
                            frame.getPlay().setModified();
                            updateFrameLabel(frame);
                            FrameEditor.this.invalidate();
                            FastDrawGUI.currentPlayEditor().getPlayComponent().validate();
                            FastDrawGUI.currentPlayEditor().validate();
                            FastDrawGUI.currentPlayEditor().getPlayComponent().repaint();
                        }
                    }
                }
            }
        }

        public void mousePressed(MouseEvent ev) {
            if (frame == null)
                return;

            // A press while another button is held is ignored; a second press of the same button
            // is first completed as a release.
            if (lastButtonPressed != -1) {
                if (lastButtonPressed != ev.getButton())
                    return;
                mouseReleased(ev);
            }
            // A left press cancels any pending drag-and-drop, such as a rubber stamp.
            if (dragAndDropAction != null && ev.getButton() == MouseEvent.BUTTON1) {
                dragAndDropAction.cancel();
                dragAndDropAction = null;
            }
            lastButtonPressed = ev.getButton();
            selectionRectangle = null;
            // identify location of event
            try {
                mousePoint.setLocation(ev.getX(), ev.getY());
                // Maps the component point into court coordinates, then builds the hit-test square
                // around it.
                inverseTransform(mousePoint, framePoint);
                getMouseRect(framePoint, mouseRect);

                // In single mode the selected stencil's handles are hit-tested first, so a press
                // on one selects that ControlPoint and begins a handle drag. Multiple mode skips
                // this because its markers cannot be edited.
                if (!selections.isMultipleSelection()) {
                    ControlPoint cp = findControlPoint(mouseRect);
                    if (cp != null) {
                        setSelectedStencil(cp);
                        return;
                    }
                }

                Stencil selectedObject = frame.getStencilAt(mouseRect);

                // A press on empty space clears the selection and starts a zero-size lasso at the
                // press point.
                if (selectedObject == null) {
                    selections.clear();
                    selectionRectangle =
                            new Rectangle2D.Double(framePoint.x, framePoint.y, 0, 0);
                    requestFocus();
                    repaint();
                } else if (!selections.isMultipleSelection() || !selections.contains(selectedObject)) {
                    if (!selections.isEmpty() && (ev.isControlDown() || ev.isShiftDown())) {
                        addSelectedStencil(selectedObject);
                    } else {
                        setSelectedStencil(selectedObject);
                    }
                }

            } catch (Exception ex) {
                new com.wellarel.commons.util.UnhandledExceptionHandler().uncaughtException(ex);
            }
            // When the press is the popup trigger, the held button is cleared so the following
            // release is ignored instead of committing a drag.
            if (ev.isPopupTrigger()) {
                lastButtonPressed = -1;
                FrameEditorPopupMenu popup = new FrameEditorPopupMenu(FrameEditor.this);
                popup.show(FrameEditor.this, ev.getX(), ev.getY());
            }
        }

        public void mouseReleased(MouseEvent ev) {
            if (frame == null)
                return;
            // Only the release of the button that began the press is handled.
            if (lastButtonPressed != ev.getButton())
                return;
            lastButtonPressed = -1;
            // Ending a lasso keeps multiple mode only when something was captured.
            if (selectionRectangle != null) {
                selections.setMultipleSelection(!selections.isEmpty());
                selectionRectangle = null;
                repaint();
            } else if (ev.getButton() == MouseEvent.BUTTON1) {
                // A cleared drag point means no drag happened since the last release, so a plain
                // click commits nothing.
                if (selections.getSelection() == null ||
                        (frameDragPoint.getX() == 0 && frameDragPoint.getY() == 0)) {
                    // nothing was selected or not dragged
                    return;
                }
                if (dragAndDropAction != null) {
                    return; // shouldn't happen;
                }
                try {
                    mouseDragPoint.setLocation(ev.getX(), ev.getY());
                    inverseTransform(mouseDragPoint, frameDragPoint);

                    // The offset from press to release in court units. Example: press at (10,5)
                    // and release at (12,4) give (2,-1).
                    double deltax = frameDragPoint.getX() - framePoint.getX();
                    double deltay = frameDragPoint.getY() - framePoint.getY();

                    // A handle release outside the visible court returns without applying
                    // anything. Otherwise the final offset goes to the control point and the
                    // owning stencil is reselected, which rebuilds its handles.
                    if (selections.isControlPoint()) {
                        // control points should not be dragged outside of the visible rectangle
                        if (!frame.getCourt().getVisibleRectangle().contains(frameDragPoint)) {
                            return;
                        }
                        // bring back the stencil
                        Stencil stencil = ((ControlPoint) selections.getSelection()).getStencil();
                        selections.setTemporaryTranslation(deltax, deltay);
                        setSelectedStencil(stencil);
                    } else {
                        // The move is committed with the stencil rectangle as clip, and the
                        // temporary offset is cleared so it is not applied twice. Any actions
                        // recorded since the drag mark are rolled into one undo step.
                        if (deltax != 0 || deltay != 0) {
                            // slight move of a stencil
                            getRestoreManager().modifyingStencils(frame, selections);

                            selections.move(deltax, deltay, frame.getCourt().getStencilRectangle());
                            selections.setTemporaryTranslation(0, 0);
                            selections.rebuildControlPoints();

                            // rollup small, possible unnecessary changes
                            if (dragUndoMark != null) {
                            	getRestoreManager().rollupActions(frame.getPlay(), dragUndoMark);
                            }
                        }
                        dragUndoMark = null;
                    }
                    // mouse released; reset drag point
                    frameDragPoint.setLocation(0, 0);
                    frame.getPlay().setModified();
                    FastDrawGUI.currentPlayLibrary().repaint();
                    repaint();
                } catch (Exception ex) {
                    new com.wellarel.commons.util.UnhandledExceptionHandler().uncaughtException(ex);
                }
            }
            if (ev.isPopupTrigger()) {
                FrameEditorPopupMenu popup = new FrameEditorPopupMenu(FrameEditor.this);
                popup.show(FrameEditor.this, ev.getX(), ev.getY());
            }
        }

        public void mouseEntered(MouseEvent ev) {
        }

        public void mouseExited(MouseEvent ev) {
        }

        // Only left-button drags with no drag-and-drop running are handled. Unless a handle is
        // selected, dragging from the frame's drag handle starts moving the whole frame.
        public void mouseDragged(MouseEvent ev) {
            if (frame == null)
                return;
            if (dragAndDropAction != null) {
                return; // shouldn't happen;
            }
            if (lastButtonPressed != MouseEvent.BUTTON1) { // wrong button
                return;
            }
            if (!selections.isControlPoint() &&
                    isPointInDragHandle(ev.getPoint())) {
                dragFrame(ev);
                return;
            }
            // drag when button pressed and mouse on a stencil
            try {
                // take the difference in the point from the press to present
                mouseDragPoint.setLocation(ev.getX(), ev.getY());
                inverseTransform(mouseDragPoint, frameDragPoint);

                // Deltas are measured from the press point, not the previous event, so each
                // temporary translation replaces the last one.
                double deltax = frameDragPoint.getX() - framePoint.getX();
                double deltay = frameDragPoint.getY() - framePoint.getY();

                // The lasso spans the press and current points. The selection is rebuilt on each
                // event from stencils whose bounding rectangle lies fully inside it. Multiple mode
                // is set first so addSelection skips its migration step; yard lines are still
                // skipped.
                if (selectionRectangle != null) {
                    selectionRectangle.setFrameFromDiagonal(framePoint.x, framePoint.y,
                            frameDragPoint.x, frameDragPoint.y);
                    selections.clear();
                    selections.setMultipleSelection(true);
                    Iterator<Stencil> it = frame.iterator();
                    while (it.hasNext()) {
                        Stencil stencil = it.next();
                        if (selectionRectangle.contains(
                                stencil.getBoundingRectangle(frame.getCourt().getOrientation()))) {
                            selections.addSelection(stencil);
                        }
                    }
                } else {
                    // Clamps the current point into the stencil rectangle so the handle stays on
                    // the court while following the mouse. Example: with a rectangle spanning x 0
                    // to 50, a pointer at x -3 is treated as 0.
                    if (selections.isControlPoint()) {
                        // adjust the translation to stay within the court, but still track the mouse
                        Rectangle2D.Double rect = frame.getCourt().getStencilRectangle();
                        if (frameDragPoint.x < rect.x) frameDragPoint.x = rect.x;
                        if (frameDragPoint.x > rect.x + rect.width) {
                            frameDragPoint.x = rect.x + rect.width;
                        }
                        if (frameDragPoint.y < rect.y) frameDragPoint.y = rect.y;
                        if (frameDragPoint.y > rect.y + rect.height) {
                            frameDragPoint.y = rect.y + rect.height;
                        }
                        deltax = frameDragPoint.getX() - framePoint.getX();
                        deltay = frameDragPoint.getY() - framePoint.getY();

                        // record the stencil before its control point is moved
                        if (!controlPoints.isEmpty()) {
                            getRestoreManager().modifyingStencils(frame,
                            		Arrays.asList(new Stencil[]{(((ControlPoint) selections.getSelection()).getStencil())}));
                        }

                        selections.setTemporaryTranslation(deltax, deltay);
                        controlPoints.clear();
                    } else {
                        // mark the action that we are doing
                        if (dragUndoMark == null) {
                        	// Taken once per stencil drag; release or drop resets it to null.
                        	dragUndoMark = getRestoreManager().mark(frame.getPlay());
                        }
                        // stencil is dragged off the visible rectangle: remove it
                        // from this frame and start dragging it to another frame
                        if (!frame.getCourt().getVisibleRectangle().contains(
                                selections.getSelection().getTranslatedBoundingRectangle(frame.getCourt().getOrientation(), deltax, deltay))) {
                            getRestoreManager().removingStencils(frame, selections);

                            selections.move(-framePoint.getX(), -framePoint.getY(), null);
                            selections.setTemporaryTranslation(0, 0);

                            Iterator<Stencil> it = selections.iterator();
                            while (it.hasNext()) {
                                Stencil stencil = it.next();
                                frame.remove(stencil);
                            }
                            dragStencil(ev);
                        } else {
                            selections.setTemporaryTranslation(deltax, deltay);
                        }
                        // Handles are hidden during the drag; the release rebuilds them.
                        controlPoints.clear();
                    }
                }
                repaint();
            } catch (Exception ex) {
                new com.wellarel.commons.util.UnhandledExceptionHandler().uncaughtException(ex);
            }
        }

        public void mouseMoved(MouseEvent ev) {
            // The hand cursor marks the area where a drag moves the frame, using the same
            // condition as mouseDragged.
            if (!selections.isControlPoint() &&
                    isPointInDragHandle(ev.getPoint())) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        }

        public void mouseWheelMoved(MouseWheelEvent ev) {
        }

        public void dragStencil(MouseEvent ev) {
        	// The play is marked modified now because the stencils have already left the frame.
        	frame.getPlay().setModified();
            dragAndDropAction =
                    new DragAndDropAction(FrameEditor.this, getInstances(), MouseEvent.BUTTON1, ev) {
                // The source parameter is the component receiving the drop. The drop point is
                // mapped into that editor's court, and the grab-relative stencils are shifted
                // there, clipped to this editor's court stencil rectangle. They are added to the
                // target frame and the addition rolled into one undo step with the drag mark. The
                // target editor then takes over the selection and focus.
                public void componentDropped(JComponent source, int sourceX, int sourceY, int x, int y) {
                    try {
                        mouseDragPoint.setLocation(x, y);
                        FrameEditor dropTarget = (FrameEditor) source;
                        dropTarget.inverseTransform(mouseDragPoint, frameDragPoint);
                        if (selections.getSelection() != null) {
                            // position the stencils at the drop point and add them to the dropped frame
                            selections.move(frameDragPoint.getX(), frameDragPoint.getY(), frame.getCourt().getStencilRectangle());
                            Frame dest = dropTarget.getFrame();
                            Iterator<Stencil> it = selections.iterator();
                            while (it.hasNext()) {
                                Stencil stencil = it.next();
                                dest.add(stencil);
                            }
                            getRestoreManager().addedStencils(dest, selections);
                            // rollup the mark and latest change
                            getRestoreManager().rollupActions(frame.getPlay(), dragUndoMark);
                            ((FrameEditor) source).setSelection(selections);
                        }
                        dragAndDropAction.dispose();
                        dragAndDropAction = null;
                        dragUndoMark = null;
                        // all done with drop
                        source.requestFocus();
                    } catch (Exception ex) {
                        new com.wellarel.commons.util.UnhandledExceptionHandler().uncaughtException(ex);
                    }
                }

                // The selection is cleared and the drag state released.
                public void dragAbandoned() {
                    setSelectedStencil(null);
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                    dragUndoMark = null;
                }
            };
        }

        // Dropping on another editor reorders the play: the left half of the target places this
        // frame before it and the right half after it. Example: with frames [A,B,C] and A dropped
        // on C's right half, removing A gives [B,C], C's index is 1, and A is added at 2, giving
        // [B,C,A]. The index is looked up after removal for that reason.
        public void dragFrame(MouseEvent ev) {
            final Play play = frame.getPlay();
            play.setModified();
            draggingFrame = true;
            dragAndDropAction =
                    new DragAndDropAction(FrameEditor.this, getInstances(), MouseEvent.BUTTON1, ev) {
                public void componentDropped(JComponent source, int sourceX, int sourceY, int x, int y) {
                    // rearrange entire frame shape based on location dropped
                    if (source != FrameEditor.this) {
                        getRestoreManager().modifyingPlay(play);
                        Frame dropFrame = ((FrameEditor) source).getFrame();
                        if (x < source.getWidth() / 2) {
                            // drop before
                            play.remove(frame);
                            int index = play.indexOf(dropFrame);
                            play.add(index, frame);
                        } else {
                            // drop after
                            play.remove(frame);
                            int index = play.indexOf(dropFrame);
                            play.add(index + 1, frame);
                        }
                        // Rebuilds the frame components in the new order and focuses the moved
                        // frame's renderer.
                        FastDrawGUI.currentPlayEditor().getPlayComponent().updateFrameComponents();
                        FastDrawGUI.currentPlayEditor().getPlayComponent().getRendererFor(frame).requestFocus();
                    }
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                    draggingFrame = false;
                    FastDrawGUI.currentPlayEditor().getPlayComponent().setDragHighlight(null, false);
                    FastDrawGUI.currentPlayEditor().getPlayComponent().repaint();
                }

                protected void componentDragged(JComponent source, int sourceX, int sourceY,
                        int x, int y) {
                    // Highlights the target on the side matching the half the pointer is over;
                    // this callback runs because notification during drag is enabled below.
                    FastDrawGUI.currentPlayEditor().getPlayComponent().setDragHighlight(source, x < source.getWidth() / 2);
                    FastDrawGUI.currentPlayEditor().getPlayComponent().repaint();
                }

                protected void componentDraggedOffTarget() {
                    FastDrawGUI.currentPlayEditor().getPlayComponent().setDragHighlight(null, false);
                    FastDrawGUI.currentPlayEditor().getPlayComponent().repaint();
                }

                public void dragAbandoned() {
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                    draggingFrame = false;
                    FastDrawGUI.currentPlayEditor().getPlayComponent().setDragHighlight(null, false);
                    FastDrawGUI.currentPlayEditor().getPlayComponent().repaint();
                }
            };
            dragAndDropAction.setNotifyDropTargetDuringDrag(true);
        }
    };

    /**
     * Builds a square six screen pixels wide in court units, centred on the point. Example: at
     * scale 3 the side is 2, spanning from pt minus 1 to pt plus 1. A null rectangle is allocated;
     * otherwise the given one is filled and returned.
     */
    public Rectangle2D getMouseRect(Point2D pt, Rectangle2D mouseRect) {
        if (mouseRect == null) {
            mouseRect = new Rectangle2D.Double();
        }
        double radius = 6 / getScale();
        mouseRect.setRect(pt.getX() - radius / 2, pt.getY() - radius / 2,
                radius, radius);
        return mouseRect;
    }

    /** loops thru the drawable controlPoints for the selected stencil and returns the point */
    public ControlPoint findControlPoint(Rectangle2D mouseRect) {
        // Returns the first handle in list order that intersects the rectangle, or null.
        Iterator<ControlPoint> it = controlPoints.iterator();
        while (it.hasNext()) {
            ControlPoint controlPoint = it.next();

            if (controlPoint.intersects(mouseRect, frame.getCourt().getOrientation())) {
                return controlPoint;
            }
        }
        return null;
    }

    /**
     * Forwards the play component's EditMode changes; it is registered only for editors whose
     * license is not read-only.
     */
    private PropertyChangeListener modeChangeListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent e) {
            updateFrameEditorMode((PlayComponent.EditMode)e.getOldValue(), (PlayComponent.EditMode)e.getNewValue());
        }
    };

    /**
     * The listeners installed now, kept so the next mode change can remove them.
     */
    private MouseListener currentMouseListener;
    private MouseMotionListener currentMouseMotionListener;
    private KeyListener currentKeyListener;

    private void updateFrameEditorMode(PlayComponent.EditMode oldMode, PlayComponent.EditMode newMode) {
        // An unchanged mode returns early, for example GENERAL to GENERAL on a non-current editor.
        if (newMode == oldMode) {
            // mode unchanged
            return;
        }

        // Leaving FAST_ADD or FAST_MOTION cancels that operation before the listeners are swapped.
        if (oldMode != null) {
            switch (oldMode) {
            case FAST_ADD:
                playComponent.getPlayEditor().getFastAddComponent().cancel();
                break;
            case FAST_MOTION:
                fastMotion.cancel();
                break;
            default:
                // nothing to do
            }
        }

        if (currentMouseListener != null) {
            removeMouseListener(currentMouseListener);
        }
        if (currentMouseMotionListener != null) {
            removeMouseMotionListener(currentMouseMotionListener);
        }
        if (currentKeyListener != null) {
            removeKeyListener(currentKeyListener);
        }

        // unless we are the current frame editor, we fall back to general mode
        if (this != getCurrent()) {
            // Any editor that is not current always falls back to the GENERAL listeners.
            newMode = PlayComponent.EditMode.GENERAL;
        }

        switch (newMode) {
        case GENERAL:
            currentMouseListener = generalMouseAdapter;
            currentMouseMotionListener = generalMouseAdapter;
            currentKeyListener = keyAdapter;
            break;
        case FAST_MOTION:
            currentMouseListener = fastMotion.getMouseListener();
            currentMouseMotionListener = fastMotion.getMouseMotionListener();
            currentKeyListener = fastMotion.getKeyListener();
            break;
        case FAST_ADD:
            // FAST_ADD installs no mouse listeners on this editor, only the key bindings; Swing's
            // add methods ignore a null listener.
            currentMouseListener = null;
            currentMouseMotionListener = null;
            currentKeyListener = keyAdapter;
        }

        addMouseListener(currentMouseListener);
        addMouseMotionListener(currentMouseMotionListener);
        addKeyListener(currentKeyListener);
    }

    /**
     * A rubber stamp takes over the drag-and-drop slot; a drag already in progress is cancelled
     * and the selection cleared first.
     */
    public void applyingRubberStamp(RubberStampAction dropAction) {
        // first cancel any existing drag action in progress.
        if (dragAndDropAction != null) {
            dragAndDropAction.cancel();
            setSelectedStencil(null);
        }
        dragAndDropAction = dropAction;
    }

    public void stampingCompleted() {
        dragAndDropAction = null;
    }

    /**
     * Called on the drop target by another editor's drop handler, which can reach this private
     * method because both are the same class.
     */
    private void setSelection(SelectionSet selections) {
        this.selections.setSelection(selections);
    }

    /**
     * Mirrors every stencil of the frame top to bottom about the sub-court's vertical centre. The
     * frame is recorded for undo first, and the selection is cleared because its handles would be
     * stale.
     */
    public void mirrorVertical() {
        getRestoreManager().modifyingFrame(frame);
        setSelectedStencil(null);
        Iterator<Stencil> it = frame.iterator();
        while (it.hasNext()) {
            Stencil stencil = it.next();
            stencil.mirrorTopBottom(frame.getCourt().getSubCourtRectangle().getCenterY(), 
                    frame.getCourt().getOrientation());
        }
        frame.getPlay().setModified();
        repaint();
    }

    /**
     * Mirrors every stencil of the frame left to right about the sub-court's horizontal centre,
     * with the same undo recording and selection clearing as mirrorVertical.
     */
    public void mirrorHorizontal() {
        getRestoreManager().modifyingFrame(frame);
        setSelectedStencil(null);
        Iterator<Stencil> it = frame.iterator();
        while (it.hasNext()) {
            Stencil stencil = it.next();
            stencil.mirrorLeftRight(frame.getCourt().getSubCourtRectangle().getCenterX(), 
                    frame.getCourt().getOrientation());
        }
        frame.getPlay().setModified();
        repaint();
    }

    /**
     * For a selected handle this returns its owning stencil; it returns null when nothing is
     * selected.
     */
    public Stencil getSelectedStencil() {
        if (selections.isControlPoint()) {
            return ((ControlPoint) selections.getSelection()).getStencil();
        }
        return selections.getSelection();
    }

    public Stencil[] getSelectedStencils() {
        // Empty while a handle is selected, so clipboard actions never receive a control point.
        if (selections.isControlPoint() || selections.isEmpty()) {
            return new Stencil[0];
        } else {
            return selections.toArray(new Stencil[selections.size()]);
        }
    }    

    /**
     * Records and removes every selected stencil, including a position's routes, then clears the
     * selection; returns false when there was nothing to remove.
     */
    public boolean deleteSelectedStencils() {
        if (!selections.isEmpty()) {
            getRestoreManager().removingStencils(frame, selections);
            Iterator<Stencil> it = selections.iterator();
            while (it.hasNext()) {
                Stencil stencil = it.next();
                frame.remove(stencil);
            }
            setSelectedStencil(null);
            frame.getPlay().setModified();
            frame.getPlay().getThumbnail().repaint();
            return true;
        }
        return false;
    }

    /**
     * A dashed round-capped stroke for the lasso; renderOverlay replaces it when the scale
     * changes.
     */
    private static BasicStroke lassoStroke =
            new BasicStroke(ConversionToFeet.in(2.0f), BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER, 1.0f, new float[] { 0.2f, 1.7f }, 0.0f);

    /**
     * Draws the handles, then the lasso, then the fast motion overlay, on top of the rendered
     * frame.
     */
    public void renderOverlay(Graphics2D g2d, RenderProperties renderProperties) {

        // render control points of selected stencil
        Iterator<ControlPoint> it = controlPoints.iterator();
        while (it.hasNext()) {
            ControlPoint controlPoint = it.next();
            controlPoint.render(g2d, renderProperties);
        }

        // render selection rectangle during lasso
        if (selectionRectangle != null) {
            g2d.setColor(renderProperties.fillColorBackground ? Color.white : Color.black);
            // Rebuilt only when the scale changes, so the lasso stays one screen pixel wide.
            // Example: at scale 4 the width is 0.25 court units.
            if (lassoStroke.getLineWidth() != (float) (1.0 / renderProperties.scale)) {
                lassoStroke =
                        new BasicStroke((float) (1.0 / renderProperties.scale), BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_MITER, 1.0f, new float[] { 0.2f, 1.7f }, 0.0f);
            }
            g2d.setStroke(lassoStroke);
            g2d.draw(selectionRectangle);
        }
        if (fastMotion != null) {
            fastMotion.paintOverlay(g2d, renderProperties);
        }
    }

    /**
     * A frame drag renders the whole frame. A stencil drag renders the selection scaled to screen
     * units and rotated for horizontal courts; because the stencils hold grab-relative positions,
     * they are drawn around the drag origin. The original transform is restored afterwards.
     */
    public void paintDragImage(Graphics2D g2d) {
        if (draggingFrame) {
            render(g2d, FastDrawGUI.currentPlayEditor().renderProps);
        } else {
            double scale = getScale();
            AffineTransform originalXForm = g2d.getTransform();
            g2d.scale(scale, scale);
            if (selections.getSelection() != null) {
                try {
                // rotate if necessary for court 
                    if (frame.getCourt().getOrientation() == Court.Orientation.Horizontal) {
                        g2d.rotate(-Math.PI / 2.0);
                    }
                } catch (Exception ex) {
                }
                selections.render(g2d, FastDrawGUI.currentPlayEditor().renderProps);
            }
            g2d.setTransform(originalXForm);
        }
    }

    public Dimension getDragImageSize() {
        return getSize();
    }
}
