package com.wellarel.commons.ui.editor;

import com.wellarel.commons.util.ArrayList2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

/**
 * A table of rich-text cells, one editor per cell. The first row can be shown as column headers
 * and the first column as row headers. With a sort column set, the rows below the column headers
 * are kept in the order of that column's text: empty cells last, the others ascending or
 * descending, ignoring case. Rows and columns are inserted and deleted from the cells' popup menu;
 * the last row and the last column are never deleted. Column widths are relative: they are scaled
 * to fill the table's width. Change listeners hear of every edit.
 */
public class RichTextTable extends JPanel {

    /**
     * Width in pixels of each grid line, between cells and around the edge; the panel's background
     * shows through these gaps as the grid.
     */
    private static final int GRID = 1;

    private static final Color GRID_COLOR = new Color(0xB0B8C8);

    private static final Color HEADER_COLOR = new Color(0xE4E9F2);

    /** The cells, by row and column. */
    protected ArrayList2D<HtmlEditor> panes = new ArrayList2D<HtmlEditor>();

    /** The relative width of each column. */
    protected ArrayList<Integer> widths = new ArrayList<Integer>();

    /** The column the rows are sorted by, or -1 for none. */
    protected int sortColumn = -1;

    private boolean sortDescending, rowHeader, colHeader;

    /** The cell that last had the focus or showed the popup menu. */
    private HtmlEditor current;

    private final EventListenerList listeners = new EventListenerList();

    public RichTextTable() {
        setLayout(new TableLayout());
        setBackground(GRID_COLOR);
        setTransferHandler(new TableTransferHandler());
        // The table starts with one empty cell. The delete methods never remove the last row or
        // column, so panes always holds at least one cell.
        setTable(new ArrayList2D<String>(1, 1, ""), new Integer[] { 100 });
    }

    // table contents

