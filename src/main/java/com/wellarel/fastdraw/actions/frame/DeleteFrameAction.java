/*
 * Removes a frame from its play by index after registering the whole play with the restore
 * manager, then rebuilds and repaints the play editor.
 */
package com.wellarel.fastdraw.actions.frame;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;

/**
 * delete operation
 */
public class DeleteFrameAction extends Action {

	Frame frame;

	public DeleteFrameAction(Frame frame) {
		this.frame = frame;
	}

	@Override
	protected void doAction() {
		// The play is registered before delete runs, while it still contains the frame.
		FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(frame.getPlay());
		int index = frame.getPlay().indexOf(frame);
		frame.getPlay().delete(index);
		FastDrawGUI.currentPlayEditor().update();
		try {
			// Points the current editor back at its own frame after the rebuild; with no current
			// editor, getCurrent() is null and the exception is ignored.
			FrameEditor.setCurrent(FrameEditor.getCurrent().getFrame());
		} catch (NullPointerException e) {
			// ignore
		}
		FastDrawGUI.currentPlayEditor().repaint();
	}
}
