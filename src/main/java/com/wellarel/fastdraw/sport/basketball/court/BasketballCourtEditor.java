/*
 * A modal dialog that creates or edits a basketball play and the court drawn under its frames. The
 * constructor picks a starting court and copies its settings into the controls. After that, every
 * control change throws the court away and builds a new one in updatePreview, which the preview
 * then shows. Ok checks the play fields, puts the court on the whole play or on one frame, and
 * saves the court's bytes to preferences. Cancel sets play to null. The static edit method opens
 * the dialog and, once it closes, refreshes the play editor and the play library from the result.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtPreview;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameRenderer;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

@SuppressWarnings({"serial"})
public class BasketballCourtEditor extends JDialog implements CourtEditor
{
	public JTextField name = new JTextField("",25);
	// Both label lists are read from the current project once, when the dialog is built. The Add
	// buttons rebuild these models later.
	public JComboBox team = new JComboBox(Project.getCurrent().getTeamSet().getLabels());
	public JComboBox series = new JComboBox(Project.getCurrent().getSeriesSet().getLabels());
	public SeasonComboBox season = new SeasonComboBox(false);
	// Index 0 means a play and index 1 a building block. The constructor and Ok both depend on
	// this order.
	public JComboBox type = new JComboBox(new String[]{"Play","Building Block"});
	public JButton addTeam = new JButton("Add...");
	public JButton addSeries = new JButton("Add...");
	public JComboBox courtType = new JComboBox();
	ButtonGroup cGroup = new ButtonGroup();
	public JRadioButton foreCourt = new JRadioButton("Forecourt");
	public JRadioButton backCourt = new JRadioButton("Backcourt");
	public JRadioButton fullCourt = new JRadioButton("Full Court");
	public JRadioButton leaveAsIsCourt = new JRadioButton("Leave as-is");
	public JCheckBox zoomOnGoal = new JCheckBox("Zoom on Goal");
	public JCheckBox includeOOB = new JCheckBox("Include Out of Bounds:");
	public JCheckBox endOOB = new JCheckBox("End");
	public JCheckBox leftOOB = new JCheckBox("Left");
	public JCheckBox rightOOB = new JCheckBox("Right ");
	public JCheckBox applyToAllFrames = new JCheckBox("Apply Changes To All Frames In Play",false);
	public JCheckBox showGoal = new JCheckBox("Show Goal");
	public JCheckBox showNoChargeArea = new JCheckBox("Show No-Charge Area");
	public JCheckBox showLanes = new JCheckBox("Show Lanes");
	public JCheckBox showLaneMarkings = new JCheckBox("Show Lane Markings");
	public JCheckBox show3PtLine = new JCheckBox("Show 3-Point Line");
	public JCheckBox showAdditionalLines = new JCheckBox("Show Additional Court Lines");
	public JCheckBox showMidcourtCircle = new JCheckBox("Show Midcourt Circle");
	public CourtPreview preview = new CourtPreview();
	// Replaced by a new object on every control change, so it always matches the controls and not
	// the court the dialog opened with.
	public BasketballCourt court;

	private static final Preferences prefs = ProgramSettings.getPreferences();
	// Preferences key for the bytes of the last court accepted with Ok. The constructor falls back
	// to it when the play or frame has no court.
	public static final String LAST_BASKETBALLCOURT = "last.basketballCourt";
	
	// The constructor makes the modal dialog visible, so the constructor call returns only after
	// the dialog closes. Reading play then gives null after Cancel and the edited play after Ok.
	public static Play edit(Play play, Frame frame, boolean showPlayFields)
	{
		Play editedPlay = (new BasketballCourtEditor(FastDrawGUI.getUI().getFrame(),play,frame,showPlayFields)).play;
        if (editedPlay == null)
            return null;
		
		FastDrawGUI.currentPlayEditor().updateFields();
		FastDrawGUI.currentPlayEditor().update();
		// Filters are changed only when the library already has one set. An unfiltered library
		// stays unfiltered, and a filtered one follows the play so it stays visible.
		if (FastDrawGUI.currentPlayLibrary().getSelectedTeam()!=null)
			FastDrawGUI.currentPlayLibrary().selectTeam(editedPlay.getTeam());
		if (FastDrawGUI.currentPlayLibrary().getSelectedSeries()!=null)
			FastDrawGUI.currentPlayLibrary().selectSeries(editedPlay.getSeries());
		// A season above zero means a season filter is active, matching the season check on Ok.
		if (FastDrawGUI.currentPlayLibrary().getSelectedSeason()>0)
			FastDrawGUI.currentPlayLibrary().selectSeason(editedPlay.getSeason());
		// Uses the same 0/1 order as the type combo: tab 1 for building blocks, tab 0 for plays.
		FastDrawGUI.currentPlayLibrary().setBuildingBlockTab(editedPlay.isBuildingBlock()?1:0);
		FastDrawGUI.currentPlayLibrary().setSelectedPlay(editedPlay);
		
		// Scrolls the play editor so the edited frame's renderer is visible, then gives it focus.
		if (frame!=null)
		{
			FrameRenderer frameRenderer = FastDrawGUI.currentPlayEditor().getFrameRenderer(frame);
			((JComponent) frameRenderer.getParent()).scrollRectToVisible(frameRenderer.getBounds());
			frameRenderer.requestFocus();
		}
		return editedPlay;
	}
	
	public BasketballCourtEditor(JFrame owner)
	{
		this(owner,null,null,true);
	}
	public BasketballCourtEditor(JFrame owner, boolean showPlayFields)
	{
		this(owner,null,null,showPlayFields);
	}
	@Inject
	public BasketballCourtEditor(@Assisted JFrame owner, @Assisted @Nullable Play playIn)
	{
		// Editing an existing play starts from its first frame, so the court is seeded from that
		// frame's court.
		this(owner, playIn, playIn==null ? null : playIn.get(0), true);
	}
	public BasketballCourtEditor(JFrame owner, Play playIn, Frame frameIn, boolean showPlayFields)
	{
		// The third argument makes the dialog modal, which is why setVisible at the end of the
		// constructor waits for the dialog to close.
		super(owner,"FastDraw",true);
		String title = (playIn==null?"New Play":"Edit Play");
		if (!showPlayFields) title = "Edit Court";

		team.setMaximumRowCount(30);
		series.setMaximumRowCount(30);
		type.setMaximumRowCount(30);
		name.setFont(name.getFont().deriveFont(Font.BOLD));
		preview.getRenderProperties().highlightVisibleRectangle = true;
		preview.getRenderProperties().fillColorBackground = true;
		cGroup.add(foreCourt);
		cGroup.add(backCourt);
		cGroup.add(fullCourt);
		// Only the court-only mode offers "Leave as-is". While it is chosen, the out-of-bounds box
		// and its three sides are disabled.
		if (!showPlayFields)
        {
			cGroup.add(leaveAsIsCourt);
	        leaveAsIsCourt.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					includeOOB.setEnabled(!leaveAsIsCourt.isSelected());
					endOOB.setEnabled (!leaveAsIsCourt.isSelected() &&  includeOOB.isSelected());
					leftOOB.setEnabled(!leaveAsIsCourt.isSelected() &&  includeOOB.isSelected());
					rightOOB.setEnabled(!leaveAsIsCourt.isSelected() && includeOOB.isSelected());
				}
			});
        }
		
		// The court is chosen in this order: a copy of the frame's court when a frame is given,
		// otherwise a copy of the play's court, then the last court saved in preferences, then a
		// default NBA court.
		if (playIn!=null)
			if (frameIn==null)
				court = playIn.getCourt()==null ? null : (BasketballCourt) playIn.getCourt().copy();
			else
				court = (BasketballCourt) frameIn.getCourt().copy();
		if (court==null)
	        court = (new BasketballCourtFactory()).read(prefs.getByteArray(LAST_BASKETBALLCOURT,null));
		if (court==null)
	        court = (new NBACourt()).configure(true,false,false,false,false,false,false,false);

		// A new play takes its team, series, season and type from the library's current state, and
		// the dialog edits its first frame.
		if (playIn==null)
		{
	        playIn = new Play(Project.getCurrent());
	        playIn.setTeam(FastDrawGUI.currentPlayLibrary().getOperableTeam());
	        playIn.setSeries(FastDrawGUI.currentPlayLibrary().getOperableSeries());
	        playIn.setSeason(FastDrawGUI.currentPlayLibrary().getSelectedSeason());
	        playIn.setBuildingBlock(FastDrawGUI.currentPlayLibrary().isBuildingBlock());
	        playIn.setCourt(court);
	        frameIn = playIn.get(0);
	    }
		play = playIn;
		frame = frameIn;

		name.setText(play.getName());
		team.setSelectedItem(play.getTeam());
		series.setSelectedItem(play.getSeries());
		season.selectYear(play.getSeason());
		type.setSelectedIndex(play.isBuildingBlock()?1:0);
		
		courtType.setModel(new DefaultComboBoxModel<>(BasketballCourt.LeagueList.toVector()));
		courtType.setSelectedItem(court.getLeague());
		foreCourt.setSelected(court.isForeCourt());
		backCourt.setSelected(court.isBackCourt());
		fullCourt.setSelected(court.isFullCourt());
		zoomOnGoal.setSelected(false);
		includeOOB.setSelected(court.isIncludeOOB());
		// The court stores exclusions while the boxes show inclusions, so each value is inverted
		// here and inverted back in updatePreview.
		endOOB.setSelected(!court.isExcludeEndOOB());
		leftOOB.setSelected(!court.isExcludeLeftOOB());
		rightOOB.setSelected(!court.isExcludeRightOOB());
		showGoal.setSelected(court.isShowGoal());
		showNoChargeArea.setSelected(court.isShowNoChargeArea());
		showLanes.setSelected(court.isShowLanes());
		showLaneMarkings.setSelected(court.isShowLaneMarkings());
		show3PtLine.setSelected(court.isShow3PtLine());
		showAdditionalLines.setSelected(court.isShowAdditionalLines());
		showMidcourtCircle.setSelected(court.isShowMidcourtCircle());
		// Preset to checked when every used frame shares one court. It is also checked when the
		// play has no used frames.
		applyToAllFrames.setSelected(isPlayAllOneCourt(playIn));
		// Called before any listener is attached. Otherwise each setSelected above would rebuild
		// the court from half-seeded controls.
		updatePreview();

		showGoal.addItemListener(updateItemListener);
		showNoChargeArea.addItemListener(updateItemListener);
		showLanes.addItemListener(updateItemListener);
		showLaneMarkings.addItemListener(updateItemListener);
		show3PtLine.addItemListener(updateItemListener);
		showAdditionalLines.addItemListener(updateItemListener);
		showMidcourtCircle.addItemListener(updateItemListener);
		foreCourt.addItemListener(updateItemListener);
		backCourt.addItemListener(updateItemListener);
		fullCourt.addItemListener(updateItemListener);
		zoomOnGoal.addItemListener(updateItemListener);
		// The out-of-bounds boxes get their own listener, which keeps the overall box and its
		// three sides consistent before it refreshes the preview.
		includeOOB.addItemListener(updateOutOfBounds);
		endOOB.addItemListener(updateOutOfBounds);
		leftOOB.addItemListener(updateOutOfBounds);
		rightOOB.addItemListener(updateOutOfBounds);
		courtType.addItemListener(updateItemListener);
		
		JPanel fieldsPanel = new JInsetPanel(new MatrixLayout(3,4,10,0));
		fieldsPanel.add(new JLabel("Play Name:"));
		fieldsPanel.add(name);
		fieldsPanel.add(new JLabel("Type:"));
		fieldsPanel.add(type);
		fieldsPanel.add(new JLabel("Team:"));
		fieldsPanel.add(new BorderPanel(10,new Component[]{team,null,null,null,addTeam}));
		fieldsPanel.add(new JLabel("Season:"));
		fieldsPanel.add(season);
		fieldsPanel.add(new JLabel(SportModule.getCurrent().getSeriesText()+":"));
		fieldsPanel.add(new BorderPanel(10,new Component[]{series,null,null,null,addSeries}));
		fieldsPanel.add(new JSpacer(0, 0));
		fieldsPanel.add(new JSpacer(0, 0));

		JInsetPanel courtPanel = new MatrixPanel(1,2,20,0,
				new Object[]{
					"Court Type:", courtType
				});
		courtPanel.setInsets(25,10,10,10);
		courtPanel.setBorder(BorderFactory.createTitledBorder("Court"));
		
		// The fourth row holds "Leave as-is" only in court-only mode. Otherwise a spacer fills
		// that cell.
		JInsetPanel drawingAreaPanel = new MatrixPanel(0,2,20,0,
				new Object[]{
					"Region:",foreCourt,
					"",backCourt,
					"",fullCourt,
					new JSpacer(0, 0), (showPlayFields?new JSpacer(0, 0):leaveAsIsCourt),
					"Options:",includeOOB,
					new JSpacer(0, 0),new FlowPanel(0,10,0,
						new Object[]{new JSpacer(0, 0),endOOB,leftOOB,rightOOB})
				});
		drawingAreaPanel.setInsets(25,10,10,10);
		drawingAreaPanel.setBorder(BorderFactory.createTitledBorder("Drawing Area"));

		JInsetPanel contentsPanel = new LeftSidePanel(new Object[]{
				showGoal,
				showNoChargeArea,
				showLanes,
				new FlowPanel(new Object[]{new JSpacer(40,1),showLaneMarkings}),
				show3PtLine,
				showAdditionalLines,
				showMidcourtCircle});
		contentsPanel.setInsets(25,10,10,10);
		contentsPanel.setBorder(BorderFactory.createTitledBorder("Court Contents"));
		
		ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    // In court-only mode Ok just closes. The court is not written to the play or a
				    // frame, and not saved to preferences. Play stays non-null, so edit treats the
				    // result as accepted.
				    if (!showPlayFields)
				    {
				    	dispose();
				    	return;
				    }
				    // Checked in order: name, team, series, season. The first one that fails shows
				    // a message, focuses its field and keeps the dialog open.
				    if (showPlayFields && name.getText().trim().length()==0)
					{
						JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Please enter a Play Name","FastDraw",JOptionPane.INFORMATION_MESSAGE);
						Focus.request(name);
						return;
					}
					if (showPlayFields && team.getSelectedItem()==null)
					{
						JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Please select a Team","FastDraw",JOptionPane.INFORMATION_MESSAGE);
						Focus.request(team);
						return;
					}
					if (showPlayFields && series.getSelectedItem()==null)
					{
						JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Please select a "+SportModule.getCurrent().getSeriesText(),"FastDraw",JOptionPane.INFORMATION_MESSAGE);
						Focus.request(series);
						return;
					}
					if (showPlayFields && season.getSelectedYear()<=0)
					{
						JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Please select a Season","FastDraw",JOptionPane.INFORMATION_MESSAGE);
						Focus.request(season);
						return;
					}
					
					// The restore manager is told about the play or frame before its court is
					// replaced.
					if (applyToAllFrames.isSelected()) {
						FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
					    play.setCourt(court);
					}
					else {
						// When no frame was given, only the play's first frame gets the new court.
						Frame target = frame!=null ? frame : play.get(0);
						FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(target);
					    target.setCourt(court);
					}
					play.setName(name.getText());
					play.setTeam((LabelSet.Label) team.getSelectedItem());
					play.setSeries((LabelSet.Label) series.getSelectedItem());
					play.setSeason(season.getSelectedYear());
					play.setBuildingBlock(type.getSelectedIndex()==1);
					play.setModified();
					try {
						// The saved bytes seed the next dialog that opens without a court. Any
						// exception is swallowed, so a failed save still closes the dialog.
						prefs.putByteArray(LAST_BASKETBALLCOURT, court.getBytes());
					    prefs.flush();
					} catch (Exception ee) {}
					dispose();
				}
			});
		cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					play = null;		// Don't update frame
					dispose();
				}
			});
		addTeam.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// After the new-team action, the combo model is rebuilt from the project's
					// team set and the last added label is selected.
					new NewTeamAction(BasketballCourtEditor.this).exec();
					team.setModel(new DefaultComboBoxModel<>(Project.getCurrent().getTeamSet().getLabels()));
					team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
				}
			});
		addSeries.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					new NewSeriesAction(BasketballCourtEditor.this).exec();
					series.setModel(new DefaultComboBoxModel<>(Project.getCurrent().getSeriesSet().getLabels()));
					series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
				}
			});

		FlowPanel buttonPanel = new FlowPanel(1,10,10,new Object[]{ok,cancel});
		JPanel previewPanel = new BorderPanel(new Component[]{preview});
		previewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
		JInsetPanel innerPanel = new BorderPanel(10,10,
			new Component[]{
				null,
				fieldsPanel,
				new TopPanel(new Object[]{
					new LeftSidePanel(0,10,true,new Object[]{courtPanel,previewPanel}),
					new LeftSidePanel(0,10,true,new Object[]{drawingAreaPanel,contentsPanel,applyToAllFrames,buttonPanel})
				})
			});
		innerPanel.setInsets(8);
		
		JTitledPanel titledPanel = new JTitledPanel(title,innerPanel);
		JPanel contentPanel = new BorderPanel(new Component[]{titledPanel});
		contentPanel.setBackground(Color.white);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		getContentPane().add(contentPanel);
		// Closing from the title bar is routed through the Cancel button, so it also leaves play
		// null and discards the edits.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent ev) { cancel.doClick(); }
			});
		// Hiding these panels leaves only the court controls in court-only mode.
		if (!showPlayFields) {
			fieldsPanel.setVisible(false);
			applyToAllFrames.setVisible(false);
		}
		pack();
		// Centers the dialog on the screen, using the packed size.
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((size.width-getWidth())/2,(size.height-getHeight())/2);
		// Blocks here until Ok or Cancel calls dispose.
		setVisible(true);
	}
	// A null play counts as one court. Each used frame's court is compared to the first with
	// equals, and any mismatch gives false. If the first frame's court is null, the next frame's
	// court becomes the reference.
	private boolean isPlayAllOneCourt(Play play) {
		if (play == null) return true;
		Court firstCourt = null;
		for (Frame f : play.getUsedFrames()) {
			if (firstCourt==null) firstCourt = f.getCourt();
			else if (!firstCourt.equals(f.getCourt())) return false;
		}
		return true;
	}
	private ItemListener updateItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			updatePreview();
		}
	};
	// Example: checking Include while End, Left and Right are all unchecked checks all three
	// sides. Unchecking End while Left and Right are already off unchecks Include. Each
	// setSelected call runs this listener again, and every run ends with a preview refresh.
	private ItemListener updateOutOfBounds = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if (includeOOB.isSelected() && !endOOB.isSelected() && !leftOOB.isSelected() && !rightOOB.isSelected()){
				//Including out of bounds with no side chosen selects all sides
				if (e.getItemSelectable()==includeOOB) {
					endOOB.setSelected(true);
					leftOOB.setSelected(true);
					rightOOB.setSelected(true);
				} else {
					//Unselecting the last side also unselects the overall include OOB check box
					includeOOB.setSelected(false);
				}
			}
			updatePreview();
		}
	};
	// Called from updatePreview after the new court is built, so the instanceof and league checks
	// see the league currently chosen.
	private void enableCheckboxes() {
		showNoChargeArea.setEnabled((court instanceof NBACourt ||
									 court instanceof NBAAdjustedCourt ||
									 court instanceof FIBACourt));
		
		// Clearing lane markings fires its listener, which runs updatePreview again. The outer
		// call then carries on and reads the cleared box.
		showLaneMarkings.setEnabled(showLanes.isSelected());
		if (!showLanes.isSelected()) showLaneMarkings.setSelected(false);
	
		zoomOnGoal.setEnabled(!fullCourt.isSelected());
	
		// The additional court lines are disabled for any league whose name starts with "FIBA".
		showAdditionalLines.setEnabled(!court.getLeague().toString().startsWith("FIBA"));
	
		//sides can only be chosen while "Include OOB" is enabled and selected
		endOOB.setEnabled(includeOOB.isEnabled() &&  includeOOB.isSelected());
		leftOOB.setEnabled(includeOOB.isEnabled() && includeOOB.isSelected());
		rightOOB.setEnabled(includeOOB.isEnabled() && includeOOB.isSelected());
	}
	
	// The court is built fresh from the chosen league rather than changed in place. Only the
	// control values carry over from the previous court.
	private void updatePreview()
	{
		court = (new BasketballCourtFactory()).create((BasketballCourt.League) courtType.getSelectedItem());
		// Argument order: forecourt, backcourt, full court, zoom (always false here), include out
		// of bounds, then exclude end, left and right.
		court.configure(foreCourt.isSelected(),backCourt.isSelected(),fullCourt.isSelected(),false,includeOOB.isSelected(),!endOOB.isSelected(),!leftOOB.isSelected(),!rightOOB.isSelected());
		enableCheckboxes();
		court.setShowGoal(showGoal.isSelected());
		court.setShowNoChargeArea(showNoChargeArea.isSelected());
		court.setShowLanes(showLanes.isSelected());
		court.setShowLaneMarkings(showLaneMarkings.isSelected());
		court.setShow3PtLine(show3PtLine.isSelected());
		court.setShowAdditionalLines(showAdditionalLines.isSelected());
		court.setShowMidcourtCircle(showMidcourtCircle.isSelected());
		
		preview.setCourt(court);
		// The preview draws the edited frame over the new court.
		preview.setFrame(frame,0,0);
	}
	
	// Null after Cancel, otherwise the edited or newly created play.
	public Play getPlay() { return play; }

	JButton ok = new JButton("Ok");
	JButton cancel = new JButton("Cancel");
	// Set to null by Cancel. edit reads this field to tell whether the dialog was accepted.
	Play play;
	// The frame that receives the court when it is not applied to all frames. It is also the frame
	// drawn in the preview.
	Frame frame;
}
