/*
 * Empties one frame in place, keeping its slot in the play, then drops the selection in that
 * frame's editor and repaints it.
 */
package com.wellarel.fastdraw.actions.frame;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;

public class ClearFrameAction extends Action {

	Frame frame;

	public ClearFrameAction(Frame frame) {
		this.frame = frame;
	}

	@Override
	protected void doAction() {
		// Called before the clear, while the frame still holds its contents.
		FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
		int index = frame.getPlay().indexOf(frame);
		frame.getPlay().clear(index);
		// If any call in this chain yields null, for example when no editor shows this frame, the
		// exception is swallowed and the clear stays done.
		try {
			FastDrawGUI.currentPlayEditor().getFrameEditor(frame).setSelectedStencil(null);
			FastDrawGUI.currentPlayEditor().getFrameEditor(frame).repaint();
		} catch (NullPointerException e) {
			// ignore
		}
	}
}