    /**
     * Replaces all cells and widths. Missing widths repeat the last one given, as in a printed
     * table.
     * 
     * @param table ArrayList2D&lt;String&gt; the HTML of each cell
     * @param widths Integer[] relative column widths
     */
    public void setTable(ArrayList2D<String> table, Integer[] widths) {
        // All old cells leave the panel first. current is cleared because it would otherwise point
        // at a cell that is gone.
        removeAll();
        current = null;
        panes = new ArrayList2D<HtmlEditor>(table.getRowCount(), table.getColumnCount(), null);
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                addCell(r, c).setText(table.get(r, c));
            }
        }
        this.widths.clear();
        for (int c = 0; c < table.getColumnCount(); c++) {
            // widths must hold at least one value. For example, widths {30, 70} for four columns
            // gives 30, 70, 70, 70.
            this.widths.add(widths[Math.min(c, widths.length - 1)]);
        }
        updateHeaders();
    }

    /**
     * @return ArrayList2D&lt;String&gt; the HTML of each cell
     */
    public ArrayList2D<String> getTable() {
        ArrayList2D<String> table = new ArrayList2D<String>(getRowCount(), getColumnCount(), null);
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                table.set(r, c, panes.get(r, c).getText());
            }
        }
        return table;
    }

    public Integer[] getWidths() {
        return widths.toArray(new Integer[widths.size()]);
    }

    public int getRowCount() {
        return panes.getRowCount();
    }

    public int getColumnCount() {
        return panes.getColumnCount();
    }

    /**
     * @return boolean true if no cell of the row holds any text
     */
    public boolean isRowEmpty(int row) {
        for (int c = 0; c < getColumnCount(); c++) {
            if (!panes.get(row, c).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return int row of the cell edited in the component, or -1 if it is not a cell
     */
    public int getRowOf(JTextComponent component) {
        return cellOf(component)[0];
    }

    /**
     * @return int column of the cell edited in the component, or -1 if it is not a cell
     */
    public int getColumnOf(JTextComponent component) {
        return cellOf(component)[1];
    }

    /** The row and column of the cell edited in the component, or -1 and -1. */
    private int[] cellOf(JTextComponent component) {
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                if (panes.get(r, c) == component) {
                    return new int[] { r, c };
                }
            }
        }
        return new int[] { -1, -1 };
    }

    // rows and columns

    /**
     * Inserts an empty row before the given one; the row count appends.
     */
    public void insertRowAt(int row) {
        panes.insertRowAt(row);
        for (int c = 0; c < getColumnCount(); c++) {
            addCell(row, c);
        }
        updateHeaders();
        fireChangeEvent();
    }

    /**
     * Inserts an empty column before the given one; the column count appends. The sort column
     * moves with its cells.
     */
    public void insertColumnAt(int column, int width) {
        panes.insertColumnAt(column);
        for (int r = 0; r < getRowCount(); r++) {
            addCell(r, column);
        }
        // widths stays in step with the columns, one entry per column at the same index.
        widths.add(column, width);
        // A sort column at or after the insertion point moves right with its cells. For example,
        // sort column 2 with an insert at 2 becomes 3. The value -1 for no sorting is never
        // changed here.
        if (sortColumn >= column) {
            sortColumn++;
        }
        updateHeaders();
        fireChangeEvent();
    }

    /**
     * Deletes a row, unless it is the only one.
     */
    public void deleteRowAt(int row) {
        if (getRowCount() == 1) {
            return;
        }
        // The cells are taken off the panel while panes still holds them, so this must come before
        // panes.deleteRowAt.
        for (int c = 0; c < getColumnCount(); c++) {
            removeCell(panes.get(row, c));
        }
        panes.deleteRowAt(row);
        updateHeaders();
        fireChangeEvent();
    }

    /**
     * Deletes a column, unless it is the only one. Deleting the sort column ends the sorting.
     */
    public void deleteColumnAt(int column) {
        if (getColumnCount() == 1) {
            return;
        }
        for (int r = 0; r < getRowCount(); r++) {
            removeCell(panes.get(r, column));
        }
        panes.deleteColumnAt(column);
        widths.remove(column);
        // For example, with sort column 3, deleting column 1 makes it 2, and deleting column 3
        // turns sorting off.
        if (sortColumn == column) {
            sortColumn = -1;
        } else if (sortColumn > column) {
            sortColumn--;
        }
        updateHeaders();
        fireChangeEvent();
    }

    // sorting and headers

    /**
     * Puts the rows below the column headers in the order of the sort column: empty cells last,
     * the others by their text ignoring case, descending if so set. Rows of equal text keep their
     * order. Does nothing without a sort column.
     */
    public void doSortByColumn() {
        // setSortColumn does not check its value, so a sort column past the last column is ignored
        // here rather than failing.
        if (sortColumn < 0 || sortColumn >= getColumnCount()) {
            return;
        }
        // The column header row stays on top and is never moved.
        int first = colHeader ? 1 : 0;
        List<HtmlEditor[]> rows = new ArrayList<HtmlEditor[]>();
        for (int r = first; r < getRowCount(); r++) {
            HtmlEditor[] row = new HtmlEditor[getColumnCount()];
            for (int c = 0; c < row.length; c++) {
                row[c] = panes.get(r, c);
            }
            rows.add(row);
        }
        // This copy is kept to tell whether the sort changed anything. List.equals compares the
        // row arrays by identity.
        List<HtmlEditor[]> before = new ArrayList<HtmlEditor[]>(rows);
        // Each cell's plain text is worked out once, not at every comparison.
        final Map<HtmlEditor[], String> keys = new IdentityHashMap<HtmlEditor[], String>();
        for (HtmlEditor[] row : rows) {
            keys.put(row, row[sortColumn].getPlainText());
        }
        // The cells move, not their texts, so each keeps its own undo history.
        rows.sort(new Comparator<HtmlEditor[]>() {
            public int compare(HtmlEditor[] a, HtmlEditor[] b) {
                String x = keys.get(a);
                String y = keys.get(b);
                // Empty keys sort after non-empty ones in both directions, because the descending
                // flip below only applies to non-empty texts. Two empty keys compare equal.
                if (x.isEmpty() || y.isEmpty()) {
                    return Boolean.compare(x.isEmpty(), y.isEmpty());
                }
                // List.sort is stable, so rows with texts that are equal ignoring case keep their
                // relative order.
                int order = String.CASE_INSENSITIVE_ORDER.compare(x, y);
                return sortDescending ? -order : order;
            }
        });
        // When the order is unchanged, no layout or change event follows.
        if (!rows.equals(before)) {
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < getColumnCount(); c++) {
                    // The sorted rows go back below the header row, offset by first.
                    panes.set(first + r, c, rows.get(r)[c]);
                }
            }
            updateHeaders();
            fireChangeEvent();
        }
    }

    public int getSortColumn() {
        return sortColumn;
    }

    /**
     * Sets the column to sort by, or -1 for none; the rows are sorted by {@link #doSortByColumn}.
     */
    public void setSortColumn(int sortColumn) {
        // This only records the column. It neither sorts nor fires a change event.
        this.sortColumn = sortColumn;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    public void setSortDescending(boolean sortDescending) {
        this.sortDescending = sortDescending;
    }

    /**
     * @return boolean true if the first column holds row headers
     */
    public boolean isRowHeader() {
        return rowHeader;
    }

    /**
     * These header setters do not fire a change event themselves; the popup menu actions fire it
     * after calling them.
     */
    public void setRowHeader(boolean rowHeader) {
        this.rowHeader = rowHeader;
        updateHeaders();
    }

    /**
     * @return boolean true if the first row holds column headers, which sorting leaves on top
     */
    public boolean isColHeader() {
        return colHeader;
    }

    public void setColHeader(boolean colHeader) {
        this.colHeader = colHeader;
        updateHeaders();
    }

    // change listeners

    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    private void fireChangeEvent() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }

    // popup menu

    /**
     * Adds the table's own items to the popup menu of a cell, after the cell's text items: row and
     * column insertion and deletion, sorting by the cell's column, and the header choices.
     * 
     * @param menu JPopupMenu the popup menu of the current cell
     */
    protected void buildSharedPopup(JPopupMenu menu) {
        // The column is fixed when the menu is built, so the sort items act on the column of the
        // cell the menu was opened on.
        final int column = getColumnOf(current);
        menu.addSeparator();
        menu.add(new RichTextEditor.PaneAction(new AddRowAction(), current));
        menu.add(new RichTextEditor.PaneAction(new DeleteRowAction(), current));
        menu.add(new RichTextEditor.PaneAction(new AddColumnAction(), current));
        menu.add(new RichTextEditor.PaneAction(new DeleteColumnAction(), current));
        menu.addSeparator();
        menu.add(new AbstractAction("Sort Ascending by This Column") {
            public void actionPerformed(ActionEvent e) {
                sortBy(column, false);
            }
        });
        menu.add(new AbstractAction("Sort Descending by This Column") {
            public void actionPerformed(ActionEvent e) {
                sortBy(column, true);
            }
        });
        // This turns sorting off but leaves the rows in their present order. The item is enabled
        // only while a sort column is set.
        menu.add(new AbstractAction("Don't Sort") {
            public void actionPerformed(ActionEvent e) {
                sortColumn = -1;
                fireChangeEvent();
            }
        }).setEnabled(sortColumn != -1);
        menu.addSeparator();
        JCheckBoxMenuItem colHead = new JCheckBoxMenuItem(new AbstractAction("First Row Is Header") {
            public void actionPerformed(ActionEvent e) {
                setColHeader(!colHeader);
                fireChangeEvent();
            }
        });
        colHead.setSelected(colHeader);
        menu.add(colHead);
        JCheckBoxMenuItem rowHead = new JCheckBoxMenuItem(new AbstractAction("First Column Is Header") {
            public void actionPerformed(ActionEvent e) {
                setRowHeader(!rowHeader);
                fireChangeEvent();
            }
        });
        rowHead.setSelected(rowHeader);
        menu.add(rowHead);
    }

    private void sortBy(int column, boolean descending) {
        sortColumn = column;
        sortDescending = descending;
        doSortByColumn();
        // The sort settings are saved with the table even when the order stays.
        fireChangeEvent();
    }

    // cells

    /**
     * Creates an empty cell, adds it to the table and puts it in panes at the row and column.
     */
    private HtmlEditor addCell(int row, int column) {
        // buildPopup sets current before building the shared items, because buildSharedPopup reads
        // current.
        final HtmlEditor cell = new RichTextEditor.Pane(HtmlCleaner.CONTEXT_TABLE) {
            public void buildPopup(JPopupMenu menu, Component component) {
                current = this;
                super.buildPopup(menu, component);
                buildSharedPopup(menu);
            }
        };
        // Every edit in a cell is passed on to the table's own change listeners.
        cell.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });
        cell.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                current = cell;
            }

            // Temporary focus losses, such as to another window, do not trigger a sort.
            public void focusLost(FocusEvent e) {
                // An edit of the sort column is put in order once the cell is left.
                if (!e.isTemporary() && sortColumn != -1 && getColumnOf(cell) == sortColumn) {
                    doSortByColumn();
                }
            }
        });
        panes.set(row, column, cell);
        add(cell);
        return cell;
    }

    private void removeCell(HtmlEditor cell) {
        remove(cell);
        // A removed cell must not stay current, or a paste or popup action would target a cell
        // that is no longer in panes.
        if (cell == current) {
            current = null;
        }
    }

    private void updateHeaders() {
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                // With both kinds of header on, the top-left cell counts as a header under either
                // rule.
                boolean header = (r == 0 && colHeader) || (c == 0 && rowHeader);
                panes.get(r, c).setBackground(header ? HEADER_COLOR : Color.white);
            }
        }
        // Row heights depend on the cells' text and colours, so the layout is redone.
        revalidate();
        repaint();
    }

    /**
     * The width of each column: the relative widths scaled to fill the given width, less the grid
     * lines.
     */
    private int[] columnWidths(int width) {
        int total = 0;
        for (int w : widths) {
            total += w;
        }
        // Each column is a share of the width left after the grid lines. For example, widths 30
        // and 70 at a width of 203 leave 200, giving columns of 60 and 140.
        int available = width - (widths.size() + 1) * GRID;
        int[] columns = new int[widths.size()];
        for (int c = 0; c < columns.length; c++) {
            // Integer division can leave a few pixels spare at the right edge. Each column keeps
            // at least 1 pixel, even when the table is narrower than its grid lines.
            columns[c] = Math.max(1, widths.get(c) * available / total);
        }
        return columns;
    }

    /**
     * The height of the row's tallest cell when laid out in the given column widths.
     */
    private int rowHeight(int row, int[] columns) {
        int height = 0;
        for (int c = 0; c < columns.length; c++) {
            HtmlEditor cell = panes.get(row, c);
            // A text pane's preferred height follows its width, so it is measured at the column's.
            cell.setSize(columns[c], Short.MAX_VALUE);
            height = Math.max(height, cell.getPreferredSize().height);
        }
        return height;
    }

    /**
     * Lays the cells out in rows and columns with a grid line between them.
     */
    private class TableLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component component) {
        }

        public void removeLayoutComponent(Component component) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            Insets insets = getInsets();
            // Before the table has a width, its preferred width treats each relative unit as one
            // pixel. For example, 30 and 70 give 103, grid lines included.
            int width = (widths.size() + 1) * GRID;
            for (int w : widths) {
                width += w;
            }
            // The height is that of the current width once there is one.
            int[] columns = columnWidths(getWidth() > 0 ? getWidth() - insets.left - insets.right : width);
            int height = GRID;
            for (int r = 0; r < getRowCount(); r++) {
                height += rowHeight(r, columns) + GRID;
            }
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // The minimum equals the preferred size, so a parent layout never squeezes rows below
            // their text's height.
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            Insets insets = getInsets();
            int[] columns = columnWidths(getWidth() - insets.left - insets.right);
            int y = insets.top + GRID;
            for (int r = 0; r < getRowCount(); r++) {
                int height = rowHeight(r, columns);
                int x = insets.left + GRID;
                for (int c = 0; c < columns.length; c++) {
                    // Every cell in a row takes the row's height, so the grid lines stay straight.
                    panes.get(r, c).setBounds(x, y, columns[c], height);
                    x += columns[c] + GRID;
                }
                y += height + GRID;
            }
        }
    }

    /**
     * Takes the tables the cells hand on: the pasted cells overwrite the table from the current
     * cell, adding rows and columns where they run past its end.
     */
    private class TableTransferHandler extends TransferHelper.HtmlImportHandler {
        TableTransferHandler() {
            super(HtmlCleaner.CONTEXT_TABLE);
        }

        protected boolean importHtml(HtmlCleaner cleaner) {
            // A paste needs a cell that has had the focus or shown the popup menu.
            if (current == null) {
                return false;
            }
            ArrayList2D<String> pasted = cleaner.getTableData();
            if (pasted == null) {
                return false;
            }
            int[] cell = cellOf(current);
            int row = cell[0];
            int column = cell[1];
            // For example, a 3×2 paste at cell (2, 1) of a 3×2 table grows it to 5 rows and 3
            // columns. Each insertion also fires its own change event.
            while (getRowCount() < row + pasted.getRowCount()) {
                insertRowAt(getRowCount());
            }
            while (getColumnCount() < column + pasted.getColumnCount()) {
                // Added columns copy the width of the last column.
                insertColumnAt(getColumnCount(), widths.get(widths.size() - 1));
            }
            for (int r = 0; r < pasted.getRowCount(); r++) {
                for (int c = 0; c < pasted.getColumnCount(); c++) {
                    panes.get(row + r, column + c).setText(pasted.get(r, c));
                }
            }
            fireChangeEvent();
            return true;
        }
    }
}
