/*
 * Assigns one series label to every play in the given list and marks each play modified; the play
 * library is afterwards only repainted, without calling updateView.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangeSeriesAction extends Action
{
    List<Play> plays;
    LabelSet.Label series;

    public ChangeSeriesAction(List<Play> plays, LabelSet.Label series)
    {
        this.plays = plays;
        this.series = series;
    }

    @Override
    protected void doAction()
    {
        for (Play play : plays)
        {
            play.setSeries(series);
            play.setModified();
        }

        FastDrawGUI.currentPlayLibrary().repaint();
    }

}
