package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

/**
 * Sets or clears the building-block flag on every play in the list and marks each play modified,
 * then rebuilds the play library view and selects the first play.
 */
public class ChangePlayBuildingBlockAction extends Action
{
    List<Play> plays;
    boolean isBuildingBlock;

    public ChangePlayBuildingBlockAction(List<Play> plays, boolean isBuildingBlock)
    {
        this.plays = plays;
        this.isBuildingBlock = isBuildingBlock;
    }

    @Override
    protected void doAction()
    {
        for (Play play : plays)
        {
            play.setBuildingBlock(isBuildingBlock);
            play.setModified();

        }

        FastDrawGUI.currentPlayLibrary().updateView();
        // The list must be non-empty here, since get(0) on an empty list throws
        // IndexOutOfBoundsException after the loop has run.
        FastDrawGUI.currentPlayLibrary().setSelectedPlay(plays.get(0));

    }

}
