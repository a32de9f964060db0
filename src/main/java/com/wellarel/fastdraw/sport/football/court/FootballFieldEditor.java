/*
 * A modal dialog for creating or editing a football play: it edits the play's name, team, series,
 * season, category and type, and sets which part of the field is drawn. All field settings are
 * worked on in a separate field object, ff, which is taken from the play, or else read from saved
 * preferences, or else a new NFLFootballField. Every control change, and every drag in the
 * preview, writes into ff through updatePreview. The preview then redraws the play's first frame,
 * shifted by how far the ball location and line of scrimmage have moved. Ok checks the inputs,
 * shifts every stencil in every frame by that same amount, puts ff on the play and saves its
 * bytes; Cancel clears the play, so getPlay returns null.
 */
package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtPreview;
import com.wellarel.fastdraw.court.DistanceVector;
import com.wellarel.fastdraw.court.DistanceVector.Distance;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.PositionStencil.SCALE;
import com.wellarel.fastdraw.stencil.Stencil;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.awt.Color;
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
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The constructor shows the dialog itself, and because the dialog is modal it only returns once Ok
 * or Cancel has hidden it. A caller can therefore read getPlay right after construction.
 */
public class FootballFieldEditor extends JDialog implements CourtEditor {
	public JTextField name = new JTextField("", 25);
	public JComboBox team = new JComboBox(Project.getCurrent().getTeamSet().getLabels());
	public JComboBox series = new JComboBox(Project.getCurrent().getSeriesSet().getLabels());
	public SeasonComboBox season = new SeasonComboBox(false);
	public JComboBox category = new JComboBox(Project.getCurrent().getCategorySet().getLabels());
	public JComboBox type = new JComboBox(new String[]{"Play", "Building Block"});
	public JButton addTeam = new JButton("Add...");
	public JButton addSeries = new JButton("Add...");

	public JComboBox playTop = new JComboBox();
	public JComboBox playBottom = new JComboBox();
	/**
	 * These combo models keep no selection of their own. They work out the selected entry from
	 * ff's sub-court rectangle each time, so they must be rebuilt with resetVector whenever ff or
	 * its rectangle changes.
	 */
	TopBoundsModel topModel = new TopBoundsModel();
	BottomBoundsModel bottomModel = new BottomBoundsModel();
	/**
	 * Holds the line of scrimmage in the field's own distance units, the same units as the
	 * distance vector entries. updatePreview keeps its range inside both the visible rectangle and
	 * the field of play.
	 */
	public JSlider lineOfScrimmage = new JSlider(JSlider.VERTICAL);
	public JCheckBox includeLeftSideline = new JCheckBox("Include Left Sideline");
	public JCheckBox includeRightSideline = new JCheckBox("Include Right Sideline");
	/**
	 * Holds ten times the ball location, so its integer steps give tenths. updatePreview divides
	 * by 10 before storing the value in ff.
	 */
	public JSlider ballLocation = new JSlider(JSlider.HORIZONTAL);
	public JCheckBox showHashMarks = new JCheckBox("Show Hash Marks");
	public JCheckBox showYardLines = new JCheckBox("Show Yard Lines");
	public JCheckBox showNumbers = new JCheckBox("Show Numbers");
	public JCheckBox show5YardLines = new JCheckBox("Show 5 Yard Lines");
	public JComboBox field = new JComboBox(FootballField.fieldNames);
	public JComboBox positionScale = new JComboBox(PositionStencil.SCALE.values());
	public CourtPreview preview = new CourtPreview();

	/**
	 * The working field. updateField replaces it with a new object when the field type changes,
	 * and both bounds models read it live rather than holding a copy.
	 */
	FootballField ff;
	private static final Preferences prefs = ProgramSettings.getPreferences();
	/**
	 * Preference key under which Ok stores the accepted field's bytes. The constructor reads it
	 * back as the starting field for a play that has no court of its own.
	 */
	public static final String LAST_FOOTBALLFIELD = "last.footballfield";
	JButton ok = new JButton("Ok");
	JButton cancel = new JButton("Cancel");
	/**
	 * The play being edited. Cancel sets it to null, which is what getPlay reports.
	 */
	Play play;

	/**
	 * Opens the dialog for a new play.
	 */
	public FootballFieldEditor(JFrame owner) {
		this(owner, null);
	}

