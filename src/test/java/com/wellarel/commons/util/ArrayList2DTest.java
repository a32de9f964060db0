package com.wellarel.commons.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.ui.editor.HtmlCleaner;

import org.testng.annotations.Test;

public class ArrayList2DTest {
	/**
	 * A pasted table with rows of different length: the grid grows by rows and columns as the
	 * cleaner reads it, the short row gets an empty cell, and the array form the coaching points
	 * are stored in (rows, columns, cells row by row) reads back as the same grid.
	 */
	@Test
	public void pastedTableGrowsAndStoresAsArray() {
		ArrayList2D<String> table = new HtmlCleaner(
				"<table><tr><td>Pos</td></tr><tr><td>PG</td><td>Push the ball</td></tr></table>",
				HtmlCleaner.CONTEXT_TABLE).getTableData();
		assertEquals(table.getRowCount(), 2);
		assertEquals(table.getColumnCount(), 2);
		// The first row had one cell, so its second column stays null.
		assertNull(table.get(0, 1));
		assertTrue(table.get(1, 1).contains("Push the ball"));

		String[] stored = table.toStringArray();
		// Two entries for the row and column counts, plus 2 × 2 cells: 6.
		assertEquals(stored.length, 6);
		assertEquals(stored[0], "2");
		assertEquals(stored[1], "2");
		// Row 0, column 1, the null cell, is stored as "".
		assertEquals(stored[3], "");
		ArrayList2D<String> read = new ArrayList2D<String>(stored);
		assertEquals(read.getRowCount(), 2);
		assertEquals(read.getColumnCount(), 2);
		// Row 1 has both its cells in both forms, so it compares directly.
		assertEquals(read.get(1, 0), table.get(1, 0));
		assertEquals(read.get(1, 1), table.get(1, 1));
	}
}
