/*
 * Asks the user to confirm, then asks the restore manager for the stored version of a frame and,
 * when one comes back, refreshes the play library, shows that frame's play and makes it the
 * current frame. The frame is the one passed in or, when that is null, the current editor's frame;
 * with neither, nothing happens.
 */
package com.wellarel.fastdraw.actions.frame;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.undo.RestoreManager;

import javax.swing.JOptionPane;

/**
 * Revert the play to the state back when the user first clicked on the current
 * frame
 */
public class RevertFrameAction extends Action {
    /**
     * May be null.
     */
    private Frame frame;

    public RevertFrameAction(Frame frame) {
        this.frame = frame;
    }

    /**
     * @see com.wellarel.fastdraw.actions.Action#doAction()
     */
    protected void doAction() {
        // A null frame means the current editor's frame, if there is a current editor.
        Frame oldFrame = frame == null ? (FrameEditor.getCurrent() == null ? null : FrameEditor.getCurrent().getFrame()) : frame;
        if (oldFrame == null) {
            return;
        }
        // showConfirmDialog returns 0, which is OK_OPTION, only for OK; Cancel or closing the
        // dialog skips the revert. The number shown is 1-based, so a frame at index 2 reads as
        // Frame 3.
        if (0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
                "<html>This will revert the play '" + oldFrame.getPlay().getName() + "', " +
                "<br>to the state it was when you first selected Frame " +
                (oldFrame.getPlay().indexOf(oldFrame) + 1) + ".",
                "Revert Frame",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
            RestoreManager restoreMgr =
                    FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager();
            // Registered before restoreFrame runs, so the restore manager is told of the play as
            // it stands before the revert.
            restoreMgr.modifyingPlay(oldFrame.getPlay());
            Frame newFrame = restoreMgr.restoreFrame(oldFrame);
            // A null result means nothing was restored, and the views are left untouched.
            if (newFrame != null) {
                FastDrawGUI.currentPlayLibrary().updateView();
                FastDrawGUI.currentPlayEditor().setCurrentPlay(newFrame.getPlay(), true, true);
                FrameEditor.setCurrent(newFrame);
            }
        }
    }
}
