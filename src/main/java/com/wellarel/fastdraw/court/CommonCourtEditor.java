package com.wellarel.fastdraw.court;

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
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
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
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * CommonCourtEditor creates the dialogs to create or modify play information,
 * court contents and the drawing area (a subset of the field of play,
 * defaulting to either full, half or a custom area).
 * 
 * The service methods are to be implemented by the derived classes to allow
 * each type of court to be modified.
 */
public abstract class CommonCourtEditor extends JDialog implements CourtEditor {

	/** 
	 * The minimum size a drawing area must be. 
	 */
	public static final int MIN_FIELD_SIZE = 10;	// feet

	private JTextField name = new JTextField("", 25);
	private JComboBox team = new JComboBox(Project.getCurrent().getTeamSet().getLabels());
	private JComboBox series = new JComboBox(Project.getCurrent().getSeriesSet().getLabels());
	private JComboBox category = new JComboBox(Project.getCurrent().getCategorySet().getLabels());

	private JComboBox type = new JComboBox(new String[] { "Play", "Building Block" });	// type
	// of play
	// or
	// building
	// block

	private JButton addTeam = new JButton("Add...");
	private JButton addSeries = new JButton("Add...");

	protected JComboBox orientation = new JComboBox();
	protected JComboBox pitchSize = new JComboBox();
	protected JComboBox positionScale = new JComboBox(PositionStencil.SCALE.values());

	protected JRadioButton half = new JRadioButton("Half");
	protected JRadioButton full = new JRadioButton("Full");
	private JRadioButton custom = new JRadioButton("Custom");

	private ButtonGroup sizeGroup = new ButtonGroup();
	private JLabel sizeLabel = new JLabel("");

	protected CourtPreview preview = new CourtPreview();

	private CommonCourt court;

	private JButton ok = new JButton("Ok"); 
	private JButton cancel = new JButton("Cancel");

	private Play play;
	
	/**
	 * Creates a minimal dialog.
	 * 
	 * @param frame
	 * @param title
	 * @param modal
	 * @throws HeadlessException
	 */
	public CommonCourtEditor(Frame frame, String title, boolean modal)
			throws HeadlessException {
		super(frame, title, modal);
	}

