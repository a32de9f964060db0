package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.Project;

/**
 * Stands in a playbook for the play with the given UUID while a project file is read, since a
 * playbook may come before its plays; Project.resolvePlayRefs swaps it for the real play.
 */
public class PlayRef extends Play {

	public PlayRef(Project project, String uuid) {
		// No frames are made: a reference only carries the UUID of the play it stands for.
		super(project, false);
		// The UUID is all it holds; the real play is found by it.
		this.uuid = uuid;
	}
}
