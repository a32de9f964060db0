package com.wellarel.fastdraw.playlibrary;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.ui.JScrollMenu;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.BulkEditFieldAction;
import com.wellarel.fastdraw.actions.ChangeCategoryAction;
import com.wellarel.fastdraw.actions.ChangePlayBuildingBlockAction;
import com.wellarel.fastdraw.actions.ChangeSeasonAction;
import com.wellarel.fastdraw.actions.ChangeSeriesAction;
import com.wellarel.fastdraw.actions.ChangeTeamAction;
import com.wellarel.fastdraw.actions.FastPrintAction;
import com.wellarel.fastdraw.actions.play.AddPlaysToChapterAction;
import com.wellarel.fastdraw.actions.play.ClearFootballPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAdvancedAction;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.actions.play.FlipFootballPlaysAction;
import com.wellarel.fastdraw.actions.play.MirrorPlaysAction;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.SendTrade;
import com.wellarel.fastdraw.util.ValueAction;
import com.google.inject.internal.Nullable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The Play Library Browser
 */
public abstract class PlayLibraryView extends JPanel
{
	protected LabelSet.Label category;
	protected boolean buildingBlock;
	private String globalFilter = null;
	private Matcher filterMatcher = null;
	private PlayLibraryPanel parent;
	
	protected PlayLibraryView(@Nullable PlayLibraryPanel parent)
	{
		this.parent = parent;
	}
	

	public boolean isBuildingBlock()
	{
		return buildingBlock;
	}
	
	public void setBuildingBlock(boolean b)
	{
		buildingBlock = b;
		updateView();
		showFirstVisiblePlay();
	}
	
	
	public LabelSet.Label getCategory()
	{
		return category;
	}
	
	
	public void setCategory(LabelSet.Label category)
	{
		this.category = category;
		updateView();
		showFirstVisiblePlay();
	}

	
	/**
	 * The current play is cleared before reselecting so that the editor does not keep showing a
	 * play from the previous tab or category.
	 */
	private void showFirstVisiblePlay()
	{
		FastDrawGUI.currentPlayEditor().setCurrentPlay(null);
		selectFirstVisiblePlay();
		FastDrawGUI.currentPlayEditor().repaint();				// Force the play editor to redraw
	}

	
	/**
	 * @return the currently selected play, or null if none is selected
	 */
	abstract public Play getSelectedPlay();
	
	
	/**
	 * Sets the currently selected/highlighted play.  If the play is not visible currently with the applied filter then 
	 * the filter is updated to display the play and show it selected.  User is warned if this would happen. 
	 * @param play the play to select
	 */
	public final void setSelectedPlay(Play play)
	{
		// The selection is skipped when the user declines to change the filter to show the play.
		if (checkPlayInFilter(play))
			doSetSelectedPlay(play);
	}


	/**
	 * Sets the currently selected/highlighted play.
	 * @param play the play to select
	 */
	protected abstract void doSetSelectedPlay(Play play);

	
	/**
	 * Selects the first visible (and not hidden) play from the play library.
	 */
	abstract public void selectFirstVisiblePlay();
	
