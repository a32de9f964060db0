package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;
import java.util.Stack;

/**
 * Handle state management of media editing and go back and redo.
 * <p>
 * <b>Important</b>: Don't hold on to any of the main objects managed by the
 * manager. restorePlay() and restoreFrame() return
 * complete objects that can be used to replace the current object.
 * <p>
 * <ul>
 * <li>Notes:
 * <li>Might be nice if there was a timebound restore
 * <li>Consecutive edits in a single text stencil should be one action
 * </ul>
 */
public class RestoreManager {

    /** Most recent play point. */
    private RestorePoint playRestorePoint = null;

    /** Most recent frame point. */
    private RestorePoint frameRestorePoint = null;

    /** A stack of undo actions that can be applied to the current state */
    private Stack<RestorePoint> undoStack = new Stack<RestorePoint>();

    /** A stack of redo actions that can be made to match a undone state */
    private Stack<RedoPoint> redoStack = new Stack<RedoPoint>();

    /** Undo is supported. */
    private boolean undoSupported = License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED);
    
    public boolean isUndoSupported() {
        return undoSupported;
    }

    /**
     * Selecting a different play throws away all undo and redo history, because every recorded
     * point refers to the previous play.
     */
    public void playSelected(Play play) {
        // note: any action in the stack mapped to the new play is assumed to have consistent metadata

        // don't save new state if play is already current
        if (playRestorePoint != null && playRestorePoint.canApply(play)) {
            return;
        }

        // set current state

        if (play != null) {
            playRestorePoint = new GenericRestorePoint(play);
            // A new play starts with no frame selected, so a stale frame point can't be applied to
            // it.
            frameSelected(null); // clear current frame
        } else {
            playRestorePoint = null;
            frameRestorePoint = null;
        }

        clearStacks();
    }

    private void clearStacks() {
        undoStack.clear();
        redoStack.clear();
    }

    public void frameSelected(Frame frame) {
        if (frameRestorePoint != null && frameRestorePoint.canApply(frame)) {
            return;
        }

        if (frame != null) {
            frameRestorePoint = new GenericRestorePoint(frame);
        } else {
            frameRestorePoint = null;
        }

    }

    /**
     * Restore to the last state of the Play (this may have previously been the
     * current state).
     * 
     * @return the play that can be applied back to the project or null if the
     *         play doesn't match
     */
    public Play restorePlay(Play play) {
        // Only applies when the saved point belongs to this exact play object; otherwise null is
        // returned and nothing changes.
        if (playRestorePoint != null && playRestorePoint.canApply(play)) {
            playRestorePoint.apply(true);
            // update state - the play is restored so clear any undo/redo stacks
            clearStacks();
            return playRestorePoint.getPlay();
        }
        return null;
    }

    /**
     * Returns a Frame that is a complete restoration of the Frame or null if
     * the frame doesn't match.
     * 
     * @param frame
     *            existing frame that matches
     * @return the last state of the current Frame (may be the current
     *         state)
     */
    public Frame restoreFrame(Frame frame) {
        if (frameRestorePoint != null && frameRestorePoint.canApply(frame)) {
            // False keeps the current metadata; only the play restore brings metadata back.
            frameRestorePoint.apply(false);
            // update state - the frame is restored so clear any undo/redo stacks
            clearStacks();
            return frameRestorePoint.getFrame();
        }
        return null;
    }

    /**
     * Record changes to the frame settings (like name or length)
     */
    public void modifyingFrame(Frame frame) {
        // Without the required license level nothing is recorded, so canUndo stays false.
        if(!isUndoSupported()) return;
        
        undoStack.push(new GenericRestorePoint(frame));
        // A new edit starts a new branch of history, so anything undone before it can no longer be
        // redone.
        redoStack.clear();
    }

    /**
     * Add an action as a complete stage in history.
     */
    public void modifyingPlay(Play play) {
        if(!isUndoSupported()) return;
        
        undoStack.push(new GenericRestorePoint(play));
        redoStack.clear();
    }

    /**
     * Add an action to record a list of Stencils being added.
     */
    public void addedStencils(Frame frame, List<Stencil> stencils) {
        if(!isUndoSupported()) return;
        
        undoStack.push(new UndoAddStencils(frame, stencils));
        redoStack.clear();
    }

    /**
     * Add an action to record a list of Stencils being removed. The Stencil
     * objects provided should reflect the state before the removal.
     */
    public void removingStencils(Frame frame, List<Stencil> stencils) {
        if(!isUndoSupported()) return;
        
        undoStack.push(new UndoDeleteStencils(frame, stencils));
        redoStack.clear();
    }

    /**
     * Add an action to record a list of Stencils being modified. The Stencil
     * objects provided should reflect the state before the modification.
     */
    public void modifyingStencils(Frame frame, List<Stencil> stencils) {
        if(!isUndoSupported()) return;
        
        undoStack.push(new UndoModifyStencils(frame, stencils));
        redoStack.clear();
    }

    /**
     * Bundle the actions recorded since the mark into a single undo action.
     */
    public void rollupActions(Play play, Mark mark) {
        // When rollup returns null, such as after a mismatch or when there is nothing new, the
        // stack is left untouched.
        RestorePoint top = mark.rollup(play);

        if (top != null) {
            undoStack.push(top);
        }
    }

    /**
     * Return whether there are any actions to undo.
     */
    public boolean canUndo(Play play) {
        // Only the top point is checked, so history recorded for another play blocks undo until it
        // is cleared.
        return undoSupported && !undoStack.isEmpty() && undoStack.peek().canApply(play);
    }

    /**
     * Return whether there are any actions to redo.
     */
    public boolean canRedo(Play play) {
        return undoSupported && !redoStack.isEmpty() && redoStack.peek().canApply(play);
    }

    /**
     * Undo the last action. In addition to updating the state to the undone
     * state, a redo point is pushed so the action can be redone.
     */
    public void doUndo(Play play) {
        if (!canUndo(play))
            return;

        // top of stack is going to be the new redo point

        RestorePoint point = undoStack.pop();

        // save a redo point for the undone action
        redoStack.push(new RedoPoint(play, point));

        // Apply the restore point
        point.apply(false);
        // Apply changes the model only, so the editor and library views have to be refreshed
        // before the selection is restored.
        refreshPlayUI(play);

        point.restoreSelection(false);

    }

    /**
     * Redo the last action. This will revert the play back to the state preceding
     * the last undo.
     */
    public void doRedo(Play play) {
        if (!canRedo(play))
            return;

        // these all need to happen together
        RedoPoint point = redoStack.pop();

        // Note: the unDone point contains a direct reference to the play so
        // modifications to play where applied...

        undoStack.push(point.getUnDone());
        point.apply(false);
        refreshPlayUI(play);

        // True makes stencil points select what exists after the redo, not what existed before the
        // undo.
        point.getUnDone().restoreSelection(true);

    }

    /**
     * Update the entire play UI view based on change in play contents.
     * USE WITH ***CAUTION*** - This may be slow
     * 
     * @param play
     *            play whose UI should be updated
     */
    private void refreshPlayUI(Play play) {
        FastDrawGUI.currentPlayEditor().setCurrentPlay(play, true, true);
        FastDrawGUI.currentPlayEditor().repaint();
        FastDrawGUI.currentPlayLibrary().updateView();
    }

    /**
     * @param play
     *            play to be marked
     * @return mark that can be used to easily backtrack a play's state
     */
    public Mark mark(Play play) {

        return new Mark(play);
    }

    public class Mark {
        // records the state of the stack at the point it was created
        // saves last object for redundant validation
        private RestorePoint knownTop = null;
        /**
         * MAX_VALUE makes the size check always fail when undo is off, so restore and rollup do
         * nothing.
         */
        private int mark = Integer.MAX_VALUE;

        /**
         * The mark holds the stack size and the point under it; if both still match later,
         * everything above it was recorded after the mark.
         */
        private Mark(Play play) {
            if (undoSupported) {
                mark = undoStack.size();
                knownTop = undoStack.size() > 0 ? undoStack.peek() : null;
            }
        }

        /**
         * Restore stacks back to the way they were
         */
        public void restore(Play play) {
            // Undoes every step recorded after the mark one by one, for example going from stack
            // size 5 back down to a mark of 3 takes two undos.
            if (!canUndo(play))
                return;

            // count was already off, forget it
            if (undoStack.size() <= mark)
                return;

            // confirm top of stacks haven't changed unexpectedly
            if (mark != 0 && undoStack.get(mark - 1) != knownTop)
                return;

            // undo stuff until stacks are the same size as they were
            while (undoStack.size() > mark) {
                doUndo(play);
            }
        }

        /**
         * Take the actions recorded since the mark off the stack and bundle
         * them into a single restore point.
         * 
         * @return single restore point that can be used to reproduce this state
         */
        public RestorePoint rollup(Play play) {
            if (!canUndo(play))
                return null;

            // count was already off, forget it
            if (undoStack.size() <= mark)
                return null;

            // confirm top of stacks haven't changed unexpectedly
            if (mark != 0 && undoStack.get(mark - 1) != knownTop)
                return null;

            HybridRestorePoint restorePoint = new HybridRestorePoint(play);
            // move stuff off stack
            while (undoStack.size() > mark) {
                // Popping goes newest first, so the hybrid point applies the steps in reverse
                // recording order, which is the right order for undo.
                restorePoint.add(undoStack.pop());
            }

            return restorePoint;
        }

    }
}
