/*
 * Adds a new frame right after the given one, gives it the court's copy() when the sport keeps a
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
public class InsertAfterFrameAction extends Action {

	Frame frame;

	public InsertAfterFrameAction(Frame frame) {
		this.frame = frame;
	}

	@Override
	protected void doAction() {
		FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(frame.getPlay());
		int index = frame.getPlay().indexOf(frame);
		// A frame at index 2 gives insert(3), so the new frame directly follows it.
		index += 1;
		Frame newFrame = frame.getPlay().insert(index);
		if (SportModule.getCurrent().isCourtPerFrame()) {
			newFrame.setCourt(frame.getCourt().copy());
		}
		FastDrawGUI.currentPlayEditor().update();
		// Looked up only after update() has run; a null result leaves the current editor as it
		// was.
		FrameEditor current = (FrameEditor) FastDrawGUI.currentPlayEditor().getFrameRenderer(newFrame);
		if (current != null) {
			FrameEditor.setCurrent(current);
		}
	}
}
