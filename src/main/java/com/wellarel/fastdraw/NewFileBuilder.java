/*
 * The constructor alone replaces the current project with an empty one for the selected sport and
 * resets the play library tabs and view. For basketball it also opens a court editor. If that
 * editor returns a play, the play is added to the new project and its team, series and the play
 * itself are selected in the library.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;

import javax.swing.JFrame;

public class NewFileBuilder
{
  public NewFileBuilder( JFrame frame )
  {
    Sport selectedSport = SportModule.getCurrent().getSport();
    if( selectedSport == Sport.BASKETBALL )
      createNewBasketballFile(frame);
    else
      createNewFile( SportModule.getCurrent().getSport() );
  }

  private void createNewBasketballFile( JFrame frame )
  {
    Project project =  Project.createEmptyProjectForSport( Sport.BASKETBALL );
    Project.setCurrent( project );

    FastDrawGUI.currentPlayLibrary().setBuildingBlockTab(0);

    // When the court editor returns no play, the new empty project stays current with no play
    // added.
    Play play = new BasketballCourtEditor( frame ).getPlay();
    if( play == null )
      return;

    Project.getCurrent().addPlay(play);
    FastDrawGUI.currentPlayLibrary().selectTeam(play.getTeam());
    FastDrawGUI.currentPlayLibrary().selectSeries(play.getSeries());
    FastDrawGUI.currentPlayLibrary().updateView();
    FastDrawGUI.currentPlayLibrary().setSelectedPlay( play );
  }

  private void createNewFile( Sport sport )
  {
    Project project =  Project.createEmptyProjectForSport( sport );
    Project.setCurrent( project );

    FastDrawGUI.currentPlayLibrary().setBuildingBlockTab(0);
    FastDrawGUI.currentPlayLibrary().setCategoryTab(0);
    FastDrawGUI.currentPlayLibrary().updateView();
  }
}
