package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A table whose rows are put in another order by dragging them. Pressing on a selected row and
 * dragging moves all selected rows; a line shows where they will go, and on release the new order
 * is handed to notifyRowsReordered, which must reorder the data. The table itself changes no data.
 */
public class RowDraggableJTable extends JTable {
    /** Pixels the mouse must move before a press becomes a row drag. */
    private static final int DRAG_THRESHOLD = 4;

    private int[] draggedRows;
    private int dragAnchor;
    private Point pressPoint;
    private Point dragPoint;
    private boolean draggingRows;
    // The gap the rows would be dropped into: before row dropGap, or after the last row when it
    // equals the row count.
    private int dropGap = -1;

    public RowDraggableJTable(AbstractTableModel model) {
        super(model);
    }

    /**
     * Called after rows were dragged to a new place.
     *
     * @param from       the dragged rows, in their old places
     * @param origAnchor the anchor row of the selection when the drag began
     * @param to         every row in its new order: to[i] is the old index of the row now at i
     * @param newAnchor  the new index of the first dragged row
     * @param newLead    the new index of the last dragged row
     */
    public void notifyRowsReordered(int from[], int origAnchor, int to[], int newAnchor, int newLead) {
    }

    /**
     * The text shown for a row while it is dragged; the first column's value by default.
     */
    public String toString(int row) {
        return String.valueOf(getValueAt(row, 0));
    }

    /**
     * The order of count rows after moving the given rows (ascending) into the gap before row gap,
     * as old row indexes, the moved rows kept together in their old order.
     */
    static int[] reorder(int count, int[] moved, int gap) {
        int[] order = new int[count];
        boolean[] isMoved = new boolean[count];
        int movedBeforeGap = 0;
        for (int row : moved) {
            isMoved[row] = true;
            if (row < gap) {
                movedBeforeGap++;
            }
        }
        // The gap counts all rows. Subtracting the moved rows above it gives the place among the
        // rows that stay. Example: count 5, moved {1, 3}, gap 4 gives insertAt 2.
        int insertAt = gap - movedBeforeGap;
        int n = 0;
        for (int row = 0; row < count; row++) {
            if (isMoved[row]) {
                continue;
            }
            // A slot is left for the moved block before the row at insertAt. When the gap is after
            // every staying row, n never reaches insertAt, and the block fills the tail.
            if (n == insertAt) {
                n += moved.length;
            }
            order[n++] = row;
        }
        // In the example, the staying rows 0, 2 and 4 leave slots 2 and 3, giving [0, 2, 1, 3, 4].
        System.arraycopy(moved, 0, order, insertAt, moved.length);
        return order;
    }

    /**
     * A plain left press on a row that is already selected keeps the whole selection, so several
     * rows can be dragged; if the mouse is released without a drag, the press selects just that
     * row after all.
     */
    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            pressPoint = null;
            if (SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
                int row = rowAtPoint(e.getPoint());
                boolean plain = !e.isShiftDown() && !e.isControlDown() && !e.isMetaDown();
                // A double click goes on to the table.
                if (row >= 0 && plain && e.getClickCount() == 1 && isRowSelected(row)) {
                    pressPoint = e.getPoint();
                    requestFocusInWindow();
                    // The table never sees this press, so the selection is kept for a multi-row
                    // drag.
                    return;
                }
                super.processMouseEvent(e);
                // A press that the table just selected may still start a drag.
                if (row >= 0 && plain && isRowSelected(row)) {
                    pressPoint = e.getPoint();
                }
                return;
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            // The release still goes on to the table, which ends its own press handling.
            if (draggingRows) {
                finishRowDrag();
            } else if (pressPoint != null && SwingUtilities.isLeftMouseButton(e)) {
                int row = rowAtPoint(pressPoint);
                // A release with no drag narrows the selection to the pressed row, as a plain
                // click would have done.
                if (row >= 0 && getSelectedRowCount() > 1) {
                    changeSelection(row, columnAtPoint(pressPoint), false, false);
                }
            }
            pressPoint = null;
            break;
        }
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        // Once a press is armed, drag events stay away from the table, so its drag-selection
        // leaves the selection alone.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && pressPoint != null) {
            if (!draggingRows && pressPoint.distance(e.getPoint()) >= DRAG_THRESHOLD) {
                startRowDrag();
            }
            if (draggingRows) {
                dragPoint = e.getPoint();
                dropGap = gapAt(dragPoint.y);
                repaint();
            }
            return;
        }
        super.processMouseMotionEvent(e);
    }

    private void startRowDrag() {
        if (isEditing()) {
            // A running edit is committed before the rows move.
            getCellEditor().stopCellEditing();
        }
        draggedRows = getSelectedRows();
        dragAnchor = getSelectionModel().getAnchorSelectionIndex();
        draggingRows = draggedRows.length > 0;
        if (draggingRows) {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }

    /** The gap nearest to y: before the row under it, or after it in the row's lower half. */
    private int gapAt(int y) {
        int row = rowAtPoint(new Point(0, y));
        if (row < 0) {
            // Above all rows, the gap is 0; below the last row or in an empty table, it is the row
            // count.
            return y < 0 ? 0 : getRowCount();
        }
        Rectangle r = getCellRect(row, 0, true);
        // The upper half of a row drops before it, and the lower half after it.
        return y < r.y + r.height / 2 ? row : row + 1;
    }

    private void finishRowDrag() {
        int[] from = draggedRows;
        // The drag state is read before it is cleared.
        int gap = dropGap;
        draggingRows = false;
        pressPoint = null;
        dragPoint = null;
        dropGap = -1;
        draggedRows = null;
        setCursor(null);
        repaint();

        int[] to = reorder(getRowCount(), from, gap);
        boolean changed = false;
        for (int i = 0; i < to.length; i++) {
            changed |= to[i] != i;
        }
        // A drop that leaves every row in place, such as into a gap touching the block, reports
        // nothing.
        if (!changed) {
            return;
        }
        int newAnchor = 0;
        // from[0] is always in to, so this ends. In the example, from[0] = 1 gives newAnchor 2 and
        // newLead 3, because the moved rows stay together.
        while (to[newAnchor] != from[0]) {
            newAnchor++;
        }
        notifyRowsReordered(from, dragAnchor, to, newAnchor, newAnchor + from.length - 1);
    }

    /**
     * Paints the drop line and the dragged rows' text beside the mouse.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!draggingRows || dragPoint == null) {
            return;
        }
        int y = dropGap < getRowCount() ? getCellRect(dropGap, 0, true).y
                : getCellRect(getRowCount() - 1, 0, true).y + getRowHeight(getRowCount() - 1) - 1;
        g.setColor(Colors.dark);
        // The line is 3 pixels thick and centred on the gap.
        g.fillRect(0, y - 1, getWidth(), 3);

        // Extra dragged rows are counted, e.g. "Name (+2)".
        String text = toString(draggedRows[0]) + (draggedRows.length > 1 ? " (+" + (draggedRows.length - 1) + ")" : "");
        FontMetrics fm = g.getFontMetrics();
        int x = dragPoint.x + 12;
        // The label is centred vertically on the mouse.
        int ty = dragPoint.y - fm.getHeight() / 2;
        g.setColor(Colors.tooltipbackground);
        g.fillRect(x, ty, fm.stringWidth(text) + 6, fm.getHeight());
        g.setColor(Color.darkGray);
        g.drawRect(x, ty, fm.stringWidth(text) + 6, fm.getHeight());
        g.setColor(Color.black);
        g.drawString(text, x + 3, ty + fm.getAscent());
    }
}
