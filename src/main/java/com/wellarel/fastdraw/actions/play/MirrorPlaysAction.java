/*
 * Mirrors every stencil in every frame of the given plays, either left-right around the horizontal
 * center of the frame's sub-court or top-bottom around its vertical center. It then marks each
 * play modified and repaints the library and editor. Nothing happens when there is no current
 * frame editor.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;

/**
 * An action that mirrors plays left-to-right or top-to-bottom
 */
public class MirrorPlaysAction extends Action {
	List<Play> plays;

	boolean leftRight;

	/**
	 * Defaults to a left-right mirror.
	 */
	public MirrorPlaysAction(List<Play> plays) {
		this(plays, true);
	}

	public MirrorPlaysAction(List<Play> plays, boolean leftRight) {
		this.plays = plays;
		this.leftRight = leftRight;
	}

	@Override
	protected void doAction() {
		FrameEditor fe = FrameEditor.getCurrent();

		// Do a sanity check
		if (fe == null) {
			return;
		}

		// Deselect any stencils that are selected
		fe.setSelectedStencil(null);

		// Mirror all stencils in each play
		for (Play play : plays) {
			for (Frame frame : play) {
				for (Stencil stencil : frame) {
					if (leftRight) {
						// The axis comes from each frame's own court, together with that court's
						// orientation.
						stencil.mirrorLeftRight(frame.getCourt().getSubCourtRectangle().getCenterX(), frame.getCourt()
								.getOrientation());
					} else {
						stencil.mirrorTopBottom(frame.getCourt().getSubCourtRectangle().getCenterY(), frame.getCourt()
								.getOrientation());
					}
				}
			}

			play.setModified();
		}

		FastDrawGUI.currentPlayLibrary().repaint();
		FastDrawGUI.currentPlayEditor().repaint();
	}
}
