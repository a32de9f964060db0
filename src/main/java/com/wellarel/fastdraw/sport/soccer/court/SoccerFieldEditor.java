/*
 * Modal dialog that creates a new Play or edits an existing one, covering its labels and its
 * soccer field. The constructor picks a working field: a copy of the play's court, else the field
 * last saved in preferences, else a U6YouthField. It then loads the controls, wires the listeners,
 * lays out the panels and shows itself, which blocks until the dialog is hidden. Each control
 * change goes through updatePreview, which writes the control values into the field and redraws
 * the preview. A pitch-size change rebuilds the field through updateField, and dragging on the
 * preview sets a custom drawing area. Ok checks the inputs and writes everything into the play and
 * preferences, while Cancel nulls the play so getPlay returns null.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.MouseMultiAdapter;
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
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Dialog to edit soccer fields
 */
public class SoccerFieldEditor extends JDialog implements CourtEditor
{
	/**
	 * Smallest width and height, in the preview's field units, that validateSubCourt allows for
	 * the drawing area.
	 */
	public static final int MIN_FIELD_SIZE = 30;

	public JTextField name = new JTextField("", 25);
	/**
	 * Label combos are filled from the current project when the dialog is built; the Add buttons
	 * reload the team and series models afterwards.
	 */
	public JComboBox team = new JComboBox(Project.getCurrent().getTeamSet().getLabels());
	public JComboBox series = new JComboBox(Project.getCurrent().getSeriesSet().getLabels());
	public SeasonComboBox season = new SeasonComboBox(false);
	public JComboBox category = new JComboBox(Project.getCurrent().getCategorySet().getLabels());
	/**
	 * Index 0 means a normal play and index 1 a building block; the constructor and Ok convert
	 * isBuildingBlock to and from this index.
	 */
	public JComboBox type = new JComboBox(new String[]{"Play", "Building Block"});
	public JButton addTeam = new JButton("Add...");
	public JButton addSeries = new JButton("Add...");
	public JComboBox orientation = new JComboBox();
	public JComboBox pitchSize = new JComboBox();
	public JComboBox positionScale = new JComboBox(PositionStencil.SCALE.values());

	// Drawing Area
	public JRadioButton half = new JRadioButton("Half");
	public JRadioButton full = new JRadioButton("Full");
	public JRadioButton custom = new JRadioButton("Custom");
	/**
	 * Groups the three drawing-area buttons so only one is selected at a time; the constructor
	 * selects exactly one of them.
	 */
	ButtonGroup sizeGroup = new ButtonGroup();
	/**
	 * Filled by fillSizeLabel with the drawing area's position and size.
	 */
	public JLabel sizeLabel = new JLabel("");

	// Field Contents.
	public JComboBox goals = new JComboBox();
	public JCheckBox showGoalArea = new JCheckBox("Show Goal Area");
	public JCheckBox showPenaltyArea = new JCheckBox("Show Penalty Area");
	public JCheckBox showPenaltySpot = new JCheckBox("Include Penalty Spot");
	public JCheckBox showGoalAreaBoundary = new JCheckBox("Goal Area Boundary");
	public JCheckBox showCornerArcs = new JCheckBox("Show Corner Arcs");
	public JCheckBox showMidfieldCircle = new JCheckBox("Show Midfield Circle");
	public JCheckBox showMidfieldSpot = new JCheckBox("Include Midfield Spot");

	// Preview.
	public CourtPreview preview = new CourtPreview();

	/**
	 * Working field that every control edits; updateField swaps in a new object, so Ok stores
	 * whatever field this holds at that moment.
	 */
	SoccerField pitch;
	/**
	 * Store where Ok saves the field's bytes, which the constructor reads back as the starting
	 * field for a new play.
	 */
	private static final Preferences prefs = ProgramSettings.getPreferences();
	public static final String LAST_SOCCERFIELD = "last.soccerfield";

	JButton ok = new JButton("Ok");
	JButton cancel = new JButton("Cancel");

