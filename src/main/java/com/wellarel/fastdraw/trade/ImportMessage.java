package com.wellarel.fastdraw.trade;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Adds the contents of a received FastTrade (a project holding the traded playbook and its
 * plays) to the current project's library.
 */
public class ImportMessage
	{
	/**
	 * Copies each traded playbook and every traded play into the current project. A playbook or
	 * play the library already holds (same UUID) is kept as it is rather than duplicated; team,
	 * series and category labels are mapped onto the current project's. A trade for another sport
	 * is refused with a message.
	 *
	 * @return true if the trade was added, false if it was refused
	 */
	public static boolean doImport(JFrame frame, Project trade)
		{
		Project library = Project.getCurrent();

		// Checked before anything is copied, so a refused trade leaves the library unchanged.
		if(library.getSport() != trade.getSport())
			{
			JOptionPane.showMessageDialog(frame,
										  "<html>This FastTrade is for " + trade.getSport() + " and cannot be added to a " + library.getSport() + " library.",
										  "Add to Library", JOptionPane.ERROR_MESSAGE);
			return false;
			}

		// shared across playbooks, so a play or style used by several is copied once
		Map<Play, Play> seenPlays = new HashMap<Play, Play>();
		Map<String, String> seenStyles = new HashMap<String, String>();

		for(Playbook playbook : trade.getPlaybooks())
			{
			// A playbook already held is kept as it is; the traded one, and its plays, are not
			// merged into it.
			if(library.getPlaybookByUUID(playbook.getUUID()) == null)
				{
				library.addPlaybook(Playbook.copy(playbook, trade, library, false, seenPlays, seenStyles));
				}
			}

		// plays outside any playbook
		for(Play play : trade.getPlays())
			{
			if(library.getPlayByUUID(play.getUUID()) == null)
				{
				library.addPlay(new Play(play, library));
				}
			}

		// Set even when everything already existed.
		library.setDirty(true);

		// Both library views are refreshed to show what was added.
		FastDrawGUI.currentPlayLibrary().updateStructure();
		FastDrawGUI.currentPlaybookLibrary().rebuild();
		return true;
		}
	}