	/**
	 * Guice assisted-injection constructor. A null play means a new play is built from the current
	 * play library's selections.
	 */
	@Inject
	public FootballFieldEditor(@Assisted JFrame owner, @Assisted @Nullable Play play) {
		super(owner, "FastDraw", true);
		String title = (play == null ? "New Play" : "Edit Play");

		team.setMaximumRowCount(30);
		series.setMaximumRowCount(30);
		category.setMaximumRowCount(30);
		type.setMaximumRowCount(30);
		name.setFont(name.getFont().deriveFont(Font.BOLD));
		preview.getRenderProperties().highlightVisibleRectangle = true;

		preview.getRenderProperties().fillColorBackground = true;
		preview.getRenderProperties().drawLineOfScrimmage = true;
		preview.getRenderProperties().drawBallLocation = true;

		// The play's own court is left alone here, and its old ball location and line of scrimmage
		// are what the preview and Ok subtract to find the shift.
		if (play != null)
			ff = (FootballField)play.getCourt().copy();
		if (ff == null) {
			FootballFieldFactory fff = new FootballFieldFactory();
			byte data[] = prefs.getByteArray(LAST_FOOTBALLFIELD, null);
			ff = fff.read(data);
		}
		if (ff == null)
			ff = new NFLFootballField();
		preview.setCourt(ff);

		preview.addMouseListener(previewMouseAdapter);
		preview.addMouseMotionListener(previewMouseAdapter);

		// For a new play the court is ff itself, so the shift is zero for as long as ff remains
		// that same object.
		if (play == null) {
			play = new Play(Project.getCurrent());
			play.setTeam(FastDrawGUI.currentPlayLibrary().getOperableTeam());
			play.setSeries(FastDrawGUI.currentPlayLibrary().getOperableSeries());
			play.setSeason(FastDrawGUI.currentPlayLibrary().getSelectedSeason());
			play.setCategory(FastDrawGUI.currentPlayLibrary().getCategory());
			play.setBuildingBlock(FastDrawGUI.currentPlayLibrary().isBuildingBlock());
			play.setCourt(ff);
		}
		this.play = play;

		name.setText(play.getName());
		team.setSelectedItem(play.getTeam());
		series.setSelectedItem(play.getSeries());
		season.selectYear(play.getSeason());
		category.setSelectedItem(play.getCategory());
		type.setSelectedIndex(play.isBuildingBlock() ? 1 : 0);

		// Both vectors must be built before setModel, because the combo box immediately asks the
		// model for its size and selected item, and both read the vector.
		topModel.resetVector();
		bottomModel.resetVector();
		playTop.setModel(topModel);
		playBottom.setModel(bottomModel);
		field.setSelectedIndex(ff.getFieldType());
		positionScale.setSelectedIndex(PositionStencil.SCALE.get(ff.getPositionScale()).ordinal());

		// The slider labels skip every distance whose text ends in "5". Each label is keyed by its
		// distance cast to an int, so the labels line up with the slider's own units.
		Hashtable<Integer, JLabel> los = new Hashtable<Integer, JLabel>();
		for (Distance distance : ff.getDistanceVector()) {
			if (!distance.text.endsWith("5"))
				los.put((int)distance.distance, new JLabel(distance.text));
		}
		for (JLabel label : los.values())
			label.setForeground(FootballField.WHITE);
		// Limits the slider to where the visible rectangle overlaps the field of play, that is,
		// between the end-zone length and end zone plus field length. This is the same clamp that
		// updatePreview applies later.
		lineOfScrimmage.setMinimum((int)Math.max(ff.getSubCourtRectangle().getMinY(), ff.getEndZoneLength()));
		lineOfScrimmage.setMaximum((int)Math.min(ff.getSubCourtRectangle().getMaxY(), ff.getEndZoneLength()
				+ ff.getFieldOfPlayLength()));
		lineOfScrimmage.setValue((int)ff.getLineOfScrimmage());
		lineOfScrimmage.setOpaque(true);
		lineOfScrimmage.setBackground(FootballField.GREEN);
		lineOfScrimmage.setForeground(FootballField.WHITE);
		lineOfScrimmage.setLabelTable(los);
		// Inverted so that the minimum sits at the top, in the same direction as Top of Play above
		// Bottom of Play.
		lineOfScrimmage.setInverted(true);
		lineOfScrimmage.setMajorTickSpacing(30);
		lineOfScrimmage.setMinorTickSpacing(15);
		lineOfScrimmage.setPaintLabels(true);
		lineOfScrimmage.setPaintTicks(true);
		lineOfScrimmage.setPaintTrack(true);
		lineOfScrimmage.setPreferredSize(new Dimension(85, 150));

		// A sideline counts as included when the rectangle reaches within one unit of that edge of
		// the field.
		includeLeftSideline.setSelected(ff.getSubCourtRectangle().getMinX() < 1.0);
		includeRightSideline.setSelected(ff.getSubCourtRectangle().getMaxX() > (ff.getFieldWidth() - 1.0));
		{	// +/- 10 = tenths of yards
			// The range runs from hash mark to hash mark. For example, with width 50, outside
			// distance 20 and hash length 2: min = 10*(50-20+2)/2 = 160 and max = 10*(50+20-2)/2 =
			// 340.
			double min = (10 * (ff.getFieldWidth() - ff.getHashOutsideDistance() + ff.getHashLength()) / 2.0);
			double max = (10 * (ff.getFieldWidth() + ff.getHashOutsideDistance() - ff.getHashLength()) / 2.0);
			// Clamps the stored ball location into the range. With the numbers above, a stored 12
			// gives 120, which is raised to 160.
			double value = Math.max(min, Math.min(max, 10 * ff.getBallLocation()));
			ballLocation.getModel().setRangeProperties((int)value, 0, (int)min, (int)max, false);
			Hashtable<Integer, JLabel> bl = new Hashtable<Integer, JLabel>();
			bl.put((int)min, new JLabel("L"));
			bl.put((int)max, new JLabel("R"));
			bl.put((int)(10 * ff.getFieldWidth() / 2.0), new JLabel("C"));
			for (JLabel label : bl.values())
				label.setForeground(FootballField.WHITE);
			ballLocation.setLabelTable(bl);
			// With the same numbers the spacing is 10*(20-2)/2 = 90, so the major ticks at 160,
			// 250 and 340 fall on the L, C and R labels.
			ballLocation.setMajorTickSpacing((int) (10 * (ff.getHashOutsideDistance() - ff.getHashLength()) / 2.0));
		}
		ballLocation.setOpaque(true);
		ballLocation.setBackground(FootballField.GREEN);
		ballLocation.setForeground(FootballField.WHITE);
		ballLocation.setPaintLabels(true);
		ballLocation.setPaintTicks(true);
		ballLocation.setPaintTrack(true);
		showHashMarks.setSelected(ff.isShowHashMarks());
		showYardLines.setSelected(ff.isShowYardLines());
		showNumbers.setSelected(ff.isShowNumbers());
		show5YardLines.setSelected(ff.isShow5YardLines());
		showNumbers.setEnabled(showYardLines.isSelected());
		show5YardLines.setEnabled(showYardLines.isSelected());

		// Runs once before any listener is attached, so that this first sync cannot trigger
		// further updates.
		updatePreview();
		playTop.addItemListener(updateItemListener);
		playBottom.addItemListener(updateItemListener);
		lineOfScrimmage.addChangeListener(updateChangeListener);
		includeLeftSideline.addItemListener(updateItemListener);
		includeRightSideline.addItemListener(updateItemListener);
		ballLocation.addChangeListener(updateChangeListener);
		showHashMarks.addItemListener(updateItemListener);
		showYardLines.addItemListener(updateItemListener);
		showNumbers.addItemListener(updateItemListener);
		show5YardLines.addItemListener(updateItemListener);

		positionScale.addItemListener(updateItemListener);
		// Changing the field type goes through updateField rather than updatePreview, because ff
		// has to be replaced and the slider ranges recomputed first.
		field.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateField();
			}
		});
		JPanel details = new JInsetPanel(new MatrixLayout(3, 4, 10, 0));
		details.add(new JLabel("Play Name:"));
		details.add(name);
		details.add(new JLabel("Category:"));
		details.add(category);
		details.add(new JLabel("Team:"));
		details.add(new BorderPanel(10, team, null, null, null, addTeam));
		details.add(new JLabel("Season:"));
		details.add(season);
		details.add(new JLabel("Type:"));
		details.add(type);
		details.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));
		details.add(new BorderPanel(10, series, null, null, null, addSeries));

		JPanel plottingBoundsInner = new JInsetPanel(new MatrixLayout(3, 2, 20, 0));
		plottingBoundsInner.add(new JLabel("Top of Play:"));
		plottingBoundsInner.add(playTop);
		plottingBoundsInner.add(new JLabel("Line of Scrimmage:"));
		plottingBoundsInner.add(new FlowPanel(lineOfScrimmage));
		plottingBoundsInner.add(new JLabel("Bottom of Play:"));
		plottingBoundsInner.add(playBottom);
		JPanel plottingBounds = new LeftSidePanel(plottingBoundsInner);
		plottingBounds.setBorder(BorderFactory.createTitledBorder("Play Height"));

		JPanel width = new LeftSidePanel(true, new FlowPanel(
				includeLeftSideline,
				20,
				includeRightSideline), new FlowPanel(1, 0, 0, ballLocation));
		width.setBorder(BorderFactory.createTitledBorder("Play Width"));

		LeftSidePanel fieldOptionsInner = new LeftSidePanel(showHashMarks, showYardLines,
				new FlowPanel(new JSpacer(20, 20), showNumbers),
				new FlowPanel(new JSpacer(20, 20), show5YardLines));

		LeftSidePanel fieldOptions = new LeftSidePanel("Field", field, "Position Size", positionScale);
		JPanel fieldSettings = new TopPanel(fieldOptionsInner, 20, fieldOptions);
		fieldSettings.setBorder(BorderFactory.createTitledBorder("Playing Field"));

		// The checks run in order, and the first failure shows a message, moves focus to the
		// offending control and leaves the dialog open. The category is not checked, so it may be
		// stored as null.
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (name.getText().trim().length() == 0) {
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please enter a Play Name", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					Focus.request(name);
					return;
				} else if (team.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please select a Team", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					Focus.request(team);
					return;
				} else if (series.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please select a " + SportModule.getCurrent().getSeriesText(), "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					Focus.request(series);
					return;
				} else if (season.getSelectedYear() <= 0) {
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please select a Season", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
					Focus.request(season);
					return;
				}
				// Tells the restore manager before any setter changes the play.
				FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(FootballFieldEditor.this.play);
				FootballFieldEditor.this.play.setName(name.getText());
				FootballFieldEditor.this.play.setTeam((Label)team.getSelectedItem());
				FootballFieldEditor.this.play.setSeries((Label)series.getSelectedItem());
				FootballFieldEditor.this.play.setSeason(season.getSelectedYear());
				FootballFieldEditor.this.play.setCategory((Label)category.getSelectedItem());
				FootballFieldEditor.this.play.setBuildingBlock(type.getSelectedIndex() == 1);

				// Moves each stencil by the new ball location minus the old (x) and the new line
				// of scrimmage minus the old (y), so that players keep their position relative to
				// the ball and line. For example, a ball moving from 25 to 30 and a line from 40
				// to 35 gives translate(5, -5). This must happen before setCourt, because after
				// that call play.getCourt() is ff and both differences become zero.
				AffineTransform transform = new AffineTransform();
				transform.setToIdentity();
				transform.translate(ff.getBallLocation() - ((FootballField)FootballFieldEditor.this.play.getCourt()).getBallLocation(), ff.getLineOfScrimmage() - ((FootballField)FootballFieldEditor.this.play.getCourt()).getLineOfScrimmage());
				for (Frame frame : FootballFieldEditor.this.play)
					for (Stencil stencil : frame)
						stencil.applyTransform(transform);
				FootballFieldEditor.this.play.setCourt(ff);
				FootballFieldEditor.this.play.setModified();
				// Any exception while saving is swallowed, so a failed save still lets the dialog
				// close.
				try {
					prefs.putByteArray(LAST_FOOTBALLFIELD, ff.getBytes());
					prefs.flush();
				} catch (Exception ex) {
				}
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Setting play to null makes getPlay return null, which is the cancel result.
				FootballFieldEditor.this.play = null;
				setVisible(false);
			}
		});
		// After the team action runs, the model is rebuilt from the team set and the last added
		// team is selected, so a new team appears and is chosen. The Add button for series works
		// the same way.
		addTeam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
		        new NewTeamAction(FootballFieldEditor.this).exec();
		        FootballFieldEditor.this.team.setModel(new DefaultComboBoxModel(Project.getCurrent().getTeamSet().getLabels()));
		        FootballFieldEditor.this.team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
			}
		});
		addSeries.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
		        new NewSeriesAction(FootballFieldEditor.this).exec();
		        FootballFieldEditor.this.series.setModel(new DefaultComboBoxModel(Project.getCurrent().getSeriesSet().getLabels()));
		        FootballFieldEditor.this.series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
			}
		});

		JPanel bottom = new FlowPanel(1, 10, 10, ok, cancel);

		JPanel previewPanel = new BorderPanel(preview);
		previewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
		JInsetPanel panels = new BorderPanel(10, 10, previewPanel, details, null, null,
				new LeftSidePanel(0, 10, true, plottingBounds, width, fieldSettings, bottom));
		panels.setInsets(8);
		JTitledPanel content = new JTitledPanel(title, panels);
		JPanel panel = new BorderPanel(content);
		panel.setBackground(Color.white);
		getContentPane().add(panel);

		// Closing the window with the window control is routed through the Cancel button, so it
		// has the same effect as pressing Cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				cancel.doClick();
			}
		});
		pack();

		// center on screen
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		// Blocks here until Ok or Cancel hides the dialog, because the dialog is modal.
		setVisible(true);
	}

	/**
	 * Dragging in the preview selects the visible area. The rectangle is snapped vertically to
	 * distance vector entries and horizontally to the full width or the middle third.
	 */
	MouseMultiAdapter previewMouseAdapter = new MouseMultiAdapter() {
		Point p1, p2;
		Rectangle2D.Double dragRect = new Rectangle2D.Double();

		// Pressing sets both corners to the same point and runs a drag step, so a plain click
		// already snaps the rectangle.
		public void mousePressed(MouseEvent me) {
			p1 = p2 = me.getPoint();
			mouseDragged(me);
		}

		// Syncs the checkboxes and both combo lists with the rectangle left by dragging. If the
		// line of scrimmage now falls outside that rectangle, it is moved to the middle. The cast
		// applies before the division, so a rectangle from 20.5 to 41 gives (int)61.5 / 2 = 30.
		public void mouseReleased(MouseEvent me) {
			p2 = null;
			p1 = p2;
			Rectangle2D.Double newRect = ff.getSubCourtRectangle();
			double los = ff.getLineOfScrimmage();
			includeLeftSideline.setSelected(newRect.getMinX() < 1.0);
			includeRightSideline.setSelected(newRect.getMaxX() > (ff.getFieldWidth() - 1.0));
			ff.setSubCourtRectangle(newRect);
			topModel.resetVector();
			ff.setSubCourtRectangle(newRect);
			bottomModel.resetVector();
			if (los < newRect.getMinY() || los > newRect.getMaxY())
				lineOfScrimmage.setValue((int)(newRect.getMinY() + newRect.getMaxY()) / 2);
		}

		// The top is the distance entry one above the entry for the drag's top edge, or the first
		// entry if that lookup fails. The bottom is the entry for the lower edge, or the last
		// entry. Horizontally, with a width of 60, a drag from x 25 to 50 gives 20 (25 is not
		// below 20) to 60 (50 exceeds 40).
		public void mouseDragged(MouseEvent me) {
			p2 = me.getPoint();
			dragRect.setFrameFromDiagonal(preview.toFeet(p1), preview.toFeet(p2));
			DistanceVector vector = ff.getDistanceVector();
			Distance top;
			try {
				top = vector.get(vector.indexOf(vector.getDistance(dragRect.getMinY())) - 1);
            } catch (Exception e) {
            	top = vector.firstElement();
            }
			Distance bottom = vector.getDistance(dragRect.getMaxY());
			if (bottom == null)
				bottom = vector.lastElement();
			Rectangle2D.Double newRect = new Rectangle2D.Double();
			newRect.setFrameFromDiagonal(dragRect.getMinX() < (ff.getFieldWidth() / 3.0) ? -0.0 : (ff.getFieldWidth() / 3.0), top.distance, dragRect.getMaxX() > (ff.getFieldWidth() * 2.0 / 3.0) ? ff.getFieldWidth() + 0.0 : (ff.getFieldWidth() * 2.0 / 3.0), bottom.distance);
			ff.setSubCourtRectangle(newRect);
			preview.repaint();
		}
	};

	/**
	 * Every field control except the field type funnels into updatePreview.
	 */
	private ItemListener updateItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent ie) {
			updatePreview();
		}
	};
	private ChangeListener updateChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent ce) {
			updatePreview();
		}
	};

	/**
	 * Builds the new field type but keeps the current rectangle, then rebuilds the
	 * line-of-scrimmage labels and the ball range for the new field's dimensions. The ball is
	 * clamped from the slider's current value, which is already in tenths, rather than from the
	 * new field's own ball location.
	 */
	private void updateField() {
		Rectangle2D.Double oldRect = ff.getSubCourtRectangle();
		ff = FootballFieldFactory.create(field.getSelectedIndex());
		ff.setSubCourtRectangle(oldRect);
		topModel.resetVector();
		bottomModel.resetVector();

		Hashtable<Integer, JLabel> los = new Hashtable<Integer, JLabel>();
		for (Distance distance : ff.getDistanceVector()) {
			if (!distance.text.endsWith("5"))
				los.put((int)distance.distance, new JLabel(distance.text));
		}
		for (JLabel label : los.values())
			label.setForeground(FootballField.WHITE);
		lineOfScrimmage.setLabelTable(los);

		// +/- 10 = tenths of yards
		double min = (10 * (ff.getFieldWidth() - ff.getHashOutsideDistance() + ff.getHashLength()) / 2.0);
		double max = (10 * (ff.getFieldWidth() + ff.getHashOutsideDistance() - ff.getHashLength()) / 2.0);
		double value = Math.max(min, Math.min(max, ballLocation.getValue()));
		ballLocation.getModel().setRangeProperties((int)value, 0, (int)min, (int)max, false);
		Hashtable<Integer, JLabel> bl = new Hashtable<Integer, JLabel>();
		bl.put((int)min, new JLabel("L"));
		bl.put((int)max, new JLabel("R"));
		bl.put((int)(10 * ff.getFieldWidth() / 2.0), new JLabel("C"));
		for (JLabel label : bl.values())
			label.setForeground(FootballField.WHITE);
		ballLocation.setLabelTable(bl);
		ballLocation.setMajorTickSpacing((int) (10 * (ff.getHashOutsideDistance() - ff.getHashLength()) / 2.0));

		updatePreview();
	}

	/**
	 * Writes every control's state into ff. The rectangle comes from the sideline checkboxes (full
	 * width or middle third) and the two combo selections. It then re-clamps the line-of-scrimmage
	 * range to the rectangle and the field of play, and redraws the preview.
	 */
	private void updatePreview() {
		Rectangle2D.Double newRect = new Rectangle2D.Double();
		newRect.setFrameFromDiagonal(includeLeftSideline.isSelected() ? -0.0 : (ff.getFieldWidth() / 3.0), ((Distance)playTop.getSelectedItem()).distance, includeRightSideline.isSelected() ? ff.getFieldWidth() + 0.0 : (ff.getFieldWidth() * 2.0 / 3.0), ((Distance)playBottom.getSelectedItem()).distance);
		ff.setSubCourtRectangle(newRect);
		ff.setLineOfScrimmage(lineOfScrimmage.getValue());
		ff.setBallLocation(ballLocation.getValue()/10.0);
		ff.setShowHashMarks(showHashMarks.isSelected());
		ff.setShowYardLines(showYardLines.isSelected());
		ff.setShowNumbers(showNumbers.isSelected());
		ff.setShow5YardLines(show5YardLines.isSelected());
		showNumbers.setEnabled(showYardLines.isSelected());
		show5YardLines.setEnabled(showYardLines.isSelected());
		// For example, a rectangle from 5 to 50 with an end zone of 10 and a field of play of 100
		// gives min 10 and max 50. A line at 60 is then pulled back to 50.
		int min = (int)Math.max(ff.getSubCourtRectangle().getMinY(), ff.getEndZoneLength());
		int max = (int)Math.min(ff.getSubCourtRectangle().getMaxY(), ff.getEndZoneLength() + ff.getFieldOfPlayLength());
		int los = Math.max(min, Math.min(max, lineOfScrimmage.getValue()));
		lineOfScrimmage.getModel().setRangeProperties(los, 0, min, max, false);
		ff.setPositionScale(((SCALE)positionScale.getSelectedItem()).getScale());
		preview.setCourt(ff);
		// Shows only the first frame, shifted by the same ball and line differences that Ok
		// applies to every stencil.
		preview.setFrame(play.get(0), ff.getBallLocation() - ((FootballField)play.getCourt()).getBallLocation(), ff.getLineOfScrimmage() - ((FootballField)play.getCourt()).getLineOfScrimmage());
	}

	/**
	 * Lists the candidate distances for the top of the play, capped at one unit above the
	 * rectangle's bottom. The selected entry is the one matching the rectangle's top edge, or the
	 * first entry if none matches.
	 */
	class TopBoundsModel implements ComboBoxModel {
		EventListenerList listenerList = new EventListenerList();
		DistanceVector vector;

		public void resetVector() {
			vector = ff.getDistanceVector();
			vector.setMaximumValue(ff.getSubCourtRectangle().getMaxY() - 1.0);
			fireContentsChanged();
		}
		public void addListDataListener(ListDataListener l) {
			listenerList.add(ListDataListener.class, l);
		}
		public void removeListDataListener(ListDataListener l) {
			listenerList.remove(ListDataListener.class, l);
		}
		public Object getElementAt(int i) {
			return vector.get(i);
		}
		public Object getSelectedItem() {
			Distance distance = vector.getDistance(ff.getSubCourtRectangle().getMinY());
			if (distance == null)
				distance = vector.get(0);
			return distance;
		}
		public int getSize() {
			return vector.size();
		}

		public void setSelectedItem(Object anItem) {
			Rectangle2D.Double newRect = ff.getSubCourtRectangle();
			// Moves only the top edge of the rectangle returned by getSubCourtRectangle, then
			// rebuilds the bottom list so its minimum follows the new top.
			newRect.setFrameFromDiagonal(newRect.getMinX(), ((Distance)anItem).distance, newRect.getMaxX(), newRect.getMaxY());
			bottomModel.resetVector();
		}
		public void fireContentsChanged() {
			Object listeners[] = listenerList.getListenerList();
			// Walks the listener array backwards in (class, listener) pairs, the layout
			// EventListenerList uses, and reports the whole list as changed.
			for (int i=listeners.length-2; i>=0; i-=2) {
				if (listeners[i] == ListDataListener.class) {
					((ListDataListener)listeners[i+1]).contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
				}
			}
		}
	}

	/**
	 * Mirrors the top model for the bottom of the play. Its entries start one unit below the
	 * rectangle's top, and the selection falls back to the last entry.
	 */
	class BottomBoundsModel implements ComboBoxModel {
		EventListenerList listenerList = new EventListenerList();
		DistanceVector vector;

		public void resetVector() {
			vector = ff.getDistanceVector();
			vector.setMinimumValue(ff.getSubCourtRectangle().getMinY() + 1.0);
			fireContentsChanged();
		}
		public void addListDataListener(ListDataListener l) {
			listenerList.add(ListDataListener.class, l);
		}
		public void removeListDataListener(ListDataListener l) {
			listenerList.remove(ListDataListener.class, l);
		}
		public Object getElementAt(int i) {
			return vector.get(i);
		}
		public Object getSelectedItem() {
			Distance distance = vector.getDistance(ff.getSubCourtRectangle().getMaxY());
			if (distance == null)
				distance = vector.get(vector.size() - 1);
			return distance;
		}
		public int getSize() {
			return vector.size();
		}
		public void setSelectedItem(Object anItem) {
			Rectangle2D.Double newRect = ff.getSubCourtRectangle();
			// Moves only the bottom edge, then rebuilds the top list so its maximum follows the
			// new bottom.
			newRect.setFrameFromDiagonal(newRect.getMinX(), newRect.getMinY(), newRect.getMaxX(), ((Distance)anItem).distance);
			topModel.resetVector();
		}
		public void fireContentsChanged() {
			Object listeners[] = listenerList.getListenerList();
			for (int i=listeners.length-2; i>=0; i-=2) {
				if (listeners[i] == ListDataListener.class) {
					((ListDataListener)listeners[i+1]).contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
				}
			}
		}
	}

	/**
	 * Returns the edited play after Ok, or null after Cancel or a window close.
	 */
	@Override
	public Play getPlay() {
		return play;
	}


}