	/**
	 * Play being edited or created; Cancel sets it to null, which is how callers of getPlay tell
	 * that the dialog was cancelled.
	 */
	Play play;

	/**
	 * Opens the dialog for a new play.
	 */
	public SoccerFieldEditor(JFrame owner)
	{
		this(owner, null);
	}

	/**
	 * Assisted-injection constructor; a null play means a new play is built from the play
	 * library's current selections.
	 */
	@Inject
	public SoccerFieldEditor(@Assisted JFrame frame, @Assisted @Nullable Play play)
	{
		super(frame, "FastDraw", true);
		// Set up the dialog.	
		String frameTitle = play == null ? "New Play" : "Edit Play";

		team.setMaximumRowCount(30);
		series.setMaximumRowCount(30);
		category.setMaximumRowCount(30);
		type.setMaximumRowCount(30);
		name.setFont(name.getFont().deriveFont(Font.BOLD));

		preview.getRenderProperties().highlightVisibleRectangle = true;
		preview.getRenderProperties().fillColorBackground = true;

		sizeGroup.add(half);
		sizeGroup.add(full);
		sizeGroup.add(custom);

		if (play != null)
		{
			// Works on the court's copy(), and only Ok puts the working field back onto the play.
			pitch = (SoccerField) play.getCourt().copy();
		}
		if (pitch == null)
		{
			// With no play given, falls back to the field last saved by Ok.
			pitch = new SoccerFieldFactory().read(prefs.getByteArray(LAST_SOCCERFIELD, null));
		}
		if (pitch == null)
		{
			pitch = new U6YouthField();
		}
		preview.setCourt(pitch);
		// One adapter receives press, release and drag events, so its anchor point is shared
		// across all three.
		preview.addMouseListener(previewMouseAdapter);
		preview.addMouseMotionListener(previewMouseAdapter);

		if (play == null)
		{
			// A new play takes its team, series, season, category and type from the current play
			// library and uses the working field.
			play = new Play(Project.getCurrent());
			play.setTeam(FastDrawGUI.currentPlayLibrary().getOperableTeam());
			play.setSeries(FastDrawGUI.currentPlayLibrary().getOperableSeries());
			play.setSeason(FastDrawGUI.currentPlayLibrary().getSelectedSeason());
			play.setCategory(FastDrawGUI.currentPlayLibrary().getCategory());
			play.setBuildingBlock(FastDrawGUI.currentPlayLibrary().isBuildingBlock());
			play.setCourt(pitch);
		}
		this.play = play;

		// Load the controls.
		name.setText(this.play.getName());
		team.setSelectedItem(this.play.getTeam());
		series.setSelectedItem(this.play.getSeries());
		season.selectYear(this.play.getSeason());
		category.setSelectedItem(this.play.getCategory());
		type.setSelectedIndex(this.play.isBuildingBlock() ? 1 : 0);

		orientation.setModel(new DefaultComboBoxModel(SoccerField.OrientationList.toVector()));
		pitchSize.setModel(new DefaultComboBoxModel(SoccerField.PitchList.toVector()));

		orientation.setSelectedItem(pitch.getOrientation());
		pitchSize.setSelectedItem(pitch.getPitch());
		// The stored numeric scale is mapped through SCALE.get to its enum constant, and that
		// constant's ordinal selects the matching combo entry.
		positionScale.setSelectedIndex(PositionStencil.SCALE.get(pitch.getPositionScale()).ordinal());

		// Static flag on Goals that follows the orientation; updatePreview sets it again whenever
		// the orientation changes.
		SoccerField.Goals.setVertical(pitch.getOrientation() == Court.Orientation.Vertical);
		// A drawing area equal to the field rectangle selects Full and one equal to the half-field
		// rectangle selects Half; any other area, such as one dragged on the preview, selects
		// Custom.
		if (pitch.getSubCourtRectangle().equals(pitch.getFieldRectangle()))
		{
			full.setSelected(true);
		}
		else if (pitch.getSubCourtRectangle().equals(pitch.getHalfFieldRectangle()))
		{
			half.setSelected(true);
		}
		else
		{
			custom.setSelected(true);
		}
		fillSizeLabel();
		goals.setModel(new DefaultComboBoxModel(SoccerField.GoalsList.toVector()));
		goals.setSelectedItem(pitch.getGoals());
		showGoalArea.setSelected(pitch.isShowGoalArea());
		showPenaltyArea.setSelected(pitch.isShowPenaltyArea());
		showPenaltySpot.setSelected(pitch.isShowPenaltySpot());
		showGoalAreaBoundary.setSelected(pitch.isShowGoalAreaBoundary());
		showCornerArcs.setSelected(pitch.isShowCornerArcs());
		showMidfieldCircle.setSelected(pitch.isShowMidfieldCircle());
		showMidfieldSpot.setSelected(pitch.isShowMidfieldSpot());

		// Enables only the checkboxes for features this pitch defines, for example corner arcs
		// only when getCornerArc is above zero.
		enableCheckboxes();

		// Runs before the item listeners are attached, so loading the controls above fires no
		// updates.
		updatePreview();

		orientation.addItemListener(updateItemListener);
		positionScale.addItemListener(updateItemListener);
		goals.addItemListener(updateItemListener);
		showGoalArea.addItemListener(updateItemListener);
		showPenaltyArea.addItemListener(updateItemListener);
		showPenaltySpot.addItemListener(updateItemListener);
		showGoalAreaBoundary.addItemListener(updateItemListener);
		showCornerArcs.addItemListener(updateItemListener);
		showMidfieldCircle.addItemListener(updateItemListener);
		showMidfieldSpot.addItemListener(updateItemListener);
		half.addItemListener(updateItemListener);
		full.addItemListener(updateItemListener);
		custom.addItemListener(updateItemListener);
		// Pitch size has its own listener because a change rebuilds the whole field instead of
		// only updating it.
		pitchSize.addItemListener(new java.awt.event.ItemListener()
		{

			public void itemStateChanged(ItemEvent e)
			{
				updateField();
			}
		});
		// Pull the interface components together.
		JPanel top = new JInsetPanel(new MatrixLayout(3, 4, 10, 0));

		top.add(new JLabel("Play Name:"));
		top.add(name);
		top.add(new JLabel("Type:"));
		top.add(type);
		top.add(new JLabel("Team:"));
		top.add(new BorderPanel(10, new Component[]{team, null, null, null, addTeam}));
		top.add(new JLabel("Season:"));
		top.add(season);
		// The series label text comes from the current sport module.
		top.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));
		top.add(new BorderPanel(10, new Component[]{series, null, null, null, addSeries}));
		top.add(new JSpacer(0, 0));
		top.add(new JSpacer(0, 0));

		JInsetPanel pitchPanel = new MatrixPanel(3, 2, 20, 0,
				new Object[]
				{
					"Pitch Size:", pitchSize, "Orientation:", orientation, "Position Size:", positionScale
				});
		pitchPanel.setBorder(BorderFactory.createTitledBorder("Soccer Field"));
		JInsetPanel drawing = new LeftSidePanel(0, 0, true,
				new Object[]
				{
					full, half, custom
				});
		drawing.setBorder(BorderFactory.createTitledBorder("Drawing Area"));

		JPanel content = new LeftSidePanel(
				new Object[]{new FlowPanel(new Object[]
							{
								"Show Goals:", goals
							}),
					showGoalArea,
					new FlowPanel(new Object[]{new JSpacer(20, 1), showPenaltyArea}),
					new FlowPanel(new Object[]{new JSpacer(40, 1), showPenaltySpot}),
					showGoalAreaBoundary, showCornerArcs,
					showMidfieldCircle,
					new FlowPanel(new Object[]{new JSpacer(20, 1), showMidfieldSpot}),});
		content.setBorder(BorderFactory.createTitledBorder("Field Contents"));

		ok.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// Checks run in order (name, team, series, season); the first failure shows a
				// message, focuses that control and leaves the dialog open.
				if (name.getText().trim().length() == 0)
				{
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please enter a Play Name", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					Focus.request(name);
				}
				else if (team.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please select a Team", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					Focus.request(team);
				}
				else if (series.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please select a " + SportModule.getCurrent().getSeriesText(), "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					Focus.request(series);
				}
				else if (season.getSelectedYear() <= 0)
				{
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please select a Season", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					Focus.request(season);
				}
				else
				{
					// Clamps the drawing area before it is stored, because a custom drag or a
					// pitch change can leave it too small or too large.
					pitch.setSubCourtRectangle(validateSubCourt(pitch.getSubCourtRectangle()));

					// Called before any setter, so the restore manager sees the play as it was
					// before these changes.
					FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(SoccerFieldEditor.this.play);
					SoccerFieldEditor.this.play.setName(name.getText());
					SoccerFieldEditor.this.play.setTeam((LabelSet.Label) team.getSelectedItem());
					SoccerFieldEditor.this.play.setSeries((LabelSet.Label) series.getSelectedItem());
					SoccerFieldEditor.this.play.setSeason(season.getSelectedYear());
					SoccerFieldEditor.this.play.setCategory((LabelSet.Label) category.getSelectedItem());
					SoccerFieldEditor.this.play.setBuildingBlock(type.getSelectedIndex() == 1);
					SoccerFieldEditor.this.play.setCourt(pitch);
					SoccerFieldEditor.this.play.setModified();
					// A failure to save the preferences is ignored; the play is still updated and
					// the dialog still closes.
					try
					{
						prefs.putByteArray(LAST_SOCCERFIELD, pitch.getBytes());
						prefs.flush();
					}
					catch (Exception exc)
					{
					}

					// Hiding the modal dialog returns control to the code that opened it, which
					// then reads getPlay.
					SoccerFieldEditor.this.setVisible(false);
				}
			}
		});
		cancel.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				SoccerFieldEditor.this.play = null;
				SoccerFieldEditor.this.setVisible(false);
			}
		});
		addTeam.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// After the action runs, the team model is reloaded and the newest label is
				// selected.
				NewTeamAction nta = new NewTeamAction(SoccerFieldEditor.this);
				nta.exec();
				team.setModel(new DefaultComboBoxModel(Project.getCurrent().getTeamSet().getLabels()));
				team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
			}
		});
		addSeries.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				NewSeriesAction nsa = new NewSeriesAction(SoccerFieldEditor.this);
				nsa.exec();
				series.setModel(new DefaultComboBoxModel(Project.getCurrent().getSeriesSet().getLabels()));
				series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
			}
		});
		FlowPanel buttons = new FlowPanel(1, 10, 10,
				new Object[]
				{
					ok, cancel
				});

		JPanel prev = new BorderPanel(new Component[]{preview});
		prev.setBorder(BorderFactory.createTitledBorder("Preview"));
		JInsetPanel left = new BorderPanel(10, 10,
				new Component[]
				{
					null, top,
					new TopPanel(
					new Object[]
					{
						new LeftSidePanel(0, 10, true,
					new Object[]
					{
						pitchPanel, prev
					}),
						new LeftSidePanel(0, 10, true,
					new Object[]
					{
						drawing, content, buttons
					})
					})
				});
		left.setInsets(8);

		JTitledPanel dialogPanel = new JTitledPanel(frameTitle, left);
		JPanel p = new BorderPanel(new Component[]{dialogPanel});
		p.setBackground(Color.white);
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		getContentPane().add(p);

		// Closing the window clicks Cancel, so it behaves exactly like Cancel and returns a null
		// play.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{

			public void windowClosing(WindowEvent e)
			{
				cancel.doClick();
			}
		});
		pack();
		// Set the position of the dialog.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on the screen.
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);

		// Blocks here because the dialog is modal, so the constructor returns only after Ok or
		// Cancel hides it.
		setVisible(true);
	} // End Constructor.

	private void fillSizeLabel()
	{
		Rectangle2D.Double r = pitch.getSubCourtRectangle();
		sizeLabel.setText("x: " + r.x + ", y:" + r.y + ", width:" + r.width + ", height:" + r.height);
	}
	/**
	 * Press sets the anchor p1, drag stretches the rectangle from p1 to the current point, and
	 * release clamps the result.
	 */
	MouseMultiAdapter previewMouseAdapter = new MouseMultiAdapter()
	{

		Point p1, p2;
		Rectangle2D.Double dragRect = new Rectangle2D.Double();

		@Override
		public void mousePressed(MouseEvent e)
		{
			p1 = p2 = e.getPoint();
			// With p1 equal to p2 this starts a zero-size rectangle at the press point.
			mouseDragged(e);

			// Selecting Custom fires updatePreview, which then leaves the dragged rectangle alone
			// because neither Full nor Half is selected.
			custom.setSelected(true);

		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// A click without a drag leaves a 0 by 0 rectangle, which is widened here to 30 by 30.
			dragRect = validateSubCourt(dragRect);
			pitch.setSubCourtRectangle(dragRect);
			preview.repaint();
			p1 = p2 = null;
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{

			p2 = e.getPoint();
			// Converts pixel points to field coordinates; setFrameFromDiagonal gives a positive
			// width and height whichever way the drag goes.
			dragRect.setFrameFromDiagonal(preview.toFeet(p1), preview.toFeet(p2));
			pitch.setSubCourtRectangle(dragRect);
			preview.repaint();
		}
	};

	/**
	 * Clamps r in place and returns the same object. It first limits the size to between
	 * MIN_FIELD_SIZE and the full court, then shifts r left or up so its far edges stay inside.
	 * For example, on a court 100 wide, x 90 with width 20 ends at 110, so x becomes 80. Only the
	 * right and bottom edges are pulled in.
	 */
	private Rectangle2D.Double validateSubCourt(Rectangle2D.Double r)
	{
		if (r.getWidth() < SoccerFieldEditor.MIN_FIELD_SIZE)
		{
			r.setRect(r.getX(), r.getY(), SoccerFieldEditor.MIN_FIELD_SIZE, r.getHeight());
		}

		if (r.getHeight() < SoccerFieldEditor.MIN_FIELD_SIZE)
		{
			r.setRect(r.getX(), r.getY(), r.getWidth(), SoccerFieldEditor.MIN_FIELD_SIZE);
		}

		// Size is capped before the position checks so the shifts below cannot move r past the
		// left or top edge.
		if (r.getWidth() > pitch.getFullCourtRectangle().getWidth())
		{
			r.setRect(r.getX(), r.getY(), pitch.getFullCourtRectangle().getWidth(), r.getHeight());
		}
		if (r.getHeight() > pitch.getFullCourtRectangle().getHeight())
		{
			r.setRect(r.getX(), r.getY(), r.getWidth(), pitch.getFullCourtRectangle().getHeight());
		}

		// Moves r instead of shrinking it, so the width set above is kept.
		if (r.getMaxX() > pitch.getFullCourtRectangle().getWidth())
		{
			r.setRect(pitch.getFullCourtRectangle().getWidth() - r.getWidth(), r.getY(), r.getWidth(), r.getHeight());
		}

		if (r.getMaxY() > pitch.getFullCourtRectangle().getHeight())
		{
			r.setRect(r.getX(), pitch.getFullCourtRectangle().getHeight() - r.getHeight(), r.getWidth(), r.getHeight());
		}
		return r;
	}
	private ItemListener updateItemListener = new ItemListener()
	{

		public void itemStateChanged(ItemEvent e)
		{
			updatePreview();
		}
	};
	private ChangeListener updateChangeListener = new ChangeListener()
	{

		public void stateChanged(ChangeEvent e)
		{
			updatePreview();
		}
	};

	/**
	 * Enables each checkbox from the pitch's own measurements; null areas or zero distances and
	 * radii mean the feature does not exist on this pitch.
	 */
	private void enableCheckboxes()
	{
		showGoalArea.setEnabled(pitch.getGoalArea() != null);
		showPenaltyArea.setEnabled(pitch.getPenaltyArea() != null);
		showPenaltySpot.setEnabled(pitch.getPenaltySpotDistance() > 0 && pitch.getPenaltySpotRadius() > 0);

		showGoalAreaBoundary.setEnabled(pitch.getGoalAreaBoundaryDistance() > 0);
		showCornerArcs.setEnabled(pitch.getCornerArc() > 0);
		showMidfieldCircle.setEnabled(pitch.getMidfieldCircleRadius() > 0);
		showMidfieldSpot.setEnabled(pitch.getMidfieldSpotRadius() > 0);
	}

	// Called when pitch size changes.
	private void updateField()
	{
		// Keeps the old drawing area so it carries over to the new pitch, clamped to that pitch's
		// size.
		Rectangle2D.Double r = pitch.getSubCourtRectangle();
		// The new field starts with default settings; updatePreview below copies the current
		// control values into it.
		pitch = (new SoccerFieldFactory()).create((SoccerField.Pitch) pitchSize.getSelectedItem());

		// Validate the Rectangle.
		r = validateSubCourt(r);
		pitch.setSubCourtRectangle(r);

		// Redoes the enabled states because the new pitch may define different features.
		enableCheckboxes();

		updatePreview();

	}

	/**
	 * Full and Half reset the drawing area on every call, so they follow the current pitch, while
	 * Custom keeps the dragged rectangle.
	 */
	private void updatePreview()
	{
		if (full.isSelected())
		{
			pitch.setSubCourtRectangle(pitch.getFieldRectangle());
		}
		else if (half.isSelected())
		{
			pitch.setSubCourtRectangle(pitch.getHalfFieldRectangle());
		}
		pitch.setOrientation((Court.Orientation) orientation.getSelectedItem());
		pitch.setPositionScale(((PositionStencil.SCALE) positionScale.getSelectedItem()).getScale());

		SoccerField.Goals.setVertical(pitch.getOrientation() == Court.Orientation.Vertical);
		// Repaints the goals combo so its items redraw after the static vertical flag changes.
		goals.repaint();

		pitch.setGoals((SoccerField.Goals) goals.getSelectedItem());
		pitch.setShowGoalArea(showGoalArea.isSelected());
		pitch.setShowPenaltyArea(showPenaltyArea.isSelected());
		pitch.setShowPenaltySpot(showPenaltySpot.isSelected());
		pitch.setShowGoalAreaBoundary(showGoalAreaBoundary.isSelected());
		pitch.setShowCornerArcs(showCornerArcs.isSelected());
		pitch.setShowMidfieldCircle(showMidfieldCircle.isSelected());
		pitch.setShowMidfieldSpot(showMidfieldSpot.isSelected());

		// Enable/disable dependant checkboxes.
		showPenaltyArea.setEnabled(pitch.getPenaltyArea() != null && showGoalArea.isSelected());
		showPenaltySpot.setEnabled(pitch.getPenaltySpotDistance() > 0
				&& pitch.getPenaltySpotRadius() > 0
				&& showPenaltyArea.isEnabled() && showPenaltyArea.isSelected());
		showMidfieldSpot.setEnabled(pitch.getMidfieldSpotRadius() > 0 && showMidfieldCircle.isSelected());

		preview.setCourt(pitch);
		// Shows the play's first frame on the updated field.
		preview.setFrame(play.get(0), 0, 0);

	}

	/**
	 * Returns the edited play, or null after Cancel or a window close.
	 */
	public Play getPlay()
	{
		return play;
	}
} // End SoccerFieldEditor.
