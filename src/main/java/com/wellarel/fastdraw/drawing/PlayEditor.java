package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.JSlidePane;
import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSmartSplitPane;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.CoachingPointsEditor;
import com.wellarel.fastdraw.DataTreeNodes;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.FlexFieldInstance;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.util.WrapLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * PlayEditor is a container for a {@link PlayComponent}.  It is responsible for wrapping the PlayComponent in
 * scrollbars and providing fields to edit the play name, play notes, and the flexfields.  It also hosts
 * the {@link CoachingPointsEditor} panel.
 */
public class PlayEditor extends JTitledPanel implements DataTreeNodes {
	public static final String ZOOM_TO_FIT = "Zoom to Fit";

	PlayComponent           playComponent;
	public RenderProperties renderProps = new RenderProperties();
	CoachingPointsEditor    coachingPoints;
	JTextField              playnameField = new JTextField(35);
	private JTextField      notesField = new JTextField(35);
	private JComboBox       zoomCombo = new JComboBox<>(
			new Object[] { ZOOM_TO_FIT, "25%", "50%", "75%", "85%", "90%", "95%", "100%", "125%", "150%", "200%", "300%", "400%", "500%" });
	private JCheckBox       gridCheckbox = new JCheckBox("", false);
	JLabel                  viewgridLabel = new JLabel(" View Grid");
	JScrollPane             scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	JSmartSplitPane         splitpane;
	JInsetPanel             flexPanel = new JInsetPanel(new WrapLayout(WrapLayout.LEFT, 0, 2));
	private List<FlexFieldInstance> currentFields = new ArrayList<>();
	PlayEditorToolbar       toolbar;

	private JTabStrip       editModeSelector = new JTabStrip(2);
	private JLabel          fastAddMode;
	private JLabel          fastMotionMode;
	private JLabel          generalMode;

	private CardLayout modeControlCards = new CardLayout();

