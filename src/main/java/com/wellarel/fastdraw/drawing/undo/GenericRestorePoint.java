package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;

/**
 * RestorePoint that stores the data and the metadata of a Play separately.
 */
class GenericRestorePoint extends RestorePoint {

	/**
	 * The whole play is serialized now so a later apply can rebuild it even after it has been
	 * edited in place.
	 */
	byte[] playData;
	byte[] playMetadata;

	public GenericRestorePoint(Play play) {
		super(play);
		playData = play.getBytes(play.getProject());
		
		// grab the play's metadata, if it has any
		playMetadata =
			play.checkPlayData() != null ? play.checkPlayData().toBytes() : null;
	}
	
	public GenericRestorePoint(Frame frame) {
		this(frame.getPlay());
		this.frame = play.indexOf(frame);
	}

	@Override
	public void apply(boolean restoreMetadata) {
		// copy in whole new state from saved copy
		Play.copy(Play.read(playData, play.getProject()), play);
		
		// Metadata is only replaced when the caller asks for it; frame restores and undo steps
		// pass false and keep the current metadata.
		if (playMetadata != null && restoreMetadata) {
			// read metadata from bytes
			DataTree root = DataTree.read(playMetadata);
			// The stored tree is keyed by play UUID, so the metadata is looked up under this
			// play's id.
			DataTree data = root.getDataTree(play.getUUID());
			play.replacePlayData(data);
		}
		
		play.setModified();
	}

	@Override
	protected void restoreSelectionImpl(boolean redo) {
		//  stencils could be in a different location in the frame so have to clear selection
		FrameEditor.getCurrent().setSelectedStencil(null);		
	}

}
