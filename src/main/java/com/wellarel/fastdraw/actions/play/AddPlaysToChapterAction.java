/*
 * Puts a list of plays into the first section of a playbook chapter, creating that section when
 * the chapter has none, then marks the current playbook modified and refreshes its editor.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.util.List;

public class AddPlaysToChapterAction extends Action {

	List<Play> plays;
	PlaybookChapter chapter;

	public AddPlaysToChapterAction(List<Play> plays, PlaybookChapter chapter) {
		this.plays = plays;
		this.chapter = chapter;
	}

	protected void doAction() {
		// A section is created only when there is something to add, so an empty list leaves an
		// empty chapter empty; sections after index 0 never receive plays.
		if(chapter.size() == 0 && plays.size() > 0) {
			chapter.add(new PlaybookSection(chapter));
		}
		for(Play play : plays) {
			chapter.get(0).add(play);
		}
		FastDrawGUI.currentPlaybookEditor().getCurrentPlaybook().setModified();
		FastDrawGUI.currentPlaybookEditor().update();
	}
}
