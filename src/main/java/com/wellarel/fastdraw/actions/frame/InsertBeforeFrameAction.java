/*
 * Adds a new frame in front of the given one, gives it the court's copy() when the sport keeps a
 * court per frame, rebuilds the play editor and makes the new frame's editor current.
 */
package com.wellarel.fastdraw.actions.frame;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.sport.SportModule;

/**
 * insert operation
 */
public class InsertBeforeFrameAction extends Action {

	Frame frame;

	public InsertBeforeFrameAction(Frame frame) {
		this.frame = frame;
	}

	@Override
	protected void doAction() {
		FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(frame.getPlay());
		int index = frame.getPlay().indexOf(frame);
		// Uses the frame's own index unchanged, unlike the after-action, which adds one; a frame
		// at index 0 gives insert(0).
		Frame newFrame = frame.getPlay().insert(index);
		if (SportModule.getCurrent().isCourtPerFrame()) {
			// The new frame gets the result of copy(), not the source frame's own court reference.
			newFrame.setCourt(frame.getCourt().copy());
		}
		FastDrawGUI.currentPlayEditor().update();
		FrameEditor current = (FrameEditor) FastDrawGUI.currentPlayEditor().getFrameRenderer(newFrame);
		if (current != null) {
			FrameEditor.setCurrent(current);
		}
	}
}
