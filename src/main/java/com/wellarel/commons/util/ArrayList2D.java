package com.wellarel.commons.util;

import java.util.ArrayList;

/**
 * A grid of values that can grow and shrink by whole rows and columns. Every row has
 * getColumnCount() cells; new cells are null.
 * <p>
 * As an array (see toStringArray) a grid is stored as its row count, its column count, then
 * the cells row by row: a 2x2 grid of a, b / c, d is {"2", "2", "a", "b", "c", "d"}.
 */
public class ArrayList2D<T> {
	private final ArrayList<ArrayList<T>> rows = new ArrayList<ArrayList<T>>();
	/**
	 * Kept apart from the rows, so a grid with no rows still has a column count.
	 */
	private int columns = 0;

	/**
	 * An empty grid with no rows and no columns.
	 */
	public ArrayList2D() {
	}

	/**
	 * A grid of rows by columns cells, each holding value.
	 */
	public ArrayList2D(int rowCount, int columnCount, T value) {
		columns = columnCount;
		for (int r = 0; r < rowCount; r++) {
			ArrayList<T> row = new ArrayList<T>(columnCount);
			for (int c = 0; c < columnCount; c++) {
				row.add(value);
			}
			rows.add(row);
		}
	}

	/**
	 * A grid from its array form: row count, column count, then the cells row by row.
	 */
	public ArrayList2D(T[] array) {
		// Both counts are read from the cells' string form, so they must print as whole numbers;
		// spaces around them are allowed.
		int rowCount = Integer.parseInt(array[0].toString().trim());
		columns = Integer.parseInt(array[1].toString().trim());
		int i = 2;
		for (int r = 0; r < rowCount; r++) {
			ArrayList<T> row = new ArrayList<T>(columns);
			for (int c = 0; c < columns; c++) {
				// Cells follow from index 2; entries past rows times columns are ignored, and too
				// few throw ArrayIndexOutOfBoundsException.
				row.add(array[i++]);
			}
			rows.add(row);
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns;
	}

	public T get(int row, int column) {
		return rows.get(row).get(column);
	}

	public void set(int row, int column, T value) {
		rows.get(row).set(column, value);
	}

	/**
	 * Inserts an empty row before row index (at getRowCount() to append).
	 */
	public void insertRowAt(int index) {
		ArrayList<T> row = new ArrayList<T>(columns);
		for (int c = 0; c < columns; c++) {
			row.add(null);
		}
		rows.add(index, row);
	}

	/**
	 * Inserts an empty column before column index (at getColumnCount() to append).
	 */
	public void insertColumnAt(int index) {
		for (ArrayList<T> row : rows) {
			// A grid without rows only has its column count raised.
			row.add(index, null);
		}
		columns++;
	}

	public void deleteRowAt(int index) {
		rows.remove(index);
	}

	public void deleteColumnAt(int index) {
		for (ArrayList<T> row : rows) {
			row.remove(index);
		}
		columns--;
	}

	/**
	 * @return the array form of the grid; null cells become empty strings
	 */
	public String[] toStringArray() {
		// 2 slots for the counts plus one per cell: a 3x4 grid gives 14.
		String[] array = new String[2 + rows.size() * columns];
		array[0] = Integer.toString(rows.size());
		array[1] = Integer.toString(columns);
		int i = 2;
		for (ArrayList<T> row : rows) {
			for (T cell : row) {
				// A null cell becomes "", and reading the array back gives "" rather than null.
				array[i++] = cell == null ? "" : cell.toString();
			}
		}
		return array;
	}
}
