/*
 * Builds a new playbook from the plays the library currently offers and adds it to the current
 * project. The play list comes from the library's filter, and a null list ends the action with
 * nothing created. One chapter, named after the selected team, holds one section with every listed
 * play. The playbook is then stored in the project, the playbook library is rebuilt so it appears,
 * and it is selected and previewed.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.util.Date;
import java.util.List;

public class FastPrintAction extends Action {

	@Override
	protected void doAction() {
		List<Play> playList = FastDrawGUI.currentPlayLibrary().getOperableFilterPlayList("Create playbook with all plays shown in library");

		if (playList == null) {
			return;
		}

		Playbook playbook = new Playbook(Project.getCurrent());
		// The title counts the plays: 3 plays gives "FastPrint (3 plays) " followed by the current
		// date, while 1 play drops the "s".
		playbook.setTitle("FastPrint ("
				+ playList.size()
				+ " play"
				+ (playList.size() > 1 ? "s" : "")
				+ ") "
				+ new Date());
		playbook.setSeason(SeasonComboBox.getCurrentSeason());

		// The chapter title is the selected team's text, or an empty string when no team is
		// selected.
		PlaybookChapter chapter = new PlaybookChapter(FastDrawGUI.currentPlayLibrary().getSelectedTeam() == null ? "" : FastDrawGUI
				.currentPlayLibrary().getSelectedTeam().getText(), playbook);

		PlaybookSection section = new PlaybookSection(chapter);
		chapter.add(section);

		for (Play play : playList) {
			section.add(play);
		}

		playbook.add(chapter);
		playbook.setPath("FastPrint");
		playbook.setModified();

		// Add playbook to project
		Project.getCurrent().addPlaybook(playbook);

		// Rebuild before select so the new playbook is already listed when selection looks for it.
		FastDrawGUI.currentPlaybookLibrary().rebuild();
		FastDrawGUI.currentPlaybookLibrary().select(playbook);
		FastDrawGUI.getUI().showPreview(false);
	}
}
