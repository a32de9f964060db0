/*
 * Builds a popup menu of court, frame, play and stencil commands for one frame editor, showing
 * each entry only if the current sport, license level and selected stencils allow it. The
 * constructor snapshots the editor, frame and selection, then offers every candidate in a fixed
 * order through the private add overloads. Those overloads consult includes and return a shared
 * detached menu for excluded entries. addSeparator only marks a divider as pending, and the next
 * included entry inserts it. Many actions register the affected stencils, frame or play with the
 * restore manager before changing them, then repaint and mark the play modified.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JScrollMenu;
import com.wellarel.commons.ui.RecentColorChooser;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.actions.FastDefenseAction;
import com.wellarel.fastdraw.actions.frame.ClearFrameAction;
import com.wellarel.fastdraw.actions.frame.DeleteFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertAfterFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertBeforeFrameAction;
import com.wellarel.fastdraw.actions.frame.RevertFrameAction;
import com.wellarel.fastdraw.actions.play.CopyFrameImageToClipboardAction;
import com.wellarel.fastdraw.actions.play.CopyPlayImageToClipboardAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.play.RevertPlayAction;
import com.wellarel.fastdraw.actions.stencil.FastColorAction;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.drawing.undo.RedoAction;
import com.wellarel.fastdraw.drawing.undo.UndoAction;
import com.wellarel.fastdraw.palette.SavedStencilDialog;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.sport.football.court.FootballFieldEditor;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRinkEditor;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseFieldEditor;
import com.wellarel.fastdraw.sport.soccer.court.SoccerFieldEditor;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.util.Clipboard;
import com.wellarel.fastdraw.util.ValueAction;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class FrameEditorPopupMenu extends JPopupMenu {
	/**
	 * Each constant is one candidate menu entry. Its name becomes the label via toString, the
	 * first argument is a sport bitmask tested in includes, the second is the lowest license level
	 * that shows it, and the eight booleans fill the flag fields in constructor order. Adding a
	 * constant shows nothing by itself: the constructor must also pass it to one of the add
	 * overloads.
	 */
	enum ITEM
	{
		Edit_Hockey_Rink_(			4,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Edit_Lacrosse_Field_(		32,  ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Edit_Volleyball_Court_(		256, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Edit_Soccer_Field_(			16,  ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Edit_Football_Field_(		2,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Edit_Basketball_Court_(		1,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Clear_Frame(				511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Clear_Offense(				2,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Clear_Defense(				2,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Clear_Special_Teams(		2,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Delete_Frame(				511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Revert_Frame(				511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Insert_Before_Frame(		511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Insert_After_Frame(			511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		FastBuild_Frame(			49,  ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Copy_Frame_To_Clipboard(	511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Paste_Frame_From_Clipboard(	511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Copy_Image_To_Clipboard(	511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Copy_Play_To(				511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Revert_Play(				511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		FastAdd(					1,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		FastDefense(				1,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Mirror_Frame_Side_To_Side(	511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Mirror_Frame_End_To_End(	511, ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		/**
		 * These entries need only a non-empty selection, and the "$" in their names turns into a
		 * plural "s" when more than one stencil is selected.
		 */
		Delete_Selected_Stencil$(	511, ProductLevel.TRIAL,	false,false,false,false,false,false,false,true),
		Cut_Selected_Stencil$(		511, ProductLevel.TRIAL,	false,false,false,false,false,false,false,true),
		Copy_Selected_Stencil$(		511, ProductLevel.TRIAL,	false,false,false,false,false,false,false,true),
		Paste_Stencils(				511, ProductLevel.TRIAL,	true, false,false,false,false,false,false,false),
		/**
		 * Undo and Redo are flagged always, so they ignore the selection, but they still require
		 * ADVANCED level.
		 */
		Undo(						511, ProductLevel.ADVANCED,	true, false,false,false,false,false,false,false),
		Redo(						511, ProductLevel.ADVANCED,	true, false,false,false,false,false,false,false),
		Flip_Left_Right(			511, ProductLevel.TRIAL,	false,false,false,false,true, false,false,false),
		Flip_Top_Bottom(			511, ProductLevel.TRIAL,	false,false,false,false,true, false,false,false),
		Flip_Offense(				2,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Flip_Defense(				2,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		Flip_Vertical(				2,   ProductLevel.TRIAL,	false,true, false,false,false,false,false,false),
		FastColor_for_Selected_Stencil$_(511, ProductLevel.TRIAL,	false,false,false,false,false,false,false,true),
		Arrowhead$(					511, ProductLevel.TRIAL,	false,false,false,false,true, false,false,false),
		Select_Player_Type(			1,   ProductLevel.TRIAL,	false,false,false,false,false,false,true, false),
		Override_Shape(				18,  ProductLevel.TRIAL,	false,false,false,false,false,true, false,false),
		Override_Foreground_Color_(	18,  ProductLevel.TRIAL,	false,false,false,false,false,true, false,false),
		Override_Background_Color_(	18,  ProductLevel.TRIAL,	false,false,false,false,false,true, false,false),
		Override_Shading(			2,   ProductLevel.TRIAL,	false,false,false,false,false,true, false,false),
		Override_Shading_Color_(	2,   ProductLevel.TRIAL,	false,false,false,false,false,true, false,false),
		Restore_Position_Defaults(	18,  ProductLevel.TRIAL,	false,false,false,false,false,true, false,false),
		Send_Stencil_To_Back(		511, ProductLevel.TRIAL,	false,false,false,false,false,false,false,true),
		Send_Stencil_To_Front(		511, ProductLevel.TRIAL,	false,false,false,false,false,false,false,true),
		/**
		 * Combines singleSelection with selectionIncludesRoutes, so it appears only when exactly
		 * one stencil is selected and that stencil is a route.
		 */
		Save_Arrow_(				2,   ProductLevel.TRIAL,	false,false,true, false,true, false,false,false),
		Give_Player_The_Ball(		49,  ProductLevel.TRIAL,	false,false,true, false,false,false,true, false);
	    
		/**
		 * A set bit n-1 means the entry is shown for the sport whose ordinal is n. 511 has the
		 * nine low bits set, so it covers ordinals 1 through 9, and 49 (32+16+1) covers ordinals
		 * 1, 5 and 6. An ordinal of 0 gives a shift of -1, which Java masks to 31, so only the
		 * sign bit is tested and none of these masks match.
		 */
		int sportBits;
		/**
		 * Checked in includes before any selection flag, so even entries flagged always are hidden
		 * below this level.
		 */
		ProductLevel minimumLevel;
		
		/**
		 * Makes includes return true as soon as sport and level pass, ignoring the selection
		 * entirely, as for paste, undo and redo.
		 */
		boolean always = false;
		/**
		 * Rejects any non-empty selection. It is also the value includes falls back to when no
		 * type test matched, so an entry with only this flag appears exactly when nothing is
		 * selected.
		 */
		boolean nothingSelected = false;
		/**
		 * Requires exactly one selected stencil; when paired with a type flag, that one stencil
		 * must also match the type.
		 */
		boolean singleSelection = false;
		/**
		 * Requires at least two selected stencils.
		 */
		boolean multipleSelection = false;
		/**
		 * Passes when at least one selected stencil reports isRoute; one match is enough and the
		 * rest of the selection may be anything.
		 */
		boolean selectionIncludesRoutes = false;
		/**
		 * Passes when at least one selected stencil is a PositionStencil instance.
		 */
		boolean selectionIncludesPositions = false;
		/**
		 * Passes when at least one selected stencil reports isPlayer.
		 */
		boolean selectionIncludesPlayers = false;
		/**
		 * Passes for any non-empty selection, regardless of stencil types.
		 */
		boolean selectionIncludesAnything = false;
		
		ITEM(int sportBits,ProductLevel minimumLevel,  boolean always, boolean nothingSelected, boolean singleSelection, boolean multipleSelection,
			 boolean selectionIncludesRoutes, boolean selectionIncludesPositions, boolean selectionIncludesPlayers, boolean selectionIncludesAnything)
		{
			this.minimumLevel = minimumLevel;
			this.sportBits = sportBits;
			this.always = always;
			this.nothingSelected = nothingSelected;
			this.singleSelection = singleSelection;
			this.multipleSelection = multipleSelection;
			this.selectionIncludesRoutes = selectionIncludesRoutes;
			this.selectionIncludesPositions = selectionIncludesPositions;
			this.selectionIncludesPlayers = selectionIncludesPlayers;
			this.selectionIncludesAnything = selectionIncludesAnything;
		}
	}
	
	/**
	 * Tests run in order (sport, level, always, size limits, then type matches), and the first
	 * decisive one wins. For Save_Arrow_ with one selected route, the size check passes and the
	 * route loop returns true. With one selected player instead, the loops find nothing and the
	 * method falls through to nothingSelected, which is false for that entry.
	 */
	private boolean includes(ITEM item)
	{
		// is item sport bit set for current sport?
		if((1<<(Project.getCurrent().getSport().ordinal()-1) & item.sportBits) == 0) return false;
		// are we at minimum product level for this feature?
		if(!License.getInstance().isAtLeastProductLevel(item.minimumLevel)) return false;
		// if the "always" flag is set, always include it
		if(item.always) return true;
		// selection size requirements
		if(item.singleSelection && selection.length != 1) return false;
		if(item.multipleSelection && selection.length < 2) return false;
		// Stops nothingSelected entries on any selection before the type loops get a chance to
		// return true.
		if(item.nothingSelected && selection.length != 0) return false;
		// we are into "anything in selection of type X" options
		if(item.selectionIncludesAnything && selection.length > 0) return true;
		if(item.selectionIncludesRoutes)
			for(Stencil s : selection)
				if(s.isRoute()) return true;
		if(item.selectionIncludesPositions)
			for(Stencil s : selection)
				if(s instanceof PositionStencil) return true;
		if(item.selectionIncludesPlayers)
			for(Stencil s : selection)
				if(s.isPlayer()) return true;
		// Reached only when no type test passed. Entries that want an empty selection get true
		// here, since the earlier check already ensured the selection is empty.
		return item.nothingSelected;
	}

	/**
	 * Derives the visible label. "$" becomes "s" when more than one stencil is selected and
	 * disappears otherwise, a trailing "_" becomes "...", and the remaining underscores become
	 * spaces. For example, FastColor_for_Selected_Stencil$_ with three selected gives "FastColor
	 * for Selected Stencils...", and Delete_Selected_Stencil$ with one selected gives "Delete
	 * Selected Stencil".
	 */
	private String toString(ITEM item)
	{
		// allow "$" in string to mean "singular or plural depending on selection size"
		String s =  item.name();
		if(selection.length > 1) s = s.replace('$', 's');
		else s = s.replace("$", "");
		
		// The ellipsis check runs after the "$" replacement, so a name ending in "$_" still ends
		// with "_" here.
		if (s.endsWith("_"))
		{
			s= s.substring(0, s.length() - 1) + "...";
		}
		// replace underscores with spaces
		return s.replace('_',' ');
	}
	/**
	 * Returned by the add overloads for excluded entries, so callers can chain calls such as
	 * setEnabled without a null check. It is never attached to this menu, so changes made to it
	 * are not shown. Being static, it is shared by every instance.
	 */
	private static final JMenu nullMenu = new JMenu();
	/**
	 * Stored in lastAdded to mean a divider is pending. It is compared by reference, which works
	 * because lastAdded only ever holds this constant, null, or a component returned by super.add.
	 */
	private static final String SEPARATOR ="SEPARATOR";
	/**
	 * Stays null until the first real entry is added, so dividers requested before any entry are
	 * dropped. After that it holds either the last component added or the pending marker.
	 */
	private Object lastAdded = null;

	/**
	 * Adds a plain item whose text comes from toString(item). The action is only attached as a
	 * listener, so any name the action carries does not become the item's text.
	 */
	private JMenuItem add(ITEM item,Action action)
	{
		if(includes(item))
		{
			// Emits the pending divider now, directly above a real entry, so dividers never trail
			// the menu or sit next to each other.
			if(lastAdded==SEPARATOR) super.addSeparator();
			JMenuItem mi = new JMenuItem(toString(item));
			mi.addActionListener(action);
			// Records the new item so that a later addSeparator knows there is something above it.
			lastAdded = super.add(mi);
			return mi;
		}
		else
		{
			// Excluded: nothing is added and lastAdded is unchanged, so any pending divider stays
			// pending for the next included entry.
			return nullMenu;
		}
	}

	/**
	 * Builds a submenu labeled from the item, with one child per action. This is used where an
	 * entry has several variants, as with the two image-copy actions.
	 */
	private JMenu add(ITEM item,Action ... actions)
	{
		if(includes(item))
		{
			if(lastAdded==SEPARATOR) super.addSeparator();
			JMenu mi = new JMenu(toString(item));
			for(Action action : actions)
			{
				// JMenu.add(Action) creates the child item from the action, so here the action's
				// own name is the visible text.
				mi.add(action);
			}
			lastAdded = super.add(mi);
			return mi;
		}
		else
		{
			return nullMenu;
		}
	}
	
	/**
	 * Attaches a submenu the constructor has already filled, giving it the item label. Its
	 * contents are built before the inclusion check, so that construction runs even when the
	 * submenu ends up dropped.
	 */
	private JMenu add(ITEM item,JMenu mi)
	{
		if(includes(item))
		{
			if(lastAdded==SEPARATOR) super.addSeparator();
			// Overwrites whatever text the menu had; the menus passed in here are all created
			// without a label.
			mi.setText(toString(item));
			lastAdded = super.add(mi);
			return mi;
		}
		else
		{
			return nullMenu;
		}
	}
	
	/**
	 * Direct additions also honour a pending divider and update lastAdded, keeping the divider
	 * rule consistent for items added outside the ITEM path.
	 */
	@Override
	public JMenuItem add(JMenuItem menuItem)
	{
		if(lastAdded==SEPARATOR) super.addSeparator();
		lastAdded = super.add(menuItem);
		return menuItem;
	}

	/**
	 * Does not add a divider immediately: it only marks one pending, and only if something has
	 * already been added. Calling it twice in a row, or after a group whose entries were all
	 * excluded, still yields at most one divider.
	 */
	@Override
	public void addSeparator()
	{
		if(lastAdded!=null) lastAdded = SEPARATOR;
	}
	
	/**
	 * The editor that opened the menu; actions reach its restore manager, selection and repaint
	 * through this field.
	 */
	FrameEditor frameEditor;
	/**
	 * The editor's frame when the menu was built; every action targets this frame and its play.
	 */
	Frame frame;
	/**
	 * Fetched once at construction; includes, toString and the stencil actions all read this
	 * array.
	 */
	Stencil[] selection;

	/**
	 * The fields must be set before the first add call, because includes and toString read
	 * selection. Entries appear in the order they are offered here, grouped by the addSeparator
	 * calls.
	 */
	public FrameEditorPopupMenu(FrameEditor editor) {
		// constructor for building popup menu

		this.frameEditor = editor;
		this.frame = frameEditor.getFrame();
		// Must be assigned before any add, since includes reads selection.length.
		this.selection = frameEditor.getSelectedStencils();
		
		// launch court editor

		add(ITEM.Edit_Football_Field_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the football field editor on the play with the main window as parent. It
				// then refreshes the play editor and brings the play library back to this play:
				// team and series are re-selected only when the library already had one selected,
				// followed by category, building-block tab and selected play.
				Play play = frame.getPlay();
				new FootballFieldEditor(FastDrawGUI.getUI().getFrame(), play );
				FastDrawGUI.currentPlayEditor().updateFields();
				FastDrawGUI.currentPlayEditor().update();
				if(FastDrawGUI.currentPlayLibrary().getSelectedTeam() != null)
					FastDrawGUI.currentPlayLibrary().selectTeam(play.getTeam());
				if(FastDrawGUI.currentPlayLibrary().getSelectedSeries() != null)
					FastDrawGUI.currentPlayLibrary().selectSeries(play.getSeries());
				FastDrawGUI.currentPlayLibrary().setCategory(play.getCategory());
				// The tab index is 1 for building-block plays and 0 for all others.
				FastDrawGUI.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock()?1:0);
				FastDrawGUI.currentPlayLibrary().setSelectedPlay(play);
				// move focus back to the original frame
				FastDrawGUI.currentPlayEditor().getFrameRenderer(frame).requestFocus();
			}
		});

		add(ITEM.Edit_Soccer_Field_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same refresh sequence as the football entry, but with the soccer field editor.
				Play play = frame.getPlay();
				new SoccerFieldEditor(FastDrawGUI.getUI().getFrame(), play );
				FastDrawGUI.currentPlayEditor().updateFields();
				FastDrawGUI.currentPlayEditor().update();
				if(FastDrawGUI.currentPlayLibrary().getSelectedTeam() != null)
					FastDrawGUI.currentPlayLibrary().selectTeam(play.getTeam());
				if(FastDrawGUI.currentPlayLibrary().getSelectedSeries() != null)
					FastDrawGUI.currentPlayLibrary().selectSeries(play.getSeries());
				FastDrawGUI.currentPlayLibrary().setCategory(play.getCategory());
				FastDrawGUI.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock()?1:0);
				FastDrawGUI.currentPlayLibrary().setSelectedPlay(play);
				// move focus back to the original frame
				FastDrawGUI.currentPlayEditor().getFrameRenderer(frame).requestFocus();
			}
		});
		
		add(ITEM.Edit_Basketball_Court_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Delegates the whole edit to a static helper, given the play, the frame and true;
				// this handler does no refresh of its own.
				BasketballCourtEditor.edit(frame.getPlay(), frame,true );
			}
		});

		add(ITEM.Edit_Hockey_Rink_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Play play = frame.getPlay();
				// Registers the play with the restore manager before the rink editor is created,
				// so its prior state is captured ahead of any change the editor makes. This
				// sequence does not set the library category.
				frameEditor.getRestoreManager().modifyingPlay(play);
				new HockeyRinkEditor(FastDrawGUI.getUI().getFrame(), play );
				FastDrawGUI.currentPlayEditor().updateFields();
				FastDrawGUI.currentPlayEditor().update();
				if(FastDrawGUI.currentPlayLibrary().getSelectedTeam() != null)
					FastDrawGUI.currentPlayLibrary().selectTeam(play.getTeam());
				if(FastDrawGUI.currentPlayLibrary().getSelectedSeries() != null)
					FastDrawGUI.currentPlayLibrary().selectSeries(play.getSeries());
				FastDrawGUI.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock()?1:0);
				FastDrawGUI.currentPlayLibrary().setSelectedPlay(play);
				// move focus back to the original frame
				FastDrawGUI.currentPlayEditor().getFrameRenderer(frame).requestFocus();
			}
		});

		add(ITEM.Edit_Lacrosse_Field_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Play play = frame.getPlay();
				// Same as the hockey entry: the play is registered first, then the lacrosse editor
				// runs, then the refresh.
				frameEditor.getRestoreManager().modifyingPlay(play);
				new LacrosseFieldEditor(FastDrawGUI.getUI().getFrame(), play );
				FastDrawGUI.currentPlayEditor().updateFields();
				FastDrawGUI.currentPlayEditor().update();
				if(FastDrawGUI.currentPlayLibrary().getSelectedTeam() != null)
					FastDrawGUI.currentPlayLibrary().selectTeam(play.getTeam());
				if(FastDrawGUI.currentPlayLibrary().getSelectedSeries() != null)
					FastDrawGUI.currentPlayLibrary().selectSeries(play.getSeries());
				FastDrawGUI.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock()?1:0);
				FastDrawGUI.currentPlayLibrary().setSelectedPlay(play);
				// move focus back to the original frame
				FastDrawGUI.currentPlayEditor().getFrameRenderer(frame).requestFocus();
			}
		});
	
		add(ITEM.Edit_Volleyball_Court_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Play play = frame.getPlay();
				// The editor comes from whichever CourtEditorFactory Commons supplies rather than
				// from a fixed class; the refresh afterwards matches the hockey entry.
				Commons.getInstance(CourtEditorFactory.class).create(FastDrawGUI.getUI().getFrame(), play );
				FastDrawGUI.currentPlayEditor().updateFields();
				FastDrawGUI.currentPlayEditor().update();
				if(FastDrawGUI.currentPlayLibrary().getSelectedTeam() != null)
					FastDrawGUI.currentPlayLibrary().selectTeam(play.getTeam());
				if(FastDrawGUI.currentPlayLibrary().getSelectedSeries() != null)
					FastDrawGUI.currentPlayLibrary().selectSeries(play.getSeries());
				FastDrawGUI.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock()?1:0);
				FastDrawGUI.currentPlayLibrary().setSelectedPlay(play);
				// move focus back to the original frame
				FastDrawGUI.currentPlayEditor().getFrameRenderer(frame).requestFocus();
			}
		});

		// Marks a divider between the court editors and the frame commands; it is drawn only if an
		// entry from each side is actually shown.
		addSeparator();
		
		// clearing frame

		add(ITEM.Clear_Frame,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Frame-level changes are delegated to action objects whose exec does the work;
				// this handler makes no restore-manager call.
				new ClearFrameAction(frame).exec();
			}
		});
		add(ITEM.Clear_Offense,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears the selection first so the editor is not left holding stencils that
				// clearUnit may remove.
				frameEditor.setSelectedStencil(null);
				FootballField.clearUnit(frame,Position.Unit.Offense);
				// An unqualified repaint resolves to this popup menu, since AbstractAction has no
				// such method.
				repaint();
			}
		});
		add(ITEM.Clear_Defense,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.setSelectedStencil(null);
				FootballField.clearUnit(frame,Position.Unit.Defense);
				repaint();
			}
		});
		add(ITEM.Clear_Special_Teams,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.setSelectedStencil(null);
				FootballField.clearUnit(frame,Position.Unit.Special_Teams);
				repaint();
			}
		});

		// frame actions

		add(ITEM.Delete_Frame,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new DeleteFrameAction(frame).exec();
			}				
		});
		
		add(ITEM.Revert_Frame,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new RevertFrameAction(frame).exec();
			}				
		});

		add(ITEM.Insert_Before_Frame,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new InsertBeforeFrameAction(frame).exec();
			}				
		});
		
		add(ITEM.Insert_After_Frame,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new InsertAfterFrameAction(frame).exec();
			}				
		});

		add(ITEM.FastBuild_Frame,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new FastBuildAction(frame).exec();
			}				
		});
		
		add(ITEM.Copy_Frame_To_Clipboard,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Clipboard.copy(frame);
			}				
		});

		// The returned item is disabled when the clipboard holds no frame. If the entry is
		// excluded, setEnabled lands on the detached menu instead.
		add(ITEM.Paste_Frame_From_Clipboard,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Inserts the clipboard frame at this frame's index in the play, then marks the
				// play modified, refreshes the play editor and makes this frame current.
				Clipboard.pasteFrame(frame.getPlay(), frame.getPlay().indexOf(frame));
				frame.getPlay().setModified();
				FastDrawGUI.currentPlayEditor().update();
				FrameEditor.setCurrent(frame);
			}				
		}).setEnabled(Clipboard.hasFrame());
		
		// Builds a submenu with two named entries, one for the whole play and one for this frame.
		// The first checks trial mode through the level that counts expired licenses, the second
		// through getProductLevel. In trial mode either one shows an information dialog and
		// returns without copying.
		add(ITEM.Copy_Image_To_Clipboard,new AbstractAction("Copy Image of Play to Clipboard") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(License.getInstance().getProductLevelIncludeExpired()==ProductLevel.TRIAL) 
				{
					JOptionPane.showMessageDialog(
							FastDrawGUI.getUI().getFrame(), 
							"This feature is not available in Trial mode." , "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				new CopyPlayImageToClipboardAction(frame.getPlay()).exec();
			}				
		},new AbstractAction("Copy Image of Selected Frame to Clipboard") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(License.getInstance().getProductLevel()==ProductLevel.TRIAL) 
				{
					JOptionPane.showMessageDialog(
							FastDrawGUI.getUI().getFrame(), 
							"This feature is not available in Trial mode." , "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				new CopyFrameImageToClipboardAction(frame).exec();
			}				
		});
		
		addSeparator();
		
		// Filled before inclusion is checked: first an entry for the play's own team, then one per
		// team label in the project. Its text is set later by the add overload.
		JMenu copyPlayMenu = new JScrollMenu();
		copyPlayMenu.add(new AbstractAction("This Team (" + frame.getPlay().getTeam() +")") {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				CopyPlaysAction.copyPlay(frame.getPlay(), frame.getPlay().getTeam());
			}				
		});
		
		for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels())
		{
			copyPlayMenu.add(new AbstractAction(team.toString()) {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					CopyPlaysAction.copyPlay(frame.getPlay(), team);
				}				
			});
			// After "This Team" and the first label the count is 2, so exactly one separator
			// follows the first label. The separator raises the count to 3, and later additions
			// only raise it further. With no team labels, no separator is added.
			if (copyPlayMenu.getMenuComponentCount() == 2)
				copyPlayMenu.addSeparator();
		}

		
		add(ITEM.Copy_Play_To,copyPlayMenu);
		
		add(ITEM.Revert_Play,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				new RevertPlayAction(frame.getPlay()).exec();
			}				
		});

		addSeparator();
		
		// fast-add (creates five players, the chosen one with the ball)

		JMenu fastAdd = new JMenu();
		
		// Creates five items, "Player 1 Ball" through "Player 5 Ball"; the copy in player lets
		// each action keep its own index.
		for(int i=1;i<=5;++i)
		{
			final int player = i;

			fastAdd.add(new JMenuItem(new ValueAction("Player " + player + " Ball")
			{
				@Override
				public void actionPerformed(ActionEvent e) 
						{
				// Places stencils "1" to "5" along y=35 at x=5, 15, 25, 35 and 45. Only the
				// stencil whose number equals player gets true in the fifth argument, so choosing
				// "Player 3 Ball" sets it on "3" at x=25 alone.
				List<Stencil> stencils = new ArrayList<Stencil>(5);
				stencils.add(new BasketballPlayerStencil("1",  5d,35d,0d,player==1,false));
				stencils.add(new BasketballPlayerStencil("2", 15d,35d,0d,player==2,false));
				stencils.add(new BasketballPlayerStencil("3", 25d,35d,0d,player==3,false));
				stencils.add(new BasketballPlayerStencil("4", 35d,35d,0d,player==4,false));
				stencils.add(new BasketballPlayerStencil("5", 45d,35d,0d,player==5,false));
				// The stencils are added to the frame first and then reported to the restore
				// manager as added, followed by setModified and a repaint of the editor.
				frame.addAll(stencils);
				frameEditor.getRestoreManager().addedStencils(frame, stencils);
				frame.getPlay().setModified();
				frameEditor.repaint();
				// Only at ADVANCED level, the play component switches to FAST_MOTION mode when
				// fast motion is enabled in the play editor's panel, and to GENERAL otherwise.
				// This uses the constructor parameter editor, the same object stored in
				// frameEditor.
				if (License.getInstance().getProductLevel() == ProductLevel.ADVANCED)
				{
					if (editor.getPlayComponent().getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled())
						editor.getPlayComponent().setMode(PlayComponent.EditMode.FAST_MOTION);
					else
						editor.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL);
				}
			}
			}));
		}
		
		add(ITEM.FastAdd,fastAdd);
		
		// fast-defense
		
		JMenu fastDefense = new JMenu();
		
		// The two variants differ only in the boolean passed to FastDefenseAction: true for
		// circle, false for text.
		fastDefense.add(new JMenuItem(new ValueAction("Circle Defenders"
			){
				@Override
				public void actionPerformed(ActionEvent e)
				{
					new FastDefenseAction(frame,true).exec();
				}
			}));
		
		fastDefense.add(new JMenuItem(new ValueAction("Text Defenders"
		){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new FastDefenseAction(frame,false).exec();
			}
		}));
		
		add(ITEM.FastDefense,fastDefense);
		
		// Mirroring is left entirely to the frame editor, which receives no selection from here.
		add(ITEM.Mirror_Frame_Side_To_Side,new AbstractAction("Mirror Frame Side-to-Side") {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.mirrorHorizontal();
			}				
		});

		add(ITEM.Mirror_Frame_End_To_End,new AbstractAction("Mirror Frame End-to-End") {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.mirrorVertical();
			}				
		});
		
		addSeparator();
		
		// stencil cut/copy/delete/paste

		add(ITEM.Delete_Selected_Stencil$,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.deleteSelectedStencils();				
			}				
		});

		add(ITEM.Cut_Selected_Stencil$,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies the snapshot array to the clipboard first, then asks the editor to delete
				// its selected stencils.
				Clipboard.copy(selection);
				frameEditor.deleteSelectedStencils();				
			}				
		});

		add(ITEM.Copy_Selected_Stencil$,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Clipboard.copy(selection);
			}				
		});

		// Flagged always, so it shows for any selection, but the item is disabled when the
		// clipboard holds no stencils.
		add(ITEM.Paste_Stencils,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Clipboard.pasteStencils(frame);
				frame.getPlay().setModified();
				repaint();
			}				
		}).setEnabled(Clipboard.hasStencils());
		
		// undo/redo

		add(ITEM.Undo,new UndoAction());
		// Undo and redo pass their own action objects directly instead of anonymous wrappers.
		add(ITEM.Redo,new RedoAction());
		
		addSeparator();
		
		// selected stencil actions

		add(ITEM.Flip_Left_Right,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Registers the selection with the restore manager before flipping. On a vertical
				// court, left-right maps to RouteStencil.flipHorizontal, and otherwise to
				// flipVertical; Flip_Top_Bottom below uses the opposite pairing. The editor then
				// rebuilds its control points, repaints and marks the play modified.
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				if (frame.getCourt().getOrientation() == Court.Orientation.Vertical)
					RouteStencil.flipHorizontal(selection,frame);
				else
					RouteStencil.flipVertical(selection,frame);
				editor.rebuildControlPoints();
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});
		add(ITEM.Flip_Top_Bottom,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the opposite mapping from Flip_Left_Right: flipVertical on a vertical
				// court, flipHorizontal otherwise.
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				if (frame.getCourt().getOrientation() == Court.Orientation.Vertical)
					RouteStencil.flipVertical(selection,frame);
				else
					RouteStencil.flipHorizontal(selection,frame);
				editor.rebuildControlPoints();
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});

		// The unit flips clear the selection, then call FootballField helpers on the whole frame,
		// so they act on a unit rather than on the selected stencils.
		add(ITEM.Flip_Offense,new ValueAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.setSelectedStencil(null);
				FootballField.flipHorizontal(frame,Position.Unit.Offense);
				repaint();
			}
		});
		add(ITEM.Flip_Defense,new ValueAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.setSelectedStencil(null);
				FootballField.flipHorizontal(frame,Position.Unit.Defense);
				repaint();
			}
		});
		add(ITEM.Flip_Vertical,new ValueAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.setSelectedStencil(null);
				// Runs flipVertical and then mirrorHorizontal on the frame, in that order.
				FootballField.flipVertical(frame);
				FootballField.mirrorHorizontal(frame);
				repaint();
			}
		});

		addSeparator();

		// FastColors

		add(ITEM.FastColor_for_Selected_Stencil$_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new FastColorAction().exec();
			}				
		});

		// arrowhead options

		JMenu arrowheadMenu = new JMenu();
		
		// On writes head value 0 and Off writes 1, to route stencils only. Other selected stencils
		// are left unchanged but are still registered with the restore manager.
		arrowheadMenu.add(new AbstractAction("On") {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				for(Stencil stencil : selection)
				{
					if(stencil.isRoute()) stencil.setHead((short)0);
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});
		arrowheadMenu.add(new AbstractAction("Off") {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				for(Stencil stencil : selection)
				{
					if(stencil.isRoute()) stencil.setHead((short)1);
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});

		// Shown when any selected stencil is a route; the label becomes "Arrowheads" for a
		// multiple selection.
		add(ITEM.Arrowhead$,arrowheadMenu);
		
		// position shape options
		
		JMenu shapeMenu = new JMenu();
		
		// Offers None, Circle and Square. Each action captures its shape and applies it to every
		// PositionStencil in the selection, skipping other stencil types.
		for(final Position.Shape shape : new Position.Shape[]{Position.Shape.None,Position.Shape.Circle,Position.Shape.Square})
		{
			shapeMenu.add(new AbstractAction(shape.name()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
					for(Stencil stencil : selection)
					{
						if(stencil instanceof PositionStencil) ((PositionStencil)stencil).setShape(shape);
					}
					frameEditor.repaint();
					frame.getPlay().setModified();
				}				
			});
		}
		
		add(ITEM.Override_Shape,shapeMenu);
		
		// basketball player type options
		
		JMenu playerMenu = new JMenu();
		// Each of the three player types writes both flags: Without Ball clears both, With Ball
		// sets inCircle only, and Defense sets inverted only. Picking one therefore fully replaces
		// the previous type. Only BasketballPlayerStencil instances change.
		playerMenu.add(new AbstractAction("Without Ball") {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				for(Stencil stencil : selection)
				{
					if(stencil instanceof BasketballPlayerStencil) 
					{
						((BasketballPlayerStencil)stencil).setInCircle(false);
						((BasketballPlayerStencil)stencil).setInverted(false);
					}
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});
		playerMenu.add(new AbstractAction("With Ball") {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				for(Stencil stencil : selection)
				{
					if(stencil instanceof BasketballPlayerStencil) 
					{
						((BasketballPlayerStencil)stencil).setInCircle(true);
						((BasketballPlayerStencil)stencil).setInverted(false);
					}
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});
		playerMenu.add(new AbstractAction("Defense") {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				for(Stencil stencil : selection)
				{
					if(stencil instanceof BasketballPlayerStencil) 
					{
						((BasketballPlayerStencil)stencil).setInCircle(false);
						((BasketballPlayerStencil)stencil).setInverted(true);
					}
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});

		add(ITEM.Select_Player_Type,playerMenu);

		// shading
		
		JMenu shadingMenu = new JMenu();
		
		// Seven shadings are offered; the label turns underscores into spaces, so Fill_With_X
		// shows as "Fill With X".
		for(final Position.Shading shading : new Position.Shading[]{Position.Shading.None,Position.Shading.Fill,Position.Shading.Split,Position.Shading.Fill_Left,Position.Shading.Fill_Right,Position.Shading.Fill_With_X,Position.Shading.Fill_With_Plus})
		{
			shadingMenu.add(new AbstractAction(shading.name().replace('_', ' ')) {
				@Override
				public void actionPerformed(ActionEvent e) {
					frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
					for(Stencil stencil : selection)
					{
						if(stencil instanceof PositionStencil) ((PositionStencil)stencil).setShading(shading);
					}
					frameEditor.repaint();
					frame.getPlay().setModified();
				}				
			});
		}
		
		add(ITEM.Override_Shading,shadingMenu);
		
		// colors
		
		add(ITEM.Override_Foreground_Color_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The color dialog opens once, seeded with the first PositionStencil's current
				// foreground color, and the chosen color is then applied to every PositionStencil.
				// A null result returns before any stencil changes, skipping repaint and
				// setModified. If no PositionStencil is selected, no dialog appears, yet the play
				// is still marked modified.
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				Color color = null;
				for(Stencil stencil : selection)
				{
					if(stencil instanceof PositionStencil)
					{
						if(color==null)
						{
							color = RecentColorChooser.showDialog("Foreground Color", ((PositionStencil) stencil).getFgColor());
							if(color==null) return;
						}
						((PositionStencil)stencil).setFgColor(color);
					}
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});
		
		add(ITEM.Override_Background_Color_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same pattern as the foreground entry, using the background color.
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				Color color = null;
				for(Stencil stencil : selection)
				{
					if(stencil instanceof PositionStencil)
					{
						if(color==null)
						{
							color = RecentColorChooser.showDialog("Background Color", ((PositionStencil) stencil).getBgColor());
							if(color==null) return;
						}
						((PositionStencil)stencil).setBgColor(color);
					}
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});
		
		add(ITEM.Override_Shading_Color_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same pattern as the foreground entry, using the shading color.
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				Color color = null;
				for(Stencil stencil : selection)
				{
					if(stencil instanceof PositionStencil)
					{
						if(color==null)
						{
							color = RecentColorChooser.showDialog("Shading Color", ((PositionStencil) stencil).getShColor());
							if(color==null) return;
						}
						((PositionStencil)stencil).setShColor(color);
					}
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});
		
		add(ITEM.Restore_Position_Defaults,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Restores defaults only on PositionStencil instances; other selected stencils are
				// left as they are.
				frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
				for(Stencil stencil : selection)
				{
					if(stencil instanceof PositionStencil) 
					{
						((PositionStencil)stencil).restoreStencilDefaults();
					}
				}
				frameEditor.repaint();
				frame.getPlay().setModified();
			}				
		});

		addSeparator();
		
		// send to front/back 

		add(ITEM.Send_Stencil_To_Back,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reordering goes through the frame, so the whole frame is registered with the
				// restore manager rather than the individual stencils.
				frameEditor.getRestoreManager().modifyingFrame(frame);
				frame.sendToBack(selection);
				repaint();
				frame.getPlay().setModified();
			}				
		});
		
		add(ITEM.Send_Stencil_To_Front,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frameEditor.getRestoreManager().modifyingFrame(frame);
				frame.sendToFront(selection);
				repaint();
				frame.getPlay().setModified();
			}				
		});

		// save arrow for re-use 

		add(ITEM.Save_Arrow_,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// includes shows this entry only when exactly one stencil is selected and it is a
				// route, so selection[0] is that route.
				new SavedStencilDialog(selection[0]);
			}				
		});
		
		// players 
		
		add(ITEM.Give_Player_The_Ball,new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// includes guarantees exactly one selected stencil that reports isPlayer, which is
				// cast to PlayerStencil, and the selection is cleared afterwards. The setEnabled
				// argument is evaluated even when the entry is excluded, so it checks the length
				// before reading selection[0], avoiding an index error on an empty selection.
				FastBuildAction.givePlayerTheBall((PlayerStencil) selection[0], frame);
				frameEditor.setSelectedStencil(null);
			}				
		}).setEnabled(selection.length > 0 && selection[0].isPlayerWithoutBall());
		
	}
}
