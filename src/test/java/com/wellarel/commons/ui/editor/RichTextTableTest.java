package com.wellarel.commons.ui.editor;

import static org.testng.Assert.assertEquals;

import com.wellarel.commons.util.ArrayList2D;

import org.testng.annotations.Test;

public class RichTextTableTest {

	/**
	 * Plain text drops the markup, so "<b>Pos</b>" reads "Pos".
	 */
	private static String[] column(RichTextTable table, int column) {
		String[] texts = new String[table.getRowCount()];
		for (int r = 0; r < texts.length; r++) {
			texts[r] = table.panes.get(r, column).getPlainText();
		}
		return texts;
	}

	/**
	 * Sorting keeps the column-header row on top, moves whole rows, ignores case, and puts rows
	 * with an empty sort cell last in either direction.
	 */
	@Test
	public void sortKeepsHeaderAndPutsEmptyCellsLast() {
		RichTextTable table = new RichTextTable();
		// The ten cells after "5" and "2" make five rows of two, header row first. 60 and 600 are
		// the column widths.
		table.setTable(new ArrayList2D<String>(new String[] {
				"5", "2", "<b>Pos</b>", "Notes", "b", "1", "", "2", "A", "3", "c", "4" }),
				new Integer[] { 60, 600 });
		table.setColHeader(true);
		table.setSortColumn(0);

		table.doSortByColumn();
		// The sort ignores case (A, b, c) and puts the empty cell last. Each Notes cell moves with
		// its row.
		assertEquals(column(table, 0), new String[] { "Pos", "A", "b", "c", "" });
		assertEquals(column(table, 1), new String[] { "Notes", "3", "1", "4", "2" });

		table.setSortDescending(true);
		table.doSortByColumn();
		// Descending reverses only the filled cells. The empty one stays last.
		assertEquals(column(table, 0), new String[] { "Pos", "c", "b", "A", "" });
	}

	/**
	 * The sort column follows its cells when columns are inserted or deleted before it, and
	 * deleting it ends the sorting; the last row and column are never deleted.
	 */
	@Test
	public void insertAndDeleteKeepSortColumnAndLastCell() {
		RichTextTable table = new RichTextTable();
		// A one-element array lets the lambda count the changes.
		final int[] changes = { 0 };
		table.addChangeListener(e -> changes[0]++);
		table.setSortColumn(0);

		// The new column goes before the sort column, shifting it from 0 to 1.
		table.insertColumnAt(0, 50);
		assertEquals(table.getSortColumn(), 1);
		assertEquals(table.getWidths(), new Integer[] { 50, 100 });
		table.insertRowAt(1);
		assertEquals(table.getRowOf(table.panes.get(1, 1)), 1);
		assertEquals(table.getColumnOf(table.panes.get(1, 1)), 1);
		// Each insertion fires one change.
		assertEquals(changes[0], 2);

		table.deleteColumnAt(1);
		// Deleting the sort column turns sorting off: -1.
		assertEquals(table.getSortColumn(), -1);
		// Of these three deletions, only the first row deletion happens. The last column and last
		// row are refused, so there are four changes in all, not six.
		table.deleteColumnAt(0);
		table.deleteRowAt(0);
		table.deleteRowAt(0);
		assertEquals(table.getColumnCount(), 1);
		assertEquals(table.getRowCount(), 1);
		assertEquals(changes[0], 4);
	}
}
