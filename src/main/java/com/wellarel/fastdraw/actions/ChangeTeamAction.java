/*
 * Assigns one team label to every play in the list and marks each play modified, then repaints the
 * play library instead of rebuilding its view.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangeTeamAction extends Action
{
    List<Play> plays;
    LabelSet.Label team;

    public ChangeTeamAction(List<Play> plays, LabelSet.Label team)
    {
        this.plays = plays;
        this.team = team;
    }

    @Override
    protected void doAction()
    {
        for (Play play : plays)
        {
            play.setTeam(team);
            play.setModified();
        }

        FastDrawGUI.currentPlayLibrary().repaint();
    }
}
