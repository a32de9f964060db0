/*
 * Adapts the table play library for FastView: it is built on a given play editor with the other
 * constructor arguments null, clears buildingBlock, and makes the category and building-block
 * setters do nothing, so those filters stay fixed.
 */
package com.wellarel.fastdraw.fastview;

import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playlibrary.TablePlayLibraryPanel;

public class FastViewLibraryPanel extends TablePlayLibraryPanel {

	public FastViewLibraryPanel(PlayEditor playEditor) {
		super(null, playEditor, null, false);
		buildingBlock = false;
		updateStructure();
	}

	@Override
	public boolean checkPlayInFilter(Play play) {
		// A play passes only when a project is current, the play is non-null, and getPlaysInFilter
		// contains it.
		return Project.getCurrent() != null && play != null && getPlaysInFilter().contains(play);
	}

	@Override
	public void setCategory(final LabelSet.Label category) {
	}

	@Override
	public void setBuildingBlock(boolean buildingBlock) {
	}

}