	/**
	 * Creates the basic content of the dialog. 
	 * 
	 * @param play the Play to be edited or NULL if a new Play is desired.
	 */
	protected void setupDialog(Play play) {

		// Runs before the play is stored or created, so subclasses must build the court from the
		// passed play, which is null for a new play; createPlay and the panels below read
		// getCourt() and need it set.
		setupPitch(play);

		this.play = play;
		if (play == null)
			this.play = createPlay();

		// The original argument is passed, not this.play, so the title reads "New Play" only when
		// no play was given.
		JPanel contents = createContents(play);

		this.getContentPane().add(contents);
		
		// initialize it so that views match player state
		enableCheckboxes();
		this.updatePreview();

		// Closing the window is routed through the Cancel button so that play is cleared the same
		// way as an explicit cancel.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				cancel.doClick();
			}
		});
	}

	protected void showDialog() {
		this.pack();
		// Centres the packed dialog on the primary screen; pack must run first so getWidth and
		// getHeight are the final size.
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((scrSize.width - this.getWidth()) / 2,
				(scrSize.height - this.getHeight()) / 2); // dead center

		this.setVisible(true);
	}
	
	private JPanel createContents(Play play) {

		JPanel infoPanel = createPlayInfoPanel();
		JInsetPanel courtInfoPanel = createCourtInfoPanel();
		JInsetPanel drawingAreaPanel = createDrawingAreaPanel();
		JPanel courtOptionsPanel = createCourtOptionsPanel();
		JPanel buttonPanel = createButtonPanel();
		JPanel previewPanel = createPreviewPanel();

		// Tests the argument rather than this.play, which is never null at this point.
		String infoTitle = (play == null ? "New Play" : "Edit Play");

		JInsetPanel contentPanel = new BorderPanel(10, 10, new Component[] {
				null,
				infoPanel,

				new TopPanel(new Object[] {

						new LeftSidePanel(0, 10, true,
								new Object[] { courtInfoPanel, previewPanel }),

						new LeftSidePanel(0, 10, true,
								new Object[] { drawingAreaPanel, courtOptionsPanel, buttonPanel })
				})
		});

		contentPanel.setInsets(8);

		JTitledPanel titledPanel = new JTitledPanel(infoTitle, contentPanel);

		JPanel outerPanel = new BorderPanel(new Component[] { titledPanel });
		outerPanel.setBackground(Color.white);
		outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		return outerPanel;
	}

	protected abstract JPanel createCourtOptionsPanel();

	private JInsetPanel createDrawingAreaPanel() {
		
		sizeGroup.add(half);
		sizeGroup.add(full);
		sizeGroup.add(custom);
		
		// Selects the radio button whose rectangle matches the court's current sub-area exactly;
		// any other area counts as custom.
		if (getCourt().getSubCourtRectangle().equals(getCourt().getFieldRectangle()))
			full.setSelected(true);
		else if (getCourt().getSubCourtRectangle().equals(getCourt().getHalfFieldRectangle()))
			half.setSelected(true);		
		else
			custom.setSelected(true);

		fillSizeLabel();

		half.addItemListener(updateItemListener);
		full.addItemListener(updateItemListener);
		custom.addItemListener(updateItemListener);
		
		JInsetPanel drawingAreaPanel = new LeftSidePanel(0, 0, true, new Object[]
				{ 
						full,
						half,						
						custom	
				});

		drawingAreaPanel.setBorder(BorderFactory.createTitledBorder("Drawing Area"));
		
		return drawingAreaPanel;
	}

	private JInsetPanel createCourtInfoPanel() {

		orientation.setModel(this.getOrientationModel());
		pitchSize.setModel(this.getPitchModel());
		
		orientation.setSelectedItem(getCourt().getOrientation());

		updatePitchChoice();
		
		// The court stores the scale divided by the subclass factor, so it is multiplied back here
		// to look up the matching SCALE entry, the inverse of updatePreview.
		positionScale.setSelectedIndex(PositionStencil.SCALE.get(
				getCourt().getPositionScale() * getPositionScaleFactor()).ordinal());

		orientation.addItemListener(updateItemListener);
		positionScale.addItemListener(updateItemListener);

		// A pitch size change replaces the whole court, unlike the other controls, which only
		// adjust the existing one.
		pitchSize.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				updateCourt();
			}
		});

		JInsetPanel courtInfoPanel = new MatrixPanel(3, 2, 20, 0,
				new Object[] { "Size:", pitchSize, "Orientation:", orientation,
				"Position Size:", positionScale });

		courtInfoPanel.setBorder(BorderFactory.createTitledBorder(getCourtName()));

		return courtInfoPanel;

	}

	protected abstract String getCourtName();
	
	protected abstract void updatePitchChoice();

	/**
	 * Dragging on the preview defines a custom drawing area in feet; one instance serves as both
	 * mouse and motion listener.
	 */
	MouseMultiAdapter previewMouseAdapter = new MouseMultiAdapter() {

		Rectangle2D.Double dragRect = new Rectangle2D.Double();
		Point p1, p2;

		@Override
		public void mousePressed(MouseEvent evt) {

			// The press is treated as a zero-size drag so the rectangle starts at the click point,
			// and custom is selected so updatePreview does not overwrite it with the full or half
			// area.
			p1 = p2 = evt.getPoint();
			mouseDragged(evt);
			custom.setSelected(true);
		}

		/**
		 * On mouse release, validate the selected drawing area; it must not be
		 * smaller than the MIN_FIELD_SIZE and no larger than the full
		 * court/pitch area.
		 */
		@Override
		public void mouseReleased(MouseEvent evt) {
			// The same rectangle object is reused for every drag and is clamped in place before
			// being stored on the court.
			dragRect = validateSubCourt(dragRect);
			getCourt().setSubCourtRectangle(dragRect);
			preview.repaint();
			// Points are cleared so a later drag event without a preceding press fails instead of
			// reusing a stale anchor.
			p2 = p1 = null;
		}

		/**
		 * On mouse drag, draw the selected area on the court/pitch preview.
		 */
		@Override
		public void mouseDragged(MouseEvent evt) {

			p2 = evt.getPoint(); // current mouse position

			// Either corner may be the start, so the frame is built from the diagonal; both points
			// are converted from pixels to feet.
			dragRect.setFrameFromDiagonal(preview.toFeet(p1), preview.toFeet(p2));
			getCourt().setSubCourtRectangle(dragRect);
			preview.repaint();
		}
	};

	/**
	 * Whenever a check box or selection changes, update the preview.
	 */
	protected ItemListener updateItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent evt) {
			updatePreview();
					
		}
	};
 
	/**
	 * Updates the Court and display preview when a value changes.
	 */
	private ChangeListener updateChangeListener = new ChangeListener() {

		public void stateChanged(ChangeEvent evt) {
			updatePreview();
		}
	};

	/**
	 * Creates the court preview panel 
	 * @return the court preview panel
	 */
	private JPanel createPreviewPanel() {

		preview.getRenderProperties().highlightVisibleRectangle = true;
		preview.getRenderProperties().fillColorBackground = true;
		preview.setCourt(getCourt());

		preview.addMouseListener(previewMouseAdapter);
		preview.addMouseMotionListener(previewMouseAdapter);

		JPanel previewPanel = new BorderPanel(
				new Component[] { preview });

		previewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
		return previewPanel;
	}

	/**
	 * Creates the Ok/Cancel button panel.
	 * 
	 * @return the button panel
	 */
	private JPanel createButtonPanel() {

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				// validatePlayInfo returns true when something is missing, so the dialog stays
				// open after showing the message.
				if (validatePlayInfo())
					return;

				// The sub-area is clamped once more because full or half selections and pitch
				// changes may leave it out of range.
				getCourt().setSubCourtRectangle(
						validateSubCourt(getCourt().getSubCourtRectangle()));

				updatePlay();

				// Failures while saving settings are ignored so the play is still accepted and the
				// dialog closes.
				try {
					saveSettings();
				} catch (Exception ex) {
				}

				setVisible(false);
			}
		});

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Clearing play is how callers of getPlay learn the dialog was cancelled.
				play = null;
				setVisible(false);
			}
		});

		return new FlowPanel(1, 10, 10, new Object[] { ok, cancel });
	}

	/**
	 * Save values.
	 * 
	 * @throws BackingStoreException
	 */
	protected abstract void saveSettings() throws BackingStoreException;

	/**
	 * Copies the entered play information and the court into the Play.
	 */
	private void updatePlay() {
		// The restore manager is told before any field changes so the prior state of the play can
		// be kept.
		FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);

		play.setName(name.getText());
		play.setTeam((LabelSet.Label) team.getSelectedItem());
		play.setSeries((LabelSet.Label) series.getSelectedItem());
		play.setCategory((LabelSet.Label) category.getSelectedItem());
		// Index 1 of the type combo box is "Building Block"; index 0 is "Play".
		play.setBuildingBlock(type.getSelectedIndex() == 1);
		play.setCourt(getCourt());
		play.setModified();
	}

	/**
	 * Checks that the required play information has been entered.
	 * 
	 * @return true if some information is missing
	 */
	private boolean validatePlayInfo() {
		// A name of only whitespace counts as missing.
		if (name.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please enter a Play Name", "FastDraw",
					JOptionPane.INFORMATION_MESSAGE);
			Focus.request(name);
			return true;
		}

		if (team.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Please select a Team", "FastDraw",
					JOptionPane.INFORMATION_MESSAGE);
			Focus.request(team);
			return true;
		}

		if (series.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
					"Please select a " + SportModule.getCurrent().getSeriesText(), "FastDraw",
					JOptionPane.INFORMATION_MESSAGE);
			Focus.request(series);
			return true;
		}

		return false;
	}

	/**
	 * Creates the panel with the play name, type, team and series.
	 * 
	 * @return the play information panel
	 */
	private JPanel createPlayInfoPanel() {

		team.setMaximumRowCount(30);
		series.setMaximumRowCount(30);
		category.setMaximumRowCount(30);
		type.setMaximumRowCount(30);

		name.setFont(name.getFont().deriveFont(Font.BOLD));

		name.setText(play.getName());
		team.setSelectedItem(play.getTeam());
		series.setSelectedItem(play.getSeries());
		category.setSelectedItem(play.getCategory());
		type.setSelectedIndex(play.isBuildingBlock() ? 1 : 0);

		// After the add action the model is rebuilt from the project so the new team shows, then
		// the last added team is selected.
		addTeam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new NewTeamAction(CommonCourtEditor.this).exec();
				team.setModel(new DefaultComboBoxModel(Project.getCurrent().getTeamSet().getLabels()));
				team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
			}
		});

		addSeries.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new NewSeriesAction(CommonCourtEditor.this).exec();
				series.setModel(new DefaultComboBoxModel(Project.getCurrent().getSeriesSet().getLabels()));
				series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
			}
		});

		// Three rows of four cells; the spacers fill the two unused cells of the team and series
		// rows.
		JPanel infoPanel = new JInsetPanel(new MatrixLayout(3, 4, 10, 0));

		infoPanel.add(new JLabel("Play Name:"));
		infoPanel.add(name);
		infoPanel.add(new JLabel("Type:"));
		infoPanel.add(type);

		infoPanel.add(new JLabel("Team:"));
		infoPanel.add(new BorderPanel(10, new Component[] { team, null, null, null, addTeam }));
		infoPanel.add(new JSpacer(0, 0));
		infoPanel.add(new JSpacer(0, 0));

		infoPanel.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));
		infoPanel.add(new BorderPanel(10, new Component[] { series, null, null, null, addSeries }));
		infoPanel.add(new JSpacer(0, 0));
		infoPanel.add(new JSpacer(0, 0));

		return infoPanel;
	}

	/**
	 * Gets the factor for position scales
	 * @return the scaler for position size
	 */
	protected abstract int getPositionScaleFactor();
	
	protected abstract DefaultComboBoxModel getPitchModel();
	
	/**
	 * @return courtModel DefaultComboBoxModel for orientation.
	 */
	private DefaultComboBoxModel getOrientationModel() {

		return new DefaultComboBoxModel(Court.OrientationList.toVector());
	}

	/**
	 * A new play takes its team, series, category and type from the current play library and the
	 * current season from the season box.
	 */
	private Play createPlay() {
		Play play = new Play(Project.getCurrent());

		play.setTeam(FastDrawGUI.currentPlayLibrary().getOperableTeam());
		play.setSeries(FastDrawGUI.currentPlayLibrary().getOperableSeries());
		play.setSeason(SeasonComboBox.getCurrentSeason());
		play.setCategory(FastDrawGUI.currentPlayLibrary().getCategory());
		play.setBuildingBlock(FastDrawGUI.currentPlayLibrary().isBuildingBlock());
		play.setCourt(this.getCourt());

		return play;
	}

	protected abstract void setupPitch(Play play);

	/**
	 * Shows the position and size of the current drawing area.
	 */
	private void fillSizeLabel() {
		Rectangle2D.Double r = getCourt().getSubCourtRectangle();
		sizeLabel.setText("x: " + r.x + ", " + "y:" + r.y + ", " + "width:"
				+ r.width + ", " + "height:" + r.height);
	}

	/**
	 * Checks that a court sub-area is at least a minimum size and no larger
	 * than the full court/pitch size.
	 * 
	 * @param r - the court sub-area rectangle
	 * @return the validated court sub-area rectangle
	 */
	private Rectangle2D.Double validateSubCourt(Rectangle2D.Double r) {
		// Width and height are raised to at least MIN_FIELD_SIZE, then capped at the full court
		// size, so a court smaller than 10 feet wins over the minimum.
		if (r.getWidth() < MIN_FIELD_SIZE)
			r.setRect(r.getX(), r.getY(), MIN_FIELD_SIZE, r.getHeight());

		if (r.getHeight() < MIN_FIELD_SIZE)
			r.setRect(r.getX(), r.getY(), r.getWidth(), MIN_FIELD_SIZE);

		if (r.getWidth() > getCourt().getFullCourtRectangle().getWidth())
			r.setRect(r.getX(), r.getY(), getCourt().getFullCourtRectangle().getWidth(), r.getHeight());

		if (r.getHeight() > getCourt().getFullCourtRectangle().getHeight())
			r.setRect(r.getX(), r.getY(), r.getWidth(), getCourt().getFullCourtRectangle().getHeight());

		// After sizing, the rectangle is shifted back inside the far edges; for example a 40-wide
		// area at x 70 on a 94-wide court moves to x 54. Negative x and y are not moved.
		if (r.getMaxX() > getCourt().getFullCourtRectangle().getWidth()) {
			r.setRect(getCourt().getFullCourtRectangle().getWidth() - r.getWidth(), r.getY(), r.getWidth(), r.getHeight());
		}

		if (r.getMaxY() > getCourt().getFullCourtRectangle().getHeight()) {
			r.setRect(r.getX(), getCourt().getFullCourtRectangle().getHeight() - r.getHeight(), r.getWidth(), r.getHeight());
		}

		return r;
	}

	/**
	 * Creates a new court upon selection of a different court pitch/size
	 * and adjusts the existing court/pitch sub-area to fit the new
	 * court pitch/size.
	 */
	private void updateCourt() {

		// The old sub-area is read before the court is replaced so it can be carried over and
		// clamped to the new pitch.
		Rectangle2D.Double subCourtRect = getCourt().getSubCourtRectangle();
		
		setCourt(this.createSelectedCourt());
		
		// Validate and retain the original sub-area
		Rectangle2D.Double r = validateSubCourt(subCourtRect);

		getCourt().setSubCourtRectangle(r);

		enableCheckboxes();
		updatePreview();
	}

	protected abstract void enableCheckboxes();
	
	protected abstract CommonCourt createSelectedCourt();

	/**
	 * Updates the court based on options and refreshes the preview.
	 */
	protected void updatePreview() {

		// Full and half reset the sub-area from the court each time; custom leaves whatever was
		// dragged.
		if (full.isSelected()) {
			getCourt().setSubCourtRectangle(getCourt().getFieldRectangle());
		}
		else if (half.isSelected())
		{
			getCourt().setSubCourtRectangle(getCourt().getHalfFieldRectangle());
		}

		getCourt().setOrientation((Court.Orientation) orientation.getSelectedItem());
		// Integer division is avoided only because getScale returns a non-integer type; the stored
		// value is the SCALE value divided by the subclass factor.
		getCourt().setPositionScale((((PositionStencil.SCALE) positionScale
				.getSelectedItem()).getScale() / getPositionScaleFactor()));

		applyCourtOptions();

		enableCheckboxes();
		preview.setCourt(getCourt());
		// The preview shows the play's first frame, so the play must hold at least one frame.
		preview.setFrame(this.getPlay().get(0), 0, 0);
	}

	/**
	 * @return the Play being constructed or edited
	 */
	public Play getPlay() {
		return this.play;
	}

	protected CommonCourt getCourt() {
		return court;
	}
	
	protected void setCourt(CommonCourt court) {
		this.court = court;	
	}

	protected abstract void applyCourtOptions();

}
