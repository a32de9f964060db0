/*
 * Sets one category label on every play in the list and marks each play modified, then rebuilds
 * the play library view and selects the first play of the list.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangeCategoryAction extends Action
{
    List<Play> plays;
    LabelSet.Label category;

    public ChangeCategoryAction(List<Play> plays, LabelSet.Label category)
    {
        this.plays = plays;
        this.category = category;
    }

    @Override
    protected void doAction()
    {
        for (Play play : plays)
        {
            play.setCategory(category);
            play.setModified();
        }

        FastDrawGUI.currentPlayLibrary().updateView();
        // The list must not be empty, because get(0) on an empty list throws
        // IndexOutOfBoundsException after the view update has run.
        FastDrawGUI.currentPlayLibrary().setSelectedPlay(plays.get(0));
    }

}
