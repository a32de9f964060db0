package com.wellarel.fastdraw;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * "View" for coaching points
 */
public class CoachingPointsEditor extends BorderPanel {

  private CoachingPointsTable table = new CoachingPointsTable();
  private Play currentPlay = null;
  private DataTree playData = null;
  private boolean dirty = false; // true while there are unsaved edits

  private class CoachingPointsTable extends RichTextTable {

    protected void buildSharedPopup(JPopupMenu menu) {
      menu.addSeparator();
      menu.add(new AbstractAction("Add All Players") {
        public void actionPerformed(ActionEvent arg0) {
          addAllPlayers();
        }
      });
      super.buildSharedPopup(menu);
    }

    private void addAllPlayers() {
      // Makes sure there are at least two columns, inserting new ones at index 1. When columns
      // were added, the widths are reset to the defaults.
      if (getColumnCount() < 2) {
        while (getColumnCount() < 2) {
          insertColumnAt(1, 100);
        }
        for (int i = 0; i < defaultWidths.length; i++) widths.set(i, defaultWidths[i]);
      }
      setRowHeader(true);
      // The header cell is filled only when it is empty, so a user's own title is kept.
      if (panes.get(0,0).isEmpty()) panes.get(0,0).setText(COL_0_TITLE);
      int row = 1;

      // Players are taken from the first frame. currentPlay must be non-null here.
      Frame f = currentPlay.get(0);
      switch (Project.getCurrent().getSport()) {
      case FOOTBALL:
        for (PositionStencil s : f.getPositions()) {
          // In football, only positions that start beyond the line of scrimmage (greater Y) are
          // listed.
          if (s.getStart().getY() > ((FootballField)f.getCourt()).getLineOfScrimmage()) {
            row = findEmptyRow(row);
            panes.get(row, 0).setText("<b>" + s.getPositionLabel(null) + "</b>");
          }
        }
        break;
      case BASKETBALL:
        for (PlayerStencil s : f.getPlayers()) {
          row = findEmptyRow(row);
          panes.get(row, 0).setText("<b>" + s.toString() + "</b>");
        }
        break;
      default:
        for (PositionStencil s : f.getPositions()) {
          String label = s.getPositionLabel(null);
          // Positions with a null or empty label are skipped in the default case.
          if (label == null || label.equals("")) continue;
          row = findEmptyRow(row);
          panes.get(row, 0).setText("<b>" + label + "</b>");
        }
        break;
      }

      // With no sort column set, the table sorts on column 0. It sorts only when column 0 is the
      // sort column.
      if (sortColumn == -1) sortColumn = 0;
      if (sortColumn == 0) doSortByColumn();

      CoachingPointsEditor.this.setDirty(true);
    }

    /**
     * Find next row, starting from startRow, that has no cell value set
     *
     * @param startRow First row to check
     * @return Row number of next empty row
     */
    private int findEmptyRow(int startRow) {
      // Row 0 is the header, which is why callers start at 1. When no empty row is left, a row is
      // appended, so the result is always a valid row.
      for (int i = startRow; i < getRowCount(); i++) {
        if (isRowEmpty(i)) return i;
      }
      insertRowAt(getRowCount()); // handle overflow
      return getRowCount() - 1;
    }

    /**
     * Is the entire table empty of data ?
     *
     * @return true if all rows below the header are empty and there are no
     *         extra columns, false otherwise
     */
    public boolean isEmpty() {
      // The header row is skipped. A table with more than two columns counts as not empty, even
      // when every cell is blank.
      for (int i = 1; i < getRowCount(); i++) {
        if (!isRowEmpty(i)) return false;
      }
      if (getColumnCount() > 2) return false;
      return true;
    }
  }

