package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;

/**
 * A single point in a Play that can be restored to be set as a point in a 
 * back/redo stack. 
 */
abstract class RestorePoint {
	
	// Play this restore point comes from
	Play play;
	// Frame number of play this restore point comes from
	int frame;

	// constructor helper for defaulting to first frame
	RestorePoint(Play play) {
		this.play = play;
		// Frame index 0 is used when the point covers a whole play.
		this.frame = 0;
	}

	// constructor helper for setting frame
	protected RestorePoint(Frame frame) {
		this(frame.getPlay());
		// The frame is stored as an index, so getFrame finds whatever frame object sits at that
		// position after restores replace it.
		this.frame = play.indexOf(frame);
		assert this.frame != -1;
	}

	/**
	 * @return Frame object that is fully formed. This may be a copy or the
	 * actual frame.
	 */
	public Frame getFrame() {
		return play.get(frame);
	}
	
	/**
	 * @return Play that can be fully reproduced by this memento
	 */
	public Play getPlay() {
		return play;
	}

	/**
	 * Restore setting to the selection when this restore point was created.
	 * Subclasses implement {@link #restoreSelectionImpl(boolean)}. This will
	 * update the selection to match the restoration frame.
	 */
	public final void restoreSelection(boolean redo) {
		// The editor is switched to the point's frame first so that the selection is set on the
		// frame that was changed.
		if (FrameEditor.getCurrent().getFrame() != getFrame()) {
			FrameEditor.setCurrent(getFrame());
		}
		restoreSelectionImpl(redo);
	}

	/**
	 * Method that actually does work for {@link #restoreSelection(boolean)}. The
	 * frame will have already been updated when this is called.
	 */
	protected abstract void restoreSelectionImpl(boolean undo);

	/**
	 * @return true if this point points to the current play
	 */
	public boolean canApply(Play play) {
		// Matching uses object identity, so an equal copy of the play does not count.
		return play != null && this.play == play;
	}
	
	/**
	 * @return true if this point is for this play and frame
	 */
	public boolean canApply(Frame frame) {
		// The frame has to be the one at the stored index right now, not just a frame from the
		// same play.
		return frame != null && play == frame.getPlay() && frame == getFrame();
	}
	
	/**
	 * Apply the changes made to this restore point to the referenced play. Note:
	 * after an apply the objects contained in the restore point may or may not be the
	 * current objects in the application.
	 */
	public abstract void apply(boolean metadataAlso);
}
