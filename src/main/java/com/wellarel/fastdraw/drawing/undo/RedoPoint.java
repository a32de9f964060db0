package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Play;

/**
 * The state of a play just before an undo, so the undo can be redone, together with the undone
 * point, which goes back on the undo stack when the redo is applied.
 */
public class RedoPoint {

	/** The whole play as it was before the undo. */
	private final RestorePoint redone;

	/**
	 * Only handed back through getUnDone; this class never applies it.
	 */
	private final RestorePoint unDone;

	/**
	 * Must be made before the undone point is applied, so the play is captured in its redo state.
	 */
	public RedoPoint(Play play, RestorePoint unDone) {
		this.redone = new GenericRestorePoint(play);
		this.unDone = unDone;
	}

	public RestorePoint getUnDone() {
		return unDone;
	}

	public boolean canApply(Play play) {
		return redone.canApply(play);
	}

	/**
	 * Puts the play back into the state it had before the undo.
	 */
	public void apply(boolean metadataAlso) {
		// Only the play is restored. Putting unDone back on the undo stack is left to the caller.
		redone.apply(metadataAlso);
	}
}
