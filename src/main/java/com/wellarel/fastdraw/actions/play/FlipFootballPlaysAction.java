package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.football.court.FootballField;

import java.util.List;

/**
 * An action that flips football plays
 */
public class FlipFootballPlaysAction extends Action {
	List<Play> plays;

	/**
	 * Chooses which flip runs per frame: no unit means a full vertical flip plus horizontal
	 * mirror, otherwise a horizontal flip based on that unit.
	 */
	Position.Unit unit; // this is the unit off which we flip the frame, if it's
						// null (the default) then we flip the whole frame

	public FlipFootballPlaysAction(List<Play> plays) {
		this(plays, null);
	}

	public FlipFootballPlaysAction(List<Play> plays, Position.Unit unit) {
		this.plays = plays;
		this.unit = unit;
	}

	@Override
	protected void doAction() {
		FrameEditor fe = FrameEditor.getCurrent();

		// Do a sanity check
		if (fe == null) {
			// Without a current frame editor nothing is flipped, and the plays are not marked
			// modified.
			return;
		}

		// Deselect any stencils that are selected
		fe.setSelectedStencil(null);

		// Flip every frame of each play
		for (Play play : plays) {
			for (Frame frame : play) {
				if (unit == null) {
					FootballField.flipVertical(frame);
					FootballField.mirrorHorizontal(frame);
				} else { // the unit we want to base our movement off of
					FootballField.flipHorizontal(frame, unit);
				}
			}

			// Marks the play modified once, after all its frames are flipped.
			play.setModified();
		}

		FastDrawGUI.currentPlayLibrary().repaint();
		FastDrawGUI.currentPlayEditor().repaint();
	}
}
