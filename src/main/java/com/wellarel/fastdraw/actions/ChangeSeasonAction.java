/*
 * Writes one season number into every play in the list and marks each play modified; the play
 * library is then only repainted, not rebuilt with updateView.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangeSeasonAction extends Action
{
    List<Play> plays;
    int season;

    public ChangeSeasonAction(List<Play> plays, int season)
    {
        this.plays = plays;
        this.season = season;
    }

    @Override
    protected void doAction()
    {
        for (Play play : plays)
        {
            play.setSeason(season);
            play.setModified();
        }

        FastDrawGUI.currentPlayLibrary().repaint();
    }
}