	/**
	 * @return the list of plays that are checked.  Plays that are currently filtered in the view may or may not be included
	 * in the result depending on whether they are checked (not once they are filtered out). 
	 */
	public final List<Play> getCheckedPlays()
	{
		return Project.getCurrent().getCheckedPlays();
	}

	
	public final int getCheckedPlayCount()
	{
		return Project.getCurrent().getCheckedPlayCount();
	}

	
	/**
	 * @return true if any plays are checked
	 */
	public final boolean arePlaysChecked()
	{
		return Project.getCurrent().arePlaysChecked();
	}
	
	
	/**
	 * @return the plays currently visible in the view. Does not include hidden plays (if they have that option). 
	 *         Can be used to determine which plays are currently displayed.
	 */
	abstract public List<Play> getPlaysInFilter();
	
	
	/**
	 * @return count of plays that are in the filter and displayed
	 */
	abstract public int getPlaysInFilterCount();
	
	
	/**
	 * Checks all plays that are currently in the filter.  Does <b>not</b> check plays filtered out.
	 */
	abstract public void checkAllInFilter();
	
	
	/**
	 * Unchecks all plays that are currently in the filter.  Does <b>not</b> uncheck plays filtered out.
	 */
	abstract public void uncheckAllInFilter();
	
	
	/**
	 * @param play the play to test
	 * @return true if the specified play is in the current tab (Building Block/Category)
	 * For example, if the play is a building block and the library is displaying plays, then this LibraryView
	 * would return false.
	 */
	public boolean isPlayInTab(Play play)
	{
		// This test only applies when the sport uses building blocks, so otherwise building-block
		// and regular plays share the tab.
		if(SportModule.getCurrent().isBuildingBlocksUsed() && (play.isBuildingBlock() != buildingBlock))	// Is this play building block and we aren't in building block tab?
			return false;
		// Categories are compared by reference, so the play must hold the same Label instance as
		// the tab.
		if(SportModule.getCurrent().isCategoryUsed() && (play.getCategory() != category))	// Is this play category  and we aren't in that category tab?
			return false;

		return true;
	}
	
	
	/**
	 * @param play the play to test
	 * @return true if the play matches the global filter (does not do the column filters)
	 */
	public boolean isPlayInGlobalFilter(Play play)
	{
		if(filterMatcher != null)
		{
			return play.matches(filterMatcher);
		}
		return true;
	}


	/**
	 * @param play the play to test
	 * @return true if the play satisfies the column filters.  Does not do the isPlayInFilter and isPlayInGlobalFilter tests
	 */
	abstract public boolean isPlayInColumnFilter(Play play);


	/**
	 * Sets the filters so that this play would pass through it and be displayed
	 * @param play
	 */
	abstract protected void setFilterToPlay(Play play);
	
	
	