	private JInsetPanel modeControls = new JInsetPanel(modeControlCards) {
		private Dimension size = new Dimension();
		private int parentWidth = 0;

		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			int height = size.height;

			// The cached height only grows while the parent width stays the same, so switching
			// cards never makes the panel shrink and jump; a change in parent width resets it so a
			// narrower or wider layout can settle to its new height.
			if (parentWidth != getParent().getWidth()) {
				height = 0;
				parentWidth = getParent().getWidth();
			}

			// The returned Dimension is one shared instance reused on every call, so callers must
			// not keep or modify it.
			height = Math.max(d.height, height);
			size.setSize(d.width, height);
			return size;
		}

	};

	private FastAddComponent fastAdd;
	private FastMotionPanel	 fastMotion;

	DataTree playData = null;

	/**
	 * Constructs a new PlayEditor instance to manage the display of a single Play in the editor.
	 */
	public PlayEditor() {
		super("Play Editor", new BorderLayout(0,0), false);

		playComponent = new PlayComponent(this);
		coachingPoints = new CoachingPointsEditor();

		fastAdd = new FastAddComponent(playComponent);
		fastMotion = Commons.getInstance(FastMotionPanel.class);

		zoomCombo.setEditable(true);
		zoomCombo.setPrototypeDisplayValue("888%");
		// align with other fields.
		Dimension d = zoomCombo.getPreferredSize();
		// Matches the combo height to the text field so the zoom row lines up with the name and
		// notes rows.
		d.height = playnameField.getPreferredSize().height;
		zoomCombo.setPreferredSize(d);
		zoomCombo.addItemListener(zoomListener);

		gridCheckbox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				setDrawGrid(gridCheckbox.isSelected());
				FastDrawGUI.currentMenubar().getShowGridCheckBoxMenuItem().setSelected(gridCheckbox.isSelected());
				playComponent.repaint();
			}
		});

		viewgridLabel.addMouseListener (new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				gridCheckbox.setSelected(!gridCheckbox.isSelected());
			}
		});


		JPanel zoom0 = new JPanel(new BorderLayout(6, 0));
		zoom0.setBackground(lighterBlue);
		zoom0.add(new JLabel("Play Name:"), BorderLayout.WEST);
		zoom0.add(playnameField, BorderLayout.CENTER);

		final JInsetPanel viewPanel = new FlowPanel(FlowLayout.RIGHT, "Zoom:", Integer.valueOf(6), zoomCombo,
				Integer.valueOf(12), gridCheckbox, viewgridLabel);
		viewPanel.setBackground(lighterBlue);
		gridCheckbox.setBackground(lighterBlue);
		final Dimension viewPanelSize = viewPanel.getPreferredSize();

		JPanel zoomPanel = new JPanel(new BorderLayout(12, 2)) {
			boolean isNarrow = false;

			@Override
			public void doLayout() {
				// Moves the zoom and grid controls above the name field when the panel is under
				// 500 pixels wide, and back to its right side otherwise; the toggle means the
				// remove and re-add happen only when the threshold is crossed.
				if (getWidth() < 500 != isNarrow) {
					isNarrow = !isNarrow;
					String side = isNarrow ? BorderLayout.NORTH : BorderLayout.EAST;

					// stupid java layouts...won't just notice a constraint has changed,
					// so have to remove and re-add.
					remove(viewPanel);
					add(viewPanel, side);
					// Restores the size measured at construction so the re-added panel lays out at
					// its preferred size immediately.
					viewPanel.setSize(viewPanelSize);
				}

				super.doLayout();
			}

		};

		zoomPanel.setBackground(lighterBlue);
		zoomPanel.add(zoom0, BorderLayout.CENTER);
		zoomPanel.add(viewPanel, BorderLayout.EAST);

		JPanel namePanel = new JPanel(new BorderLayout(6, 6));
		namePanel.setBackground(lighterBlue);
		namePanel.add(new JLabel("Play Notes:"), BorderLayout.WEST);
		namePanel.add(notesField, BorderLayout.CENTER);

		flexPanel.setBackground(lighterBlue);
		flexPanel.setInsets(0);
		fillFlexPanel();

		fastAddMode = new JLabel(Resources.createImageIcon("icons/fastadd32.png"));
		fastAddMode.setToolTipText("FastAdd");
		fastMotionMode = new JLabel(Resources.createImageIcon("icons/FastMotion32.png"));
		fastMotionMode.setToolTipText("FastMotion");
		generalMode = new JLabel(Resources.createImageIcon("icons/Pointer32.png"));
		generalMode.setToolTipText("Edit");
		editModeSelector.add((Object) fastAddMode);
		editModeSelector.add((Object) fastMotionMode);
		editModeSelector.add((Object) generalMode);
		editModeSelector.setButtonsVisible(false);
		editModeSelector.setPreferredSize(new Dimension(145, 40));

		// FastAdd and FastMotion are only offered from the Advanced product level up.
		if (!License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			editModeSelector.setVisible(false);
		}

		modeControls.add(fastAdd, "FastAdd");
		modeControls.add(fastMotion, "FastMotion");
		modeControls.setVisible(false);

		toolbar = new PlayEditorToolbar();
		JSlidePane rightPanel = new JSlidePane(toolbar, true);
		JInsetPanel modePanel = new BorderPanel(rightPanel, null, editModeSelector, modeControls);
		modePanel.setBackground(lighterBlue);

		JInsetPanel topPanel = new LeftSidePanel(0, 0, true,
			zoomPanel, 2,
			namePanel,
			flexPanel,
			6,
			modePanel,
			2);
		topPanel.setInsets(0);
		topPanel.setBackground(lighterBlue);

		scrollpane.getViewport().setBackground(Color.white);
		scrollpane.getViewport().add(playComponent);
		scrollpane.setBorder(new LineBorder(Color.black));
		scrollpane.setWheelScrollingEnabled(true);
		scrollpane.getVerticalScrollBar().setUnitIncrement(15);
		scrollpane.getHorizontalScrollBar().setUnitIncrement(15);

		// pressing on a scrollbar gives focus to the editor
		scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				requestFocus();
			}
		});

		scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				requestFocus();
			}
		});

		scrollpane.setMinimumSize(new Dimension(100, 100));
		splitpane = new JSmartSplitPane(JSplitPane.VERTICAL_SPLIT, 1, scrollpane, coachingPoints);
		splitpane.setResizeWeight(1.0);

		scrollpane.addComponentListener(playComponentListener);

		// pack the stuff up top.
		setInset(6);
		add(topPanel, BorderLayout.NORTH);
		add(splitpane, BorderLayout.CENTER);

		playnameField.setFont(playnameField.getFont().deriveFont(Font.BOLD));
		notesField.setFont(notesField.getFont().deriveFont(Font.BOLD));

		if (License.getInstance().isReadonly()) {
			playnameField.setEditable(false);
			notesField.setEditable(false);
		} else {
			// add undo/redo manager.
			UndoRedoManager.register(playnameField);
			UndoRedoManager.register(notesField);

			playnameField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					FastDrawGUI.currentPlayLibrary().requestFocus();
				}
			});

			playnameField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					// Only a real change is recorded with the restore manager before the play is
					// modified, so leaving the field unchanged adds no undo step.
					if(getCurrentPlay() != null && !getCurrentPlay().getName().equals(playnameField.getText())) {
						getPlayComponent().getRestoreManager().modifyingPlay(getCurrentPlay());
						getCurrentPlay().setName(playnameField.getText());
						FastDrawGUI.currentPlayLibrary().updateView();
					}
				}
			});

			notesField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					FastDrawGUI.currentPlayLibrary().requestFocus();
				}
			});

			notesField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					if(getCurrentPlay() != null && !getCurrentPlay().getNotes().equals(notesField.getText())) {
						getPlayComponent().getRestoreManager().modifyingPlay(getCurrentPlay());
						getCurrentPlay().setNotes(notesField.getText());
						FastDrawGUI.currentPlayLibrary().updateView();
					}
				}
			});

			playComponent.addPropertyChangeListener("EditMode", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					// The tab strip index is the EditMode ordinal, so the tab order added above
					// (FastAdd, FastMotion, Edit) must match the enum declaration order.
					editModeSelector.setSelectedIndex(((PlayComponent.EditMode)e.getNewValue()).ordinal());
				}
			});

			editModeSelector.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent arg0) {
					// Reverse of the ordinal mapping: the selected tab index picks the EditMode by
					// position.
					PlayComponent.EditMode newMode = PlayComponent.EditMode.values()[editModeSelector.getSelectedIndex()];

					playComponent.setMode(newMode);

					switch (newMode) {
						case FAST_ADD:
							modeControls.setVisible(true);
							modeControlCards.show(modeControls, "FastAdd");

							// FastAdd can only start on a frame with no players; on failure the
							// selector is reset to GENERAL, which fires this listener again and
							// hides the mode controls before the warning is shown.
							if (!fastAdd.beginFastAddForFrame(FrameEditor.getCurrent().getFrame())) {
								editModeSelector.setSelectedIndex(PlayComponent.EditMode.GENERAL.ordinal());

								JOptionPane.showMessageDialog(
									FastDrawGUI.getUI().getFrame(),
									"Can't FastAdd to a frame that already has players.",
									Commons.getAppName(),
									JOptionPane.WARNING_MESSAGE);
							}
							break;
						case FAST_MOTION:
							modeControlCards.show(modeControls, "FastMotion");
							modeControls.setVisible(true);
							break;
						default:
							modeControls.setVisible(false);
							break;
					}
				}
			});
		}

		JPopupMenu popup = new JPopupMenu();
		popup.add(new AbstractAction("Rebuild Editor") {
			@Override
			public void actionPerformed(ActionEvent e) {
				playComponent.rebuildFrameComponents();
			}
		});

		setComponentPopupMenu(popup);
	}

	/** The optional title of a zoom-only PlayEditor; <code>null</code> for the main editor. */
	private String title;

	// Extra components added to the right of the zoomCombo.  doLayout() sets the
	// bounds of this component.
	private JComponent extra;

	// Extra space between this component's edges and the zoomCombo.
	private int extraWidth;


	/**
	 * Constructs a new PlayEditor instance that displays a title at the top and gives the user
	 * the ability to zoom only.  The user cannot alter the play name, notes, or flex field values.
	 *
	 * @param title a <code>String</code> displayed as the title of this editor
	 */
	public PlayEditor(String title) {
		this(title, null, 0);
	}

	/**
	 * Constructs a new PlayEditor instance that displays a title at the top and gives the user
	 * the ability to zoom only.  The user cannot alter the play name, notes, or flex field values.
	 *
	 * @param title a <code>String</code> displayed as the title of this editor
	 * @param extra an optional component placed to the right of the zoom combo
	 * @param extraWidth the space reserved for <code>extra</code> at the right edge
	 */
	public PlayEditor(String title, JComponent extra, int extraWidth) {
		super(title, new BorderLayout(5,5), false);
		this.title = title;
		this.extra = extra;
		this.extraWidth = extraWidth;

		zoomCombo.setEditable(true);
		zoomCombo.addItemListener(zoomListener);
		zoomCombo.setToolTipText("Zoom");

		scrollpane.getViewport().setBackground(Color.white);
		// The zoom-only editor builds its own PlayComponent; the fields needed only by the main
		// editor (coachingPoints, splitpane, toolbar, fastAdd, fastMotion) stay null, which
		// update() and setCurrentPlay() check for.
		scrollpane.getViewport().add(playComponent = new PlayComponent(this, false));
		scrollpane.setBorder(new LineBorder(Color.black));
		scrollpane.setWheelScrollingEnabled(true);
		scrollpane.getVerticalScrollBar().setUnitIncrement(15);
		scrollpane.getHorizontalScrollBar().setUnitIncrement(15);

		// pressing on a scrollbar gives focus to the editor
		scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				requestFocus();
			}
		});

		scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				requestFocus();
			}
		});

		scrollpane.addComponentListener(playComponentListener);

		setInset(6);
		// Added without a constraint, so the BorderLayout places it in CENTER until the scroll
		// pane replaces that slot; its real bounds are set by doLayout().
		add(zoomCombo);

		if (extra != null) {
			add(extra);
		}

		add(scrollpane, BorderLayout.CENTER);
	}

	/**
	 * For titled PlayEditors, places the extra component and the Zoom combo 8px from the right edge,
	 * left of the space reserved by extraWidth.
	 */
	@Override
	public void doLayout() {
		super.doLayout();

		// The main editor has no title and relies entirely on its BorderLayout.
		if (title == null) { return; } // not a titled play editor

		if (extra != null) {
			Dimension ed = extra.getPreferredSize();
			extra.setBounds(getWidth() - 8 - extraWidth, 0 + 1, ed.width, ed.height);
		}

		// For example, with a width of 400 and extraWidth of 0 the 60-pixel-wide combo spans x =
		// 332 to 392, 8 pixels in from the right edge.
		zoomCombo.setBounds(getWidth() - 60 - 8 - extraWidth, 0 + 1, 60, 18);
	}


	/**
	 * This listener is registered with the zoomCombo to ensure zooming occurs when the user makes a change.
	 */
	private final ItemListener zoomListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Item listeners get a DESELECTED event for the old item too; only the newly selected
			// item triggers a zoom.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				String item = (String)zoomCombo.getSelectedItem();
				setZoom(item);
			}
		}
	};

	/**
	 * Re-applies "Zoom to Fit" when the scroll pane is resized and that option is selected.
	 */
	private final ComponentListener playComponentListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent evt) {
			// Keeps the play fitted to the viewport while "Zoom to Fit" is chosen; any fixed
			// percentage is left unchanged on resize.
			if (zoomCombo.getSelectedItem().equals(ZOOM_TO_FIT))
				setZoom(ZOOM_TO_FIT);
		}
	};


	public PlayEditorToolbar getToolbar() { return toolbar; }

	/** Removes and readds the frame meta-data fields to this component. */
	public void fillFlexPanel() {
		// Clears both the panel and the instance list so that updateFlexFields() and flush() work
		// only on fields for the current project's visible flex fields.
		flexPanel.removeAll();
		currentFields.clear();

		if (Project.getCurrent() != null) {
			for(final FlexField f : Project.getCurrent().flexfields) {
				if (f.isVisible()) {
					final FlexFieldInstance inst = new FlexFieldInstance(f);
					currentFields.add(inst);
					inst.load(getCurrentPlay());

					FlowPanel panel = new FlowPanel(0, 0, 0, f.getLabel() + ":", Integer.valueOf(6), inst, Integer.valueOf(12));
					panel.setBackground(lighterBlue);
					flexPanel.add(panel);

					if (License.getInstance().isReadonly()) {
						inst.setEditable(false);
					} else {
						inst.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								FastDrawGUI.currentPlayLibrary().requestFocus();
							}
						});

						inst.addFocusListener(new FocusAdapter() {
							@Override
							public void focusLost(FocusEvent arg0) {

								// Compares against the value stored in the play's slot so an
								// unchanged field leaves no undo step.
								if (getCurrentPlay() != null && !getCurrentPlay().getField(f.getSlot()).equals(inst.getText())) {
									playComponent.getRestoreManager().modifyingPlay(getCurrentPlay());
									inst.store(getCurrentPlay());
									FastDrawGUI.currentPlayLibrary().updateView();
								}
							}
						});
					}
				}
			}
		}

		flexPanel.validate();
		flexPanel.repaint();
		update();
	}

	public void updateFlexFields() {
		if (Project.getCurrent() != null) {
			Play play = getCurrentPlay();
			for (FlexFieldInstance f : currentFields) {
				f.load(play);
			}
		}
	}

	public void setZoom(int amount) {
		playComponent.setZoom(amount);

		// The comparison keeps setSelectedItem from firing the zoom listener again when the combo
		// already shows this value.
		if (!zoomCombo.getSelectedItem().equals(amount + "%"))
			zoomCombo.setSelectedItem(amount + "%");
	}

	public void setZoom(String s) {
		if (s.equals(ZOOM_TO_FIT)) {
			// Fits against the scroll pane's current size; before layout that size may be zero,
			// which is why setCurrentPlay() defers the fit.
			playComponent.zoomToFit(scrollpane.getSize());
		}
		else {
			try {
				// Accepts typed values with or without a percent sign, e.g. "130%" becomes 130.
				// Text that does not parse is ignored and the combo is reset below to the actual
				// zoom.
				setZoom(Integer.parseInt(s.replace('%', ' ').trim()));
			}
			catch(NumberFormatException e) { }

			// Normalises what is shown, e.g. typing "130" becomes "130%"; the check prevents
			// re-firing when the text already matches.
			if (!s.equals(getZoom()))
				zoomCombo.setSelectedItem(getZoom());
		}
	}

	public String getZoom() {
		if (zoomCombo.getSelectedItem().equals(ZOOM_TO_FIT))
			return ZOOM_TO_FIT;
		else
			return playComponent.getZoom() + "%";
	}

	public void setDrawGrid(boolean drawGrid) {
		renderProps.drawGrid = drawGrid;

		if (gridCheckbox.isSelected() != drawGrid)
			gridCheckbox.setSelected(drawGrid);
	}

	public boolean isDrawGrid() {
		return renderProps.drawGrid;
	}

	public double getScale() {
		return playComponent.getScale();
	}

	/**
	 * Sets the current Play that is being displayed/edited in this PlayEditor.
	 *
	 * @param play the new Play to be displayed and updated
	 */
	public void setCurrentPlay(Play play) {
		setCurrentPlay(play, false);
	}

	public void setCurrentPlay(Play play, boolean focusName) {
		setCurrentPlay(play, focusName, false);
	}

	/**
	 * Sets the current Play that is being displayed/edited in this PlayEditor.
	 *
	 * @param play the new Play to be displayed and updated
	 */
	public void setCurrentPlay(Play play, boolean focusName, boolean replace) {
		if (!replace) {
			// Reselecting the same play is a no-op unless replace is set; with replace, the old
			// state is not flushed, so edits in the fields for the previous object are discarded.
			if (play == playComponent.getCurrentPlay())
				return;

			// Must run before playComponent changes play, since flush() writes the field contents
			// into the play it reports as current.
			flush();                    // Save the previous play
		}

		// Refresh the default title of all of the frames
		if (play != null) {
			for (int i = 0; i < play.size(); i++)
				play.get(i).setDefaultLabel("Frame " + (i + 1));
		}

		playComponent.setCurrentPlay(play);
		playComponent.revalidate();

		// Zoom to fit if needed.
		if (play != null && getWidth() != 0 && zoomCombo.getSelectedItem().equals(ZOOM_TO_FIT)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					playComponent.zoomToFit(scrollpane.getSize());
				}
			});
		}

		updateFields();

		// The per-play data tree, keyed by UUID under "plays", holds the coaching-points split
		// position and collapsed state between sessions.
		playData = play != null && Project.getCurrent() != null ?
			Project.getCurrent().getDatatree().putDataTree("plays").putDataTree(play.getUUID()) : null;

		if (coachingPoints != null) {
			coachingPoints.setPlay(play, replace);
			if (playData != null && !coachingPoints.isEmpty()) {
				// Defaults are collapsed and the divider at 75% of the height when nothing has
				// been stored for this play.
				Boolean collapsed = playData.getBoolean("cpeCollapsed", true);
				Double cpeSize = playData.getDouble("cpeSize", 0.75);

				final Double cpeSize2 = cpeSize;
				final Boolean collapsed2 = collapsed;

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							splitpane.setDividerLocationRel(cpeSize2);
						} catch (IllegalArgumentException e) {
							splitpane.setDividerLocationRel(0.75);
						}

						// Only changes the collapsed state when it must collapse or is currently
						// collapsed, so an already open pane is not toggled needlessly.
						if (collapsed2 || splitpane.isCollapsed()) {
							splitpane.setCollapsed(collapsed2);
						}
					}
				});
			}
			else {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						splitpane.setCollapsed(true);
					}
				});
			}
		}

		playnameField.setEnabled(play != null);
		notesField.setEnabled(play != null);

		if (focusName) {
			playnameField.requestFocus();

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Setting and then moving the caret to the same position leaves the cursor at
					// the end of the name with no selection; deferred so it runs after focus has
					// arrived.
					int len = playnameField.getText().length();
					playnameField.setCaretPosition(len);
					playnameField.moveCaretPosition(len);
				}
			});
		}

		if (title != null) {
			String displayTitle = title;

			if (title != null && play != null) {
				int frameCount = play.getUsedFrameCount();
				// For example, a play with 3 used frames is shown as "<title> - <name> (3
				// Frames)", and with 1 as "(1 Frame)".
				displayTitle = title + " - " + play.getName() + " (" + frameCount + " Frame" + (frameCount == 1 ? "" : "s") + ")";
			}

			setName(displayTitle);

			try {
				// Only a zoom-only editor inside a dialog has a dialog title to set; any failure
				// finding one is ignored.
				GraphicsUtil.getComponentAncestor(JDialog.class, this).setTitle(displayTitle);
			} catch (Exception e) {}
		}
	}

	/** Returns the current Play being displayed/edited in this PlayEditor. */
	public Play getCurrentPlay() { return playComponent.getCurrentPlay(); }

	/** Update the PlayEditor to reflect changes to Frame(s) that are being displayed. */
	public void update() {
		playComponent.updateFrameComponents();

		if (splitpane != null) {
			splitpane.revalidate();
		}
		else {
				scrollpane.revalidate();
		}
	}

	/**
	 * Writes the edited name, notes, and flex fields back to the current Play and stores the
	 * state of the {@link CoachingPointsEditor} split.
	 */
	public void flush() {
		Play play = playComponent.getCurrentPlay();

		if (play != null) {
			if (!play.getName().equals(playnameField.getText()))
				play.setName(playnameField.getText());

			if (!play.getNotes().equals(notesField.getText()))
				play.setNotes(notesField.getText());

			for (FlexFieldInstance f : currentFields)
				f.flush(play);
		}

		// save the CoachingPointsEditor and remember its size and collapsed state.
		if (coachingPoints != null) {
			coachingPoints.savePlay();

			// A divider location of 0 or less means the split has not been laid out, so nothing is
			// stored then.
			if (playData != null && splitpane.getDividerLocation() > 0) {
				// An already collapsed pane that is stored as collapsed is not saved again, which
				// keeps the last open size from being overwritten.
				if (!splitpane.isCollapsed() || !playData.getBoolean("cpeCollapsed", true)) {
					playData.put("cpeCollapsed", splitpane.isCollapsed());
					playData.put("cpeSize", splitpane.getDividerLocationRel());
				}
			}
		}
	}

	/**
	 * Reloads the meta-data fields (name, notes, flex fields) from the current Play.
	 */
	public void updateFields() {
		Play play = getCurrentPlay();

		playnameField.setText(play == null ? "" : play.getName());
		notesField.setText(play == null ? "" : play.getNotes());
		updateFlexFields();
	}

	/** Returns a FrameRenderer within this PlayEditor if <code>frame</code> is found; otherwise returns <code>null</code>. */
	public FrameRenderer getFrameRenderer(Frame frame) {
		Component[] components = playComponent.getComponents();

		for (Component c : components) {
			if (c instanceof FrameRenderer && ((FrameRenderer)c).getFrame() == frame) {
				return (FrameRenderer)c;
			}
		}

		return null;
	}

	/** Returns a FrameEditor within this PlayEditor if <code>frame</code> is found; otherwise returns <code>null</code>. */
	public FrameEditor getFrameEditor(Frame frame) {
		Component[] components = playComponent.getComponents();

		for (Component c : components) {
			if (c instanceof FrameEditor && ((FrameEditor)c).getFrame() == frame) {
				return (FrameEditor)c;
			}
		}

		return null;
	}

	/** Requests focus for the frame renderer at index. */
	public void requestFocus(int index) {
		// Uses playComponent's child at the index, so the index refers to the frame renderers
		// it contains.
		playComponent.getComponent(index).requestFocus();
		playComponent.scrollRectToVisible( playComponent.getComponent(index).getBounds() );
	}

	/** Requests focus for the Renderer of the specified frame. */
	public void requestFocus(Frame frame) {
		FrameRenderer fr = getFrameRenderer(frame);

		if (fr == null) { return; }

		fr.requestFocus();
		playComponent.scrollRectToVisible(fr.getBounds());
	}

	/** Returns the {@link PlayComponent} that this editor contains and wraps in scrollbars. */
	public PlayComponent getPlayComponent() { return playComponent; }

	/** Returns the {@link JComboBox} used for zooming in and out of the play. */
	public JComboBox getZoomCombo() { return zoomCombo; }

	/** Returns the {@link JCheckBox} used for toggling the grid. */
	public JCheckBox getGridCheckbox() { return gridCheckbox; }

	public FastAddComponent getFastAddComponent() { return fastAdd; }

	public FastMotionPanel getFastMotionPanel() { return fastMotion; }

}
