/*
 * Swing panel that edits one PrintStyle through combo boxes and check boxes, writes the user's
 * changes back into that style and tells registered ChangeListeners. Data enters through
 * setCurrentStyle or notifyProjectChange, which call loadSettings to copy the style into the
 * controls; any user action reaches the shared changeListener, which runs updateOptions, then
 * saveSettings, then fireChangeEvent. The loading flag is shared by these methods so that events
 * fired while the code itself sets controls do not loop back into a save. A named style is
 * replaced by a DerivedPrintStyle on its first save, so callers must read the result back through
 * getCurrentStyle.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.FMCheckBox;
import com.wellarel.commons.ui.layout.GridPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The constructor builds the layout and wires the listeners; all later behaviour is driven by
 * setCurrentStyle, notifyProjectChange and user actions on the controls.
 */
public class PrintStyleComponent extends JPanel {
  /**
   * Style being edited; while it is null, loadSettings and saveSettings do nothing and
   * fireChangeEvent sends nothing. saveSettings may replace it with a new object.
   */
  PrintStyle currentStyle;

  // Create individual components
  FDTemplateLibrary templateChoice = new FDTemplateLibrary();

  /**
   * Holds Integer items 1 to 4. saveSettings casts the selection to Integer, and updateOptions
   * falls back to index 0 (one column) when a template's column count is out of range.
   */
  JComboBox columnsChoice =
      new JComboBox(new Integer[] {Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4)});
  /**
   * Shown in place of columnsChoice when the template fixes the column count; its text copies the
   * combo's selection.
   */
  JLabel columnsText = new JLabel();

  /**
   * The style stores the selected index, not the item: index 0 is "Auto" and index n is n rows, so
   * a stored 3 selects Integer 3.
   */
  JComboBox rowsChoice =
      new JComboBox(
          new Object[] {
            "Auto",
            Integer.valueOf(1),
            Integer.valueOf(2),
            Integer.valueOf(3),
            Integer.valueOf(4),
            Integer.valueOf(5),
            Integer.valueOf(6)
          });

  /**
   * Empty until notifyProjectChange fills it with the named styles and the NONE entry.
   */
  JComboBox firstRowStyle = new JComboBox();

  JCheckBox pageCheckBox = new FMCheckBox("<html>Start each play on a new page");

  JCheckBox lineCheckBox = new FMCheckBox("<html>Start each play on a new line");

  JCheckBox orphanLineCheckBox = new FMCheckBox("<html>Avoid plays running over a line break");

  JCheckBox orphanCheckBox = new FMCheckBox("<html>Avoid plays running over a page break");

  JCheckBox blankFrameCheckBox = new FMCheckBox("<html>Print blank diagrams in empty space");

  JCheckBox tocCheckBox = new FMCheckBox("<html>Include Table of Contents");

  JCheckBox coverCheckBox = new FMCheckBox("<html>Include cover page for each chapter");

  JCheckBox chapterTocCheckBox = new FMCheckBox("<html>Include Table of Contents<br>for each chapter");

  JCheckBox oddCheckBox = new FMCheckBox("<html>Start each chapter on an odd<br>page number");

  JCheckBox coachingPointsCheckBox = new FMCheckBox("<html>Include Coaching Points");

  JCheckBox fieldColorCheckBox = new FMCheckBox("<html>Include Field Color");

  JCheckBox frameDescriptionCheckBox = new FMCheckBox("<html>Include Frame Description");

  JCheckBox customLabelAsPlayName = new FMCheckBox("<html>Use Custom Label as Play Name");

  JCheckBox lineOfScrimmage = new FMCheckBox("<html>Include Line of Scrimmage");

  JCheckBox includeHeaderFooter = new FMCheckBox("<html>Include Header/Footer");

  /**
   * Every entry gets the shared change listener and follows the panel's enabled flag, so a new
   * option check box belongs here as well as in loadSettings and saveSettings.
   */
  JCheckBox[] optionCheckBoxes =
      new JCheckBox[] {
        pageCheckBox,
        lineCheckBox,
        orphanLineCheckBox,
        orphanCheckBox,
        blankFrameCheckBox,
        tocCheckBox,
        coverCheckBox,
        chapterTocCheckBox,
        oddCheckBox,
        coachingPointsCheckBox,
        fieldColorCheckBox,
        frameDescriptionCheckBox,
        customLabelAsPlayName,
        lineOfScrimmage,
        includeHeaderFooter
      };

  /**
   * One combo per print field of PrintStyle; each builds its item list from that field's
   * definitions when constructed.
   */
  PrintFieldCombo pageTitle = new PrintFieldCombo(PrintStyle.pageTitle);

  PrintFieldCombo pageSubtitle = new PrintFieldCombo(PrintStyle.pageSubtitle);

  PrintFieldCombo playTitle = new PrintFieldCombo(PrintStyle.playTitle);

  PrintFieldCombo playSubtitle = new PrintFieldCombo(PrintStyle.playSubtitle);

  PrintFieldCombo innerTopLeft = new PrintFieldCombo(PrintStyle.innerTopLeft);

  PrintFieldCombo innerTopRight = new PrintFieldCombo(PrintStyle.innerTopRight);

  PrintFieldCombo innerBottomLeft = new PrintFieldCombo(PrintStyle.innerBottomLeft);

  PrintFieldCombo innerBottomRight = new PrintFieldCombo(PrintStyle.innerBottomRight);

  PrintFieldCombo outerTopLeft = new PrintFieldCombo(PrintStyle.outerTopLeft);

  PrintFieldCombo outerTopRight = new PrintFieldCombo(PrintStyle.outerTopRight);

  PrintFieldCombo outerBottomLeft = new PrintFieldCombo(PrintStyle.outerBottomLeft);

  PrintFieldCombo outerBottomRight = new PrintFieldCombo(PrintStyle.outerBottomRight);

  /**
   * Iterated when wiring listeners, mirroring the enabled flag, loading, saving and refreshing
   * models after a project change.
   */
  PrintFieldCombo[] printFields =
      new PrintFieldCombo[] {
        pageTitle,
        pageSubtitle,
        playTitle,
        playSubtitle,
        innerTopLeft,
        innerTopRight,
        innerBottomLeft,
        innerBottomRight,
        outerTopLeft,
        outerTopRight,
        outerBottomLeft,
        outerBottomRight
      };

  /**
   * CardLayout with the cards "choice" (the editable combo) and "label" (the fixed text);
   * updateOptions switches between them.
   */
  private JInsetPanel columnsChoicePanel = new JInsetPanel(new CardLayout());

  /**
   * Compared by identity in saveSettings; that works because this same object is the one added to
   * the firstRowStyle model.
   */
  private static final String NONE = "(None)";

  /**
   * layoutMode 1 stacks all groups in one vertically scrolling column; any other value gives a
   * two-column grid. When enableCoverPages is false the cover check boxes are not placed, yet they
   * stay in optionCheckBoxes and are still loaded and saved.
   */
  public PrintStyleComponent(int layoutMode, boolean enableCoverPages) {
    super(new BorderLayout(0, 0));
    // Set up columns combo box
    columnsChoicePanel.add(columnsChoice, "choice");
    columnsChoicePanel.add(columnsText, "label");

    // Prepare groups
    JInsetPanel pageOptions =
        new LeftSidePanel(
                0,
                0,
                true,
                new Object[] {
                  new MatrixPanel(
                      2, 2, 10, 5,
                      new Object[] {
                        "Title", pageTitle,
                        "Subtitle", pageSubtitle
                      }),
                  Integer.valueOf(5),
                  includeHeaderFooter
                })
            .addBorder(BorderFactory.createTitledBorder(" Page Options "));

    JInsetPanel playOptions =
        new LeftSidePanel(
                0,
                0,
                true,
                new Object[] {
                  new JInsetPanel(new MatrixLayout(4, 2, 10, 5, true),
                      "Frame Layout",
                      templateChoice,
                      "Frames per Row",
                      columnsChoicePanel,
                      "Rows per Page",
                      rowsChoice,
                      "First Row Alternate",
                      firstRowStyle)
                      .setInsets(0, 5, 0, 5),
                  Integer.valueOf(5),
                  new JInsetPanel(
                          new MatrixLayout(2, 2, 5, 5),
                          "Title",
                          playTitle,
                          "Subtitle",
                          playSubtitle)
                      .addBorder(BorderFactory.createTitledBorder(" Play Labels "))
                      .setInsets(20, 5, 10, 5),
                  Integer.valueOf(10),
                  new JInsetPanel(
                          new MatrixLayout(4, 2, 5, 5),
                          "Top Left",
                          innerTopLeft,
                          "Top Right",
                          innerTopRight,
                          "Bottom Left",
                          innerBottomLeft,
                          "Bottom Right",
                          innerBottomRight)
                      .addBorder(BorderFactory.createTitledBorder(" Image Labels - Inside "))
                      .setInsets(20, 5, 10, 5),
                  Integer.valueOf(10),
                  new JInsetPanel(
                          new MatrixLayout(4, 2, 5, 5),
                          "Top Left",
                          outerTopLeft,
                          "Top Right",
                          outerTopRight,
                          "Bottom Left",
                          outerBottomLeft,
                          "Bottom Right",
                          outerBottomRight)
                      .addBorder(BorderFactory.createTitledBorder(" Image Labels - Outside "))
                      .setInsets(20, 5, 10, 5),
                  Integer.valueOf(10),
                  frameDescriptionCheckBox,
                  customLabelAsPlayName,
                  coachingPointsCheckBox,
                  fieldColorCheckBox,
                  lineOfScrimmage,
                })
            .addBorder(BorderFactory.createTitledBorder(" Play Options "));

    JInsetPanel layoutOptions =
        new LeftSidePanel(
            0,
            10,
            true,
            new Object[] {
              new LeftSidePanel(
                      0,
                      0,
                      true,
                      new Object[] {
                        lineCheckBox,
                        pageCheckBox,
                        orphanLineCheckBox,
                        orphanCheckBox,
                        blankFrameCheckBox
                      })
                  .addBorder(BorderFactory.createTitledBorder(" Layout Options "))
            });

    // Adds a second titled group beneath the layout group inside the same LeftSidePanel.
    if (enableCoverPages) {
      layoutOptions.add(
          new LeftSidePanel(
                  0,
                  0,
                  true,
                  new Object[] {tocCheckBox, coverCheckBox, chapterTocCheckBox, oddCheckBox})
              .addBorder(BorderFactory.createTitledBorder(" Cover Pages ")));
    }

    // Replaced in both branches below.
    JComponent pageDisplay = null;
    // Mode 1 wraps everything in a scroll pane with horizontal scrolling turned off, so the
    // content must fit the width.
    if (layoutMode == 1) {
      // Stack all groups in a single scrolling column
      JInsetPanel mainOptions =
          new LeftSidePanel(0, 10, true, new Object[] {pageOptions, playOptions, layoutOptions})
              .setInsets(5);
      pageDisplay =
          new JScrollPane(mainOptions, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    } else {
      // Align page and layout groups in right column
      pageDisplay =
          new GridPanel(
                  1,
                  2,
                  10,
                  10,
                  new Object[] {playOptions, new LeftSidePanel(0, 10, true,
                      new Object[] {pageOptions, layoutOptions})})
              .setInsets(10);
    }

    // Place components
    add(pageDisplay, BorderLayout.CENTER);

    // Listen for changes
    columnsChoice.addActionListener(changeListener);
    // changeListener is declared further down, but instance field initializers all run before this
    // constructor body, so it is already set when registered here.
    rowsChoice.addActionListener(changeListener);
    templateChoice.addActionListener(changeListener);
    firstRowStyle.addActionListener(changeListener);
    // Check boxes fire action events only on user clicks, not on setSelected, so loadSettings does
    // not trigger saves through them.
    for (JCheckBox item : optionCheckBoxes) {
      item.addActionListener(changeListener);
    }

    for (PrintFieldCombo item : printFields) {
      item.addActionListener(changeListener);
    }
    // Monitor enabled flag
    this.addPropertyChangeListener(
        "enabled",
        new PropertyChangeListener() {
          // Pushes the panel's own enabled state onto every control whenever setEnabled changes
          // it.
          public void propertyChange(PropertyChangeEvent e) {
            boolean enabled = isEnabled();
            columnsChoice.setEnabled(enabled);
            rowsChoice.setEnabled(enabled);
            firstRowStyle.setEnabled(enabled);
            templateChoice.setEnabled(enabled);
            for (JCheckBox item : optionCheckBoxes) {
              item.setEnabled(enabled);
            }

            for (PrintFieldCombo item : printFields) {
              item.setEnabled(enabled);
            }
          }
        });
  }

  // Standard listener stuff
  EventListenerList listenerList = new EventListenerList();

  /**
   * Registrations are kept in listenerList and notified by fireChangeEvent.
   */
  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  /**
   * A null style is never announced. EventListenerList stores (class, listener) pairs in one
   * array, so the loop steps by 2 from the end, notifying the last-added listener first and
   * building a new ChangeEvent whose source is the style for each one.
   */
  protected void fireChangeEvent(PrintStyle source) {
    if (source == null) {
      return;
    }
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        ((ChangeListener) listeners[i + 1]).stateChanged(new ChangeEvent(source));
      }
    }
  }

  // Notify the component that a new project was loaded that may contain
  // different print fields and styles.  Repopulate the combos accordingly.
  public void notifyProjectChange() {
    // Models are rebuilt first so that loadSettings can find the new project's items when it
    // selects print field values by key.
    for (PrintFieldCombo item : printFields) {
      item.updateModel();
    }

    // Replacing the model and adding NONE can fire action events; the flag keeps changeListener
    // from saving while the combos are half-built.
    loading = true;
    // NONE is appended after the named styles, so it is always the last entry.
    List allStyles = PrintStyle.getNamedStyles();
    firstRowStyle.setModel(new DefaultComboBoxModel(allStyles.toArray()));
    firstRowStyle.addItem(NONE);
    loadSettings();
  }

  // Flag used to prevent update loops when loading settings.
  boolean loading = false;

  // Read data from model to components
  private void loadSettings() {
    // With no style the controls keep whatever they last showed.
    if (currentStyle == null) {
      return;
    }

    // setSelectedItem and setSelectedIndex on the combos fire action events; the flag keeps
    // changeListener from saving a style that is only partly copied into the controls.
    loading = true;
    try {
      templateChoice.setSelectedItem(currentStyle.getTemplate());
      columnsChoice.setSelectedItem(currentStyle.getColumns());
      // Stored rows value is used directly as the index; a value outside 0 to 6 makes JComboBox
      // throw IllegalArgumentException, which the catch below reports, leaving the later controls
      // unchanged.
      rowsChoice.setSelectedIndex(currentStyle.getRows());
      // A null first-row style is shown as the NONE entry.
      firstRowStyle.setSelectedItem(currentStyle.getFirstRowStyle() == null ? NONE : currentStyle
          .getFirstRowStyle());
      coachingPointsCheckBox.setSelected(currentStyle.hasCoachingPoints());
      pageCheckBox.setSelected(currentStyle.isPlayPerPage());
      lineCheckBox.setSelected(currentStyle.isPlayPerLine());
      orphanLineCheckBox.setSelected(currentStyle.hasOrphanLineControl());
      orphanCheckBox.setSelected(currentStyle.hasOrphanControl());
      blankFrameCheckBox.setSelected(currentStyle.hasPrintBlankFrames());
      tocCheckBox.setSelected(currentStyle.hasPlaybookCover());
      coverCheckBox.setSelected(currentStyle.hasChapterCover());
      chapterTocCheckBox.setSelected(currentStyle.hasChapterToc());
      oddCheckBox.setSelected(currentStyle.hasOddCover());
      fieldColorCheckBox.setSelected(currentStyle.hasFieldColor());
      frameDescriptionCheckBox.setSelected(currentStyle.hasFrameDescription());
      customLabelAsPlayName.setSelected(currentStyle.hasCustomLabelAsPlayName());
      lineOfScrimmage.setSelected(currentStyle.hasLineOfScrimmage());
      includeHeaderFooter.setSelected(currentStyle.hasHeaderFooter());

      for (PrintFieldCombo item : printFields) {
        // Values are looked up by field key and selected through the String overload of
        // PrintFieldCombo, which maps the stored id back to a definition item.
        item.setSelectedItem(currentStyle.getPrintFieldValue(item.field.getKey()));
      }

      // Runs after all values are in place so visibility and enabling match the loaded style; it
      // also clears the loading flag itself in its own finally block.
      updateOptions();

    } catch (Exception e) {
      // Any failure while copying is reported rather than thrown, and the flag is still reset
      // below.
      new UnhandledExceptionHandler().uncaughtException(e);
    } finally {
      loading = false;
    }
  }

  // Write data from components to model.  Updates model only, does not notify listeners
  private void saveSettings() {
    // Skipped while controls are being set by code, and when there is no style to write to.
    if (loading || currentStyle == null) {
      return;
    }

    // A named style is never modified: the first save wraps it, and later saves change that same
    // derived object because it is no longer a NamedPrintStyle.
    if (currentStyle instanceof NamedPrintStyle) {
      // Clone named styles to derived styles to preserve original
      currentStyle = new DerivedPrintStyle(currentStyle, null);
    }

    currentStyle.setTemplate(templateChoice.getSelectedItem());
    currentStyle.setColumns((Integer) columnsChoice.getSelectedItem());
    // Index stored as the rows value; 0 means "Auto".
    currentStyle.setRows(rowsChoice.getSelectedIndex());
    // The NONE entry is written back as null, matching how loadSettings shows a null first-row
    // style.
    currentStyle.setFirstRowStyle((firstRowStyle.getSelectedItem()
        == NONE ? null : (PrintStyle) firstRowStyle.getSelectedItem()));
    currentStyle.setCoachingPoints(coachingPointsCheckBox.isSelected());
    currentStyle.setPlayPerPage(pageCheckBox.isSelected());
    currentStyle.setPlayPerLine(lineCheckBox.isSelected());
    currentStyle.setOrphanLineControl(orphanLineCheckBox.isSelected());
    currentStyle.setOrphanControl(orphanCheckBox.isSelected());
    currentStyle.setPrintBlankFrames(blankFrameCheckBox.isSelected());
    currentStyle.setPlaybookCover(tocCheckBox.isSelected());
    currentStyle.setChapterCover(coverCheckBox.isSelected());
    currentStyle.setChapterToc(chapterTocCheckBox.isSelected());
    currentStyle.setOddCover(oddCheckBox.isSelected());
    currentStyle.setFieldColor(fieldColorCheckBox.isSelected());
    currentStyle.setFrameDescription(frameDescriptionCheckBox.isSelected());
    currentStyle.setCustomLabelAsPlayName(customLabelAsPlayName.isSelected());
    currentStyle.setLineOfScrimmage(lineOfScrimmage.isSelected());
    currentStyle.setHeaderFooter(includeHeaderFooter.isSelected());

    // Each combo writes its selected definition's id under its field's key, the same key
    // loadSettings reads.
    for (PrintFieldCombo item : printFields) {
      // Print fields are stored by id and not field item
      currentStyle.setPrintFieldValue(item.field.getKey(), item.getSelectedItem().getId());
    }
  }

  // Return the data for external use
  public PrintStyle getCurrentStyle() {
    // Saves first so the returned style reflects the controls; the object may differ from the one
    // given to setCurrentStyle.
    saveSettings();
    return currentStyle;
  }

  // Import new data from external source. Loads components without firing events.
  public void setCurrentStyle(PrintStyle currentStyle) {
    // No change event is fired; listeners hear only of user edits.
    this.currentStyle = currentStyle;
    loadSettings();
  }

  // Listener shared for all components
  private ActionListener changeListener =
      new ActionListener() {
        // updateOptions runs before saveSettings so that options it forces, such as clearing
        // coaching points, are part of the saved style; the event then carries the possibly
        // replaced style.
        public void actionPerformed(ActionEvent e) {
          // Ignore change events such as data loading
          if (loading) {
            return;
          }
          updateOptions();
          saveSettings();
          fireChangeEvent(currentStyle);
        }
      };

  // Enable or activate controls based on the current options.
  private void updateOptions() {
    // Setting the column combo below fires action events that would otherwise re-enter
    // changeListener.
    loading = true;
    try {
      // With no selected template the column controls keep their current state.
      PlaybookTemplate t = templateChoice.getSelectedTemplate();
      if (t != null) {
        // Update columns and rows
        if (t.numColumns.equals("prompt")) {
          // Enable option to chose columns by prompting user
          ((CardLayout) columnsChoicePanel.getLayout()).show(columnsChoicePanel, "choice");
        } else {
          // Static number of columns
          ((CardLayout) columnsChoicePanel.getLayout()).show(columnsChoicePanel, "label");

          int columns;
          try {
            // Any text that is not "prompt" is parsed; something that does not parse becomes 0 and
            // so falls into the out-of-range case.
            columns = Integer.parseInt(t.numColumns);
          } catch (NumberFormatException ex) {
            columns = 0;
          }

          // Example: "3" selects Integer 3 and the label reads "3"; "6" or "x" selects index 0, so
          // the label reads "1".
          if (columns < 1 || columns > 4) {
            columnsChoice.setSelectedIndex(0);
          } else {
            columnsChoice.setSelectedItem(columns);
          }
          columnsText.setText(columnsChoice.getSelectedItem().toString());
        }
      }

      // Only show line of scrimmage option if this is a football project
      lineOfScrimmage.setVisible(Project.getCurrent().getSport() == Sport.FOOTBALL);

      // Only show field color option if this is not a basketball project
      fieldColorCheckBox.setVisible(Project.getCurrent().getSport() != Sport.BASKETBALL);

      // Only enable Chapter TOC option if curent print style has Chapter Covers.
      chapterTocCheckBox.setEnabled(coverCheckBox.isSelected() && isEnabled());

      // Read after the column count may have been forced above.
      boolean singleColumn = ((Integer) columnsChoice.getSelectedItem()).intValue() == 1;
      // Only enable Orphan Line control if multiple columns
      lineCheckBox.setEnabled(!singleColumn && isEnabled());
      // With one column these two boxes are disabled but keep their selected state.
      orphanLineCheckBox.setEnabled(!singleColumn && isEnabled());
      // if both Start Page and Start Line are unchecked and there are multiple columns
      // disable coaching points
      if (!singleColumn && !pageCheckBox.isSelected() && !lineCheckBox.isSelected()) {
        // Example: two columns with both "new page" and "new line" cleared disables and unchecks
        // coaching points; with one column it follows the panel's enabled flag.
        coachingPointsCheckBox.setEnabled(false);
        coachingPointsCheckBox.setSelected(false);
      } else {
        coachingPointsCheckBox.setEnabled(this.isEnabled());
      }
    } // end try
    finally {
      loading = false;
    }
  }

  // Helper class to bind combo boxes to data model
  class PrintFieldCombo extends JComboBox {
    /**
     * The PrintStyle field this combo edits; its key is used for loading and saving values.
     */
    PrintField field;

    PrintFieldCombo(PrintField field) {
      this.field = field;
      // Items are filled at construction so the combo is usable before any project change.
      updateModel();
    }

    /**
     * Replaces the whole model with the field's current definitions, which also resets the
     * selection.
     */
    public void updateModel() {
      this.setModel(new DefaultComboBoxModel(field.getDefinitionsList()));
    }

    @Override
    public PrintField.FieldDefinition getSelectedItem() {
      return (PrintField.FieldDefinition) super.getSelectedItem();
    }

    /**
     * A call whose argument has the static type String resolves to this overload; any other
     * argument reaches JComboBox's own setSelectedItem.
     */
    public void setSelectedItem(String value) {
      setSelectedItem(field.getItem(value));
    }

    /**
     * Exposes the bound print field.
     */
    public PrintField getField() {
      return field;
    }
  }
}