	/**
	 * Checks if the specified play is currently visible in the view.  If the play is not visible currently with the applied
	 * filter then the filter is updated to display the play and show it selected.  Warns the user if this occurs. 
	 * @param play the play to check
	 * @return true if the play is currently visible (or it was made visible and user says to proceed)
	 */
	public boolean checkPlayInFilter(Play play)
	{
		// The filter is only adjusted when a project is open and the play is non-null and not
		// already shown. Every other case reports the play as visible.
		if(Project.getCurrent() != null && play != null && !getPlaysInFilter().contains(play))
		{
			if(JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
											 "The new play is not in the current filter.  Would you like to update the filter to view the play?", 
					"Select Play", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return false;
			else
			{
				if (SportModule.getCurrent().isBuildingBlocksUsed())
				{
					// Tab index 1 is the building-block tab and 0 is the plays tab. The parent
					// panel is optional, so a view without one only updates its own filters.
					if (isBuildingBlock() != play.isBuildingBlock() && parent != null)
						parent.setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
				}
				if (SportModule.getCurrent().isCategoryUsed())
				{
					// getCategory() is dereferenced here, so category must be non-null whenever
					// categories are used.
					if (!getCategory().equals(play.getCategory()) && parent != null)
						parent.setCategory(play.getCategory());
				}
				// This runs after the tab and category switch so that the remaining filters are
				// set against the new tab. updateView then applies them.
				setFilterToPlay(play);
				updateView();
			}
		}
		
		return true;
	}

	
	/**
	 * @return description of the filters applied to the play library
	 */
	abstract public String getFilterDescription();
	
	
	/**
	 * @return list of all the plays in the current playbook regardless of the current filter
	 */
	public final List<Play> getAllPlays()
	{
		return Project.getCurrent().getPlays();
	}
	
	
	/**
	 * @return count of all the plays in the current playbook regardless of the current filter
	 */
	public final int getAllPlaysCount()
	{
		return Project.getCurrent().getPlays().size();
	}
	
	
	/**
	 * Checks all plays regardless of filter
	 */
	public final void checkAll()
	{
		Project.getCurrent().setAllPlaysChecked(true);
		repaint(); 
	}

	
	/**
	 * Unchecks all plays regardless of filter
	 */
	public final void uncheckAll()
	{
		Project.getCurrent().setAllPlaysChecked(false);
		repaint(); 
	}
	

	/**
	 * @param opName the name of the operation to add to description in message box
	 * @return the current list of play operable by the operation.  Shows a dialog if there are checked plays allowing the
	 *         user to work on the selected play or all checked plays.  If the user chooses All Checked Plays then all the 
	 *         checked plays are unchecked too.  Returns an empty list if user cancels. 
	 */
	public final List<Play> getOperablePlayList(String opName)
	{
		return getOperablePlayList(opName, null);
	}

	
	/**
	 * @param opName the name of the operation to add to description in message box
	 * @param extraComponent optional extra component added to the dialog
	 * @return the current list of play operable by the operation.  Shows a dialog if there are checked plays allowing the
	 *         user to work on the selected play or all checked plays.  If the user chooses All Checked Plays then all the 
	 *         checked plays are unchecked too.  Returns an empty list if user cancels. 
	 */
	public final List<Play> getOperablePlayList(String opName, JComponent extraComponent)
	{
		Play selPlay = getSelectedPlay();
		
		if(selPlay == null)
			return new ArrayList<Play>();
		
		// Once any play is checked, the checked plays replace the selected play entirely. The
		// selected play is used alone only when nothing is checked.
		final List<Play> checkedPlays = getCheckedPlays();
		
		if(checkedPlays.size() > 0)
		{
			// The dialog's return value is ignored; the result comes from side effects on
			// checkedPlays instead. "All Checked Plays" unchecks every play in the project but
			// leaves this list intact. "Cancel" empties the list, so the caller gets an empty list
			// and does nothing. The returned list is the one from getCheckedPlays, so callers
			// receive that same instance.
			JOptionLinkPane.showOptionDialog(FastDrawGUI.getUI().getFrame(), "<html><b>Do this operation for all checked plays? (" + checkedPlays.size() + " play" + 
											(checkedPlays.size() == 1 ? "" : "s") + ")", opName, null, extraComponent, 
											new AbstractAction("All Checked Plays") {
														@Override
														public void actionPerformed(ActionEvent e) {
															uncheckAll();
														}},
											new AbstractAction("Cancel") {
														@Override
														public void actionPerformed(ActionEvent e) {
															checkedPlays.clear();
														}});
			// From code above the checkedPlays are either uncheckAll or cancelled via checkedPlays.clear()
			return checkedPlays;
		}
		else 
		{
			// Arrays.asList returns a fixed-size list, so callers must not add to or remove from
			// it.
			return Arrays.asList(selPlay);
		}
	}
	
	
	/**
	 * @param opName the name of the operation to add to title in message box
	 * @return the current list of plays operable by the operation.  Shows a dialog if there are checked plays allowing the
	 *         user to work on all filter plays or just the checked plays.  Returns an empty list if user cancels. 
	 */
	public final List<Play> getOperableFilterPlayList(String opName)
	{
		int ret, checkCount = getCheckedPlayCount();
		
		// This also holds when nothing is checked and the filter shows zero plays (0 == 0). In
		// that case an empty checked list is returned without prompting.
		if(checkCount == getPlaysInFilterCount())		// Have all plays in filter been checked?
		{
			List<Play> checked = getCheckedPlays();
			uncheckAll();
			return checked;
		}
		else if(checkCount > 0)				// Some plays are checked
		{
			String btns[] = {"All Shown Plays", "Only Checked Plays", "Cancel"};
			
			ret = JOptionPane.showOptionDialog(FastDrawGUI.getUI().getFrame(), "Do this for all (" + getPlaysInFilterCount() +
								  ") plays shown in the current library view or only checked plays (" + checkCount + ")?", 
								  opName, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, btns, btns[1]);
			switch (ret)
			{
				// Unlike the checked-plays branches, choosing shown plays leaves the check marks
				// in place.
				case 0: // All Shown Plays
						return getPlaysInFilter();
					
				case 1: // Only Checked Plays
						List<Play> checked = getCheckedPlays();
						uncheckAll();
						return checked;
				// The -1 from closing the dialog also lands here and is treated as cancel.
				default:
						return new ArrayList<Play>();				
			}
		}
		else		// None are checked, so just use plays in filter
		{
			return getPlaysInFilter();
		}
	}
	
	
	/** Call to set/update the structure of the view.  For example updating rows and columns used for the grid view.  Uses current info in the project */
	abstract public void updateStructure();
	
	
	/** Call to update/refresh the view's display */
	abstract public void updateView();
	
	
	/**
	 * @return true if the sort is determined by the project's playbook order only (not the user's display order).
	 */
	abstract public boolean isSortDeterminedByProject();
	

	/** This is called to ensure the series filter is rebuilt. */
	abstract public void updateSeriesFilter();


	/** This is called to ensure the team filter is rebuilt. */
	abstract public void updateTeamFilter();

	
	/**
	 * Sets the season to be selected in the Season filter dropdown
	 * @param year the season
	 */
	abstract public void selectSeason(int year);


	/**
	 * Sets the team to be selected in the Team filter dropdown
	 * @param team the team to select
	 */
	abstract public void selectTeam(LabelSet.Label team);


	/**
	 * Sets the series to be selected in the Series filter dropdown
	 * @param series the series to select
	 */
	abstract public void selectSeries(LabelSet.Label series);


	/**
	 * @return the filter season
	 */
	abstract public int getSelectedSeason();

	/**
	 * @return the filter team or null for No Filter (All Teams)
	 */
	abstract public LabelSet.Label getSelectedTeam();

	
	/**
	 * @return the filter series or null for No Filter (All Series)
	 */
	abstract public LabelSet.Label getSelectedSeries();
	

	/**
	 * @return the current team being looked at (the team filter or the team of the currently showing play)
	 */
	public final LabelSet.Label getOperableTeam()
	{
		LabelSet.Label team = getSelectedTeam();
		
		if(team != null)
			return team;
		else
			try {
				return FastDrawGUI.currentPlayEditor().getCurrentPlay().getTeam();
			} catch(NullPointerException ex) {
				try {
					// If the team set is empty, get(0) throws, and a team named "Unknown" is added
					// to the project as a side effect.
					return Project.getCurrent().getTeamSet().get(0);
				} catch(Exception e) {
					return Project.getCurrent().getTeamSet().add("Unknown");
				}		// If no teams and null
			}
	}
	
	
	/**
	 * @return the current series being looked at (the series filter or the series of the currently showing play)
	 */
	public final LabelSet.Label getOperableSeries()
	{
		LabelSet.Label series = getSelectedSeries();
		
		if(series != null)
			return series;
		else
			try {
				return FastDrawGUI.currentPlayEditor().getCurrentPlay().getSeries();
			} catch(NullPointerException ex) { 
				try {
					// If the series set is empty, get(0) throws, and a series named "Unknown" is
					// added to the project as a side effect.
					return Project.getCurrent().getSeriesSet().get(0);
				} catch(Exception e) {
					return Project.getCurrent().getSeriesSet().add("Unknown");
				}				// If no series and null
			}
	}
	

	/**
	 * Sets the global search filter string
	 * @param str the new search string
	 */
	abstract public void setGlobalSearchString(String str);
	
	
	/**
	 * Show the context-sensitive popup menu for the play library -- plays, filter, etc.
	 * @param invoker the invoker of the popup menu
	 * @param x the x coordinate to popup the menu
	 * @param y the y coordinate to popup the menu
	 */
	public final void showPopup(Component invoker, int x, int y)
	{
		// The menu is not shown for view-only licenses or when no play is selected.
		if(License.getInstance().isReadonly())		// Don't show the menu if view only
			return;
		
		final Play selPlay = getSelectedPlay();
		
		if(selPlay == null)		// Don't show menu if no play
			return;
		
		JPopupMenu mnuc = new JPopupMenu();
		
		// Whether plays are checked is captured when the menu is built. The action still
		// re-queries through getOperablePlayList at the time it runs.
		final boolean playsChecked = arePlaysChecked();
		final String plural = playsChecked ? "s" : "";
		
		mnuc.add(new AbstractAction("Delete Play" + plural)
					{
						public void actionPerformed(ActionEvent actionEvent) 
						{
							// The second argument is true only when no plays were checked as the
							// menu opened.
							new DeletePlaysAction(getOperablePlayList("Delete Plays"), !playsChecked).exec();
						}
					});
		
		JMenu mnu = new JMenu("Mirror/Flip Play" + plural);
		if(Project.getCurrent().getSport() == Sport.FOOTBALL)
		{
			mnu.add(new AbstractAction("Flip Offense")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								new FlipFootballPlaysAction(getOperablePlayList("Flip Offense?"), Position.Unit.Offense).exec();					
							}
						});
			mnu.add(new AbstractAction("Flip Defense")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								new FlipFootballPlaysAction(getOperablePlayList("Flip Defense?"), Position.Unit.Defense).exec();
							}
						});
			mnu.add(new AbstractAction("Flip Vertical")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								new FlipFootballPlaysAction(getOperablePlayList("Flip Vertical?")).exec();
							}
						});
			mnu.addSeparator();
			mnu.add(new AbstractAction("Clear Offense")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								new ClearFootballPlaysAction(getOperablePlayList("Clear Offense?"), Position.Unit.Offense).exec();					
							}
						});
			mnu.add(new AbstractAction("Clear Defense")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								new ClearFootballPlaysAction(getOperablePlayList("Clear Defense?"), Position.Unit.Defense).exec();					
							}
						});
			mnu.add(new AbstractAction("Clear Special Teams")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								new ClearFootballPlaysAction(getOperablePlayList("Clear Special Teams?"), Position.Unit.Special_Teams).exec();					
							}
						});
		}
		else
		{
			mnu.add(new AbstractAction("Left-Right")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								new MirrorPlaysAction(getOperablePlayList("Mirror Plays Left-Right?"), true).exec();
							}
						});
			mnu.add(new AbstractAction("Top-Bottom")
					{
						public void actionPerformed(ActionEvent actionEvent) 
						{
							new MirrorPlaysAction(getOperablePlayList("Mirror Plays Top-Bottom?"), false).exec();
						}
				});
		}
		mnuc.add(mnu);
		
		if(playsChecked)
		{
			JMenu teamMnu2 = new JScrollMenu("Copy Plays To");
			
			teamMnu2.add(new ValueAction("Advanced Copy..."){
												@Override
												public void actionPerformed(ActionEvent actionEvent) 
												{
													new CopyPlaysAdvancedAction(getOperablePlayList("Copy Plays?"), false).exec();
												}});
			teamMnu2.addSeparator();
			
			for(final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels())		// Build a menu of all teams
				teamMnu2.add(new AbstractAction(team.toString()){
							 										public void actionPerformed(ActionEvent actionEvent) 
							 										{
																		JCheckBox mirrorBox = new JCheckBox("Mirror plays side-to-side", false);
																		mirrorBox.setVisible(true);
								 										// The checkbox is placed in the confirmation dialog.
								 										// Its state is read only after getOperablePlayList
								 										// returns, so the user's choice in the dialog is
								 										// used.
								 										new CopyPlaysAction(getOperablePlayList("Copy Plays?", mirrorBox), team, mirrorBox.isSelected()).exec();
																	}});
			mnuc.add(teamMnu2);
		}
		else
		{
			JMenu teamMnu2 = new JScrollMenu("Copy Play To");
			boolean first = true;
			
			teamMnu2.add(new AbstractAction("This Team (" + selPlay.getTeam() + ")"){
							 										public void actionPerformed(ActionEvent actionEvent) 
							 										{
																	 	CopyPlaysAction.copyPlay(selPlay, selPlay.getTeam());
																	}});
			for(final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels())		// Build a menu of all teams
			{
				teamMnu2.add(new AbstractAction(team.toString()){
					 										public void actionPerformed(ActionEvent actionEvent) 
					 										{
						 										CopyPlaysAction.copyPlay(selPlay, team);
					 										}});
				// The first team entry is followed by a separator, so the menu reads "This Team",
				// the first team, then a divider, then the remaining teams.
				if(first)		// Add separator after the first team entry
				{
					first = false;
					teamMnu2.addSeparator();
				}
			}
			mnuc.add(teamMnu2);
		}
		
		if(Project.getCurrent().getSport() == Sport.BASKETBALL)
		{
			mnuc.add(new AbstractAction("Edit Court Settings...")
			{
				public void actionPerformed(ActionEvent actionEvent) 
				{
					final List<Play> operPlays = getOperablePlayList("Edit Court Settings");
					
					// The court editor is given the first frame of the play.
					if(operPlays.size() == 1)		// Only one play to change?
						BasketballCourtEditor.edit(operPlays.get(0), operPlays.get(0).get(0), true);
					if(operPlays.size() > 1)
					{
						// With several plays, one editor is opened on the first play. A null play
						// means the user cancelled.
						BasketballCourtEditor courtEd = new BasketballCourtEditor(FastDrawGUI.getUI().getFrame(), operPlays.get(0), operPlays.get(0).get(0), false);
						Play newPlay = courtEd.getPlay();
						if(newPlay == null)
							return;
						
						BasketballCourt newCourt = courtEd.court;
						
						// Each frame receives its own copy of the new court, then its previous
						// fore/back/full, zoom and out-of-bounds settings are restored. This
						// requires every frame's court to be a BasketballCourt.
						if(courtEd.leaveAsIsCourt.isSelected())		// Keep current basketball court configuration for each play but change to the new court configuration?
						{
							for(Play play : operPlays)
							{
								for(Frame frame : play)
								{
									BasketballCourt oldCourt = (BasketballCourt)frame.getCourt();
									
									frame.setCourt(newCourt.copy());		// Copy the entire court first
									
									((BasketballCourt)frame.getCourt()).configure(	oldCourt.isForeCourt(),		// Then put back in the old configuration
																					oldCourt.isBackCourt(),
																					oldCourt.isFullCourt(),
																					oldCourt.isZoomOnGoal(),
																					oldCourt.isIncludeOOB(),
																					false, false, false);
								}
							}
						}
						else
						{
							for(Play play : operPlays)
							{
								// In this branch every play shares the same newCourt instance.
								play.setCourt(newCourt);
								play.setModified();
							}
						}
						
						// Reselecting through setSelectedPlay gives the filter check a chance to
						// bring the edited play back into view.
						FastDrawGUI.currentPlayLibrary().setSelectedPlay(newPlay);		// Now show the play with the new court configuration and don't let filter refilter it away
					}
				}
			});
		}
		
		mnuc.addSeparator();
		
		mnuc.add(new AbstractAction("FastPrint..."){
													public void actionPerformed(ActionEvent actionEvent) 
													{
														new FastPrintAction().exec();
													}});
		
		mnuc.add(new AbstractAction("FastTrade...")
					{
						public void actionPerformed(ActionEvent actionEvent) 
						{
							// FastTrade uses only the checked plays and never falls back to the
							// selected play.
							List<Play> plays = FastDrawGUI.currentPlayLibrary().getCheckedPlays();
							if(plays.isEmpty())
							{
								JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please check the plays in the library you want to send.",
										"Send Plays", JOptionPane.ERROR_MESSAGE);
								return;
							}
							
							new SendTrade(FastDrawGUI.getUI().getFrame(), new Message(plays));
						}
					});
		
		mnuc.addSeparator();
		
		JMenu teamMnu = new JScrollMenu("Change Team To");
		
		for(final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels())		// Build a menu of all teams
			teamMnu.add(new AbstractAction(team.toString()){
														public void actionPerformed(ActionEvent actionEvent) 
														{
															new ChangeTeamAction(getOperablePlayList("Change Team to " + team), team).exec();
														}});
		mnuc.add(teamMnu);

		JMenu seriesMnu = new JScrollMenu("Change " + SportModule.getCurrent().getSeriesText() + " To");
		
		for(final LabelSet.Label series : Project.getCurrent().getSeriesSet().getLabels())		// Build a menu of all series
			seriesMnu.add(new AbstractAction(series.toString()){
														public void actionPerformed(ActionEvent actionEvent) 
														{
															new ChangeSeriesAction(getOperablePlayList("Change " + SportModule.getCurrent().getSeriesText() + " to " + series), series).exec();
														}});
		mnuc.add(seriesMnu);
		
		JMenu seasonMnu = new JScrollMenu("Change Season To");
		
		for(final String season : SeasonComboBox.getSeasonsVector(false))		// Build a menu of all seasons
			seasonMnu.add(new AbstractAction(season){
														public void actionPerformed(ActionEvent actionEvent) 
														{
															new ChangeSeasonAction(getOperablePlayList("Change Season to " + season), SeasonComboBox.getYear(season)).exec();
														}});
		mnuc.add(seasonMnu);

		if(SportModule.getCurrent().isCategoryUsed())
		{
			JMenu catMnu = new JScrollMenu("Change Category To");
			
			for(final LabelSet.Label category : Project.getCurrent().getCategorySet().getLabels())		// Build a menu of all categories
				catMnu.add(new AbstractAction(category.toString()){
															public void actionPerformed(ActionEvent actionEvent) 
															{
																new ChangeCategoryAction(getOperablePlayList("Change Category to " + category), category).exec();
															}});
			mnuc.add(catMnu);
		}
		
		final String convTitle = "Convert to " + (Project.getCurrent().isBuildingBlock() ? "Plays" : "Building Blocks");
		mnuc.add(new AbstractAction(convTitle)
		{
			public void actionPerformed(ActionEvent actionEvent) 
			{
				List<Play> plays = Project.getCurrent().getCheckedPlays();
				// The target type is inverted from the project's building-block state, which is
				// read when the action runs rather than when the menu was built.
				boolean bbNew = !Project.getCurrent().isBuildingBlock();
				final String convTitle = "Convert to " + (Project.getCurrent().isBuildingBlock() ? "Plays" : "Building Blocks");
				
				if(plays.isEmpty())
				{
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please check the items in the library you want to convert.",
							convTitle, JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Because plays are known to be checked at this point, the dialog always asks
				// whether to convert all checked plays.
				new ChangePlayBuildingBlockAction(getOperablePlayList(convTitle), bbNew).exec();
			}
		});
		
		
		mnuc.addSeparator();
		
		if(playsChecked)
		{
			JMenu mnuField = new JMenu("Bulk Edit Field");
			
			for(final FlexField field : Project.getCurrent().flexfields)		// Build a menu of all flex fields
				mnuField.add(new AbstractAction(field.getLabel())
							 {
								 public void actionPerformed(ActionEvent actionEvent) 
								 {
									 // The checked plays are captured before uncheckAll clears the
									 // checks. Doing it in the other order would pass an empty
									 // list to the edit.
									 List<Play> plays = getCheckedPlays();
									 uncheckAll();
									 new BulkEditFieldAction(plays, field).exec();
								 }
							 });
			
			mnuc.add(mnuField);
		}		
		
		Playbook book = FastDrawGUI.currentPlaybookEditor().getCurrentPlaybook();		// Add plays to Chapter menu if we are editing the playbook
		
		if(book != null && FastDrawGUI.getUI().isPlaybookEditorShowing())
		{
			JMenu chapMnu = new JMenu("Add Plays To Chapter");
			
			for(final PlaybookChapter chap : book)
			{
				// FastChapter entries are skipped because plays can't be added to that chapter
				// type.
				if(chap instanceof FastChapter)		// Plays can't be added to this chapter type
					continue;
				
				chapMnu.add(new AbstractAction(chap.getTitle())
							 {
								 public void actionPerformed(ActionEvent actionEvent) 
								 {
									 new AddPlaysToChapterAction(getOperablePlayList("Add Plays To Chapter " + chap.getTitle()), chap).exec();
								 }
							 });
			}
			
			mnuc.add(chapMnu);			
		}
		
		mnuc.add(new AbstractAction("Check All Plays")
					{
						public void actionPerformed(ActionEvent actionEvent) 
						{
							// This checks only the plays in the current filter, whereas "Uncheck
							// All Plays" clears every play regardless of filter.
							checkAllInFilter();
						}
					});
		
		mnuc.add(new AbstractAction("Uncheck All Plays")
					{
						public void actionPerformed(ActionEvent actionEvent) 
						{
							uncheckAll();
						}
					});
		
		if(isSortDeterminedByProject())
		{
			JMenu mnuSort = new JMenu("Sort By");
			
			mnuSort.add(new AbstractAction("Team, " + SportModule.getCurrent().getSeriesText() + ", Name (A-Z)")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								// Sort key 4 means team, series, then name, 1 means name, 2 means
								// created date and 3 means modified date. The boolean picks the
								// order: true gives A-Z or oldest first, and false gives Z-A or
								// newest first.
								Project.getCurrent().sortPlays(4, true);
								updateView();
							}
						});

			mnuSort.add(new AbstractAction("Name (A-Z)")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								Project.getCurrent().sortPlays(1, true);
								updateView();
							}
						});

			mnuSort.add(new AbstractAction("Created Date (First on top)")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								Project.getCurrent().sortPlays(2, true);
								updateView();
							}
						});

			mnuSort.add(new AbstractAction("Modified Date (First on top)")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								Project.getCurrent().sortPlays(3, true);
								updateView();
							}
						});

			mnuSort.addSeparator();
			
			mnuSort.add(new AbstractAction("Team, " + SportModule.getCurrent().getSeriesText() + ", Name (Z-A)")
					{
						public void actionPerformed(ActionEvent actionEvent) 
						{
							Project.getCurrent().sortPlays(4, false);
							updateView();
						}
					});

			mnuSort.add(new AbstractAction("Name (Z-A)")
					{
						public void actionPerformed(ActionEvent actionEvent) 
						{
							Project.getCurrent().sortPlays(1, false);
							updateView();
						}
					});
			
			mnuSort.add(new AbstractAction("Created Date (Last on top)")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								Project.getCurrent().sortPlays(2, false);
								updateView();
							}
						});

			mnuSort.add(new AbstractAction("Modified Date (Last on top)")
						{
							public void actionPerformed(ActionEvent actionEvent) 
							{
								Project.getCurrent().sortPlays(3, false);
								updateView();
							}
						});

			mnuc.add(mnuSort);
		}

		mnuc.show(invoker, x, y);
	}
	
	
	/**
	 * @return the global filter
	 */
	protected String getGlobalFilter()
	{
		return globalFilter;
	}
	
	
	/**
	 * Sets the global filter
	 * @param filter the global filter
	 */
	protected void setGlobalFilter(String filter)
	{
		globalFilter = filter;
		// The filter text is quoted before it is inserted into the regex, so characters such as
		// ".", "*" or "(" match as literal text. "(?i)" makes matching
		// case-insensitive, and the surrounding ".*" lets the text match anywhere. For example,
		// "pick" matches "Horns PICK Left". The matcher is built on an empty input, so
		// play.matches is expected to reset it against its own text before testing.
		filterMatcher =  globalFilter ==null ? null : 	// Display the play only if it matches the global filter
							  Pattern.compile("(?i).*"+ Pattern.quote(getGlobalFilter()) + ".*").matcher("");
	}
}