  public CoachingPointsEditor() {
    super();
    add(table);
    setName("Coaching Points Editor");

    table.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent arg0) {
        setDirty(true);
      }
    });
  }

  public void setPlay(Play play, boolean hideEmpty) {
    // Edits to the outgoing play are saved before switching, unless hideEmpty is set.
    if (currentPlay != null && !hideEmpty) savePlay();
    // No play is current while the table is filled, so its change events mark none modified.
    currentPlay = null;
    playData = null;

    if (play != null && Project.getCurrent() != null) {
      final DataTree valueData = 
        Project.getCurrent().getDatatree().putDataTree("plays");
      DataTree runData = valueData.getDataTree(play.getUUID());

      if (runData != null) playData = runData.getDataTree("coachingpoints");
    }

    // A record marked hidden is treated as missing, so the default table is shown.
    if (playData != null && !playData.getBoolean("hidden", false)) {
      final String[] a = playData.getStringArray("table", defaultData);
      final Integer[] t = playData.getIntegerArray("colWidths", defaultWidths);
      table.setTable(new ArrayList2D<String>(a), t);
      table.setRowHeader(playData.getBoolean("includeRowHeader", true));
      table.setColHeader(playData.getBoolean("includeColHeader", true));
      table.setSortColumn(playData.getInteger("sortColumn", -1));
      table.setSortDescending(playData.getBoolean("sortDescending", false));
    } 
    else {
      ArrayList2D<String> a = new ArrayList2D<String>(defaultData);
      table.setTable(a, defaultWidths);
      // defaultRows is indexed by sport ordinal, and index 0 is used when there is no project.
      // Inserting at row 1 keeps the header row on top.
      while (table.getRowCount() < defaultRows[Project.getCurrent() == null ? 0 : Project.getCurrent().getSport().ordinal()])
        table.insertRowAt(1);
      table.setRowHeader(true);
      table.setColHeader(true);
      table.setSortColumn(-1);
      table.setSortDescending(false);
    }
    // Loading a play is not an edit.
    currentPlay = play;
    setDirty(false);
  }

  public void savePlay() {
    // Nothing is written under a read-only license.
    if (License.getInstance().isReadonly()) return;
    if (
      currentPlay == null ||
      Project.getCurrent() == null ||
      !isDirty()
    ) return;
    String[] tab = table.getTable().toStringArray();
    final boolean isEmpty = table.isEmpty();

    if (playData == null) {
      // A blank table never creates a new record.
      if (isEmpty) return; // no stored record and nothing to store
      playData = Project.getCurrent()
        .getDatatree()
          .putDataTree("plays")
          .putDataTree(currentPlay.getUUID())
          .putDataTree("coachingpoints");
    } else {
      if (isEmpty) {
        // An existing record is flagged hidden rather than removed, so its last stored table stays
        // in the data tree.
        playData.put("hidden", true);
        return; // exit immediately without unnecessary saving
      }
    }

    playData.put("table", tab);
    playData.put("rowCount", table.getRowCount());
    playData.put("colCount", table.getColumnCount());
    playData.put("colWidths", table.getWidths());
    playData.put("includeColHeader", table.isColHeader());
    playData.put("includeRowHeader", table.isRowHeader());
    playData.put("sortColumn", table.getSortColumn());
    playData.put("sortDescending", table.isSortDescending());
    playData.put("hidden", false);
  }

  /**
   * @return boolean true if the entire table is empty of any data
   */
  public boolean isEmpty() { return table.isEmpty(); }

  /**
   * @return boolean true if there are unsaved edits
   */
  public boolean isDirty() { return dirty; }

  public void setDirty(boolean d) {
    dirty = d;
    // Marks the play modified only when becoming dirty. Clearing the flag leaves the play as it
    // is.
    if (d && currentPlay != null) {
      currentPlay.setModified();
    }
  }

  // Default state for an empty table: row count, column count, then the cells
  // of a 2x2 table with a header row and one empty row.
  private static final String COL_0_TITLE = "<b>Pos</b>";
  private static final String COL_1_TITLE = "<b>Description</b>";
  private static final String[] defaultData = new String[] {
    "2", "2", COL_0_TITLE, COL_1_TITLE, "", ""
  };
  private static final Integer[] defaultWidths = new Integer[] { 60, 600 };

  // Initial row count per sport, indexed by the sport's ordinal.
  private static final int[] defaultRows = new int[] { 2, 6, 12, 4, 4, 12, 4, 4, 4, 4};
}
