/*
 * Drops the selection in the current frame editor, runs FootballField.clearUnit with the stored
 * unit on each frame of each play, marks each play modified and repaints the play library and
 * editor.
 */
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
 * Clears a football unit from every frame of the given plays.
 */
public class ClearFootballPlaysAction extends Action {

	List<Play> plays;
	Position.Unit unit;


	public ClearFootballPlaysAction(List<Play> plays) {
		// Leaves the unit null; it is passed to clearUnit as is.
		this(plays, null);
	}

	public ClearFootballPlaysAction(List<Play> plays, Position.Unit unit) {
		this.plays = plays;
		this.unit = unit;
	}

	protected void doAction() {
		FrameEditor frameEditor = FrameEditor.getCurrent();
		// Without a current frame editor nothing is cleared at all, even though the loop below
		// never uses the editor.
		if(frameEditor == null) {
			return;
		}
		// The selection is dropped first, so the editor holds no selected stencil while stencils
		// are being cleared.
		frameEditor.setSelectedStencil(null);
		for (Play play : plays) {
			for (Frame frame : play) {
				FootballField.clearUnit(frame, unit);
			}
			// Marked once per play, after all of its frames.
			play.setModified();
		}
		FastDrawGUI.currentPlayLibrary().repaint();
		FastDrawGUI.currentPlayEditor().repaint();
	}
}
