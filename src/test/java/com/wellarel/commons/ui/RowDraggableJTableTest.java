/*
 * Drags rows of a RowDraggableJTable over a four-row model and checks what notifyRowsReordered
 * reports. The model reads a list of rows and the table changes no data. With 20 pixel rows, the
 * rows cover y 0-19, 20-39, 40-59 and 60-79. The `to` array lists the original row indices in
 * their new order, and the anchor and lead are the moved rows' new positions. Both are reset in
 * build, so a test can tell that no report came.
 */
package com.wellarel.commons.ui;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Rows dragged to a gap between other rows are reported in their new order, which the label set
 * editor applies to its labels; the table itself changes no data.
 */
public class RowDraggableJTableTest {
    final List<String> rows = new ArrayList<String>();
    RowDraggableJTable table;
    int[] to;
    int[] anchorLead;

    @BeforeMethod
    public void build() {
        rows.clear();
        rows.addAll(Arrays.asList("A", "B", "C", "D"));
        to = null;
        anchorLead = null;
        table = new RowDraggableJTable(new AbstractTableModel() {
            public int getRowCount() {
                return rows.size();
            }

            public int getColumnCount() {
                return 1;
            }

            public Object getValueAt(int row, int column) {
                return rows.get(row);
            }
        }) {
            // Overridden to capture the report instead of applying it.
            public void notifyRowsReordered(int[] from, int origAnchor, int[] to, int newAnchor, int newLead) {
                RowDraggableJTableTest.this.to = to;
                anchorLead = new int[] { newAnchor, newLead };
            }
        };
        table.setRowHeight(20);
        table.setSize(100, 80);
    }

    /**
     * Presses and drags carry the button-down mask; only the drag names no button, as during a
     * real drag.
     */
    private void send(int id, int y) {
        boolean down = id != MouseEvent.MOUSE_RELEASED;
        int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(),
                down ? InputEvent.BUTTON1_DOWN_MASK : 0, 10, y, 1, false, button));
    }

    @Test
    public void rowDraggedIntoLowerHalfOfAnotherGoesAfterIt() {
        table.setRowSelectionInterval(0, 0);
        send(MouseEvent.MOUSE_PRESSED, 10);
        send(MouseEvent.MOUSE_DRAGGED, 30);
        // y 55 is below the middle (50) of row 2, so row A goes after C: B, C, A, D.
        send(MouseEvent.MOUSE_DRAGGED, 55);
        send(MouseEvent.MOUSE_RELEASED, 55);

        assertEquals(to, new int[] { 1, 2, 0, 3 });
        // A now sits at index 2, so the anchor and lead are both 2.
        assertEquals(anchorLead, new int[] { 2, 2 });
    }

    @Test
    public void selectedRowsMoveTogetherAndDropInPlaceReportsNothing() {
        table.setRowSelectionInterval(2, 3);
        send(MouseEvent.MOUSE_PRESSED, 50);
        // y 5 is in the upper half of row 0, so C and D move before A: C, D, A, B.
        send(MouseEvent.MOUSE_DRAGGED, 5);
        send(MouseEvent.MOUSE_RELEASED, 5);
        assertEquals(to, new int[] { 2, 3, 0, 1 });
        assertEquals(anchorLead, new int[] { 0, 1 });

        to = null;
        table.setRowSelectionInterval(1, 1);
        // Row 1 is dragged to y 45, the upper half of row 2, which is the gap directly after row
        // 1. The order does not change, so nothing is reported.
        send(MouseEvent.MOUSE_PRESSED, 30);
        send(MouseEvent.MOUSE_DRAGGED, 45);
        send(MouseEvent.MOUSE_RELEASED, 45);
        assertNull(to);
    }
}
