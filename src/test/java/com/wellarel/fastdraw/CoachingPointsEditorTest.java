package com.wellarel.fastdraw;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;

import org.testng.annotations.Test;

public class CoachingPointsEditorTest {

	/**
	 * Depth first, returning the first RichTextTable found, or null when there is none.
	 */
	private static RichTextTable findTable(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof RichTextTable)
				return (RichTextTable) c;
			RichTextTable inside = c instanceof Container ? findTable((Container) c) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	/**
	 * A play with no stored coaching points (and no project) shows the default table: headers
	 * Pos and Description over one empty row, which counts as empty and is not dirty. An edit of
	 * the table marks the editor dirty; empty rows keep it empty, a third column does not.
	 */
	@Test
	public void defaultTableAndEdits() {
		CoachingPointsEditor editor = new CoachingPointsEditor();
		// No play, so there is no project either, and the default table is shown.
		editor.setPlay(null, false);
		RichTextTable table = findTable(editor);
		// A header row over one empty row, and two columns, Pos and Description.
		assertEquals(table.getRowCount(), 2);
		assertEquals(table.getColumnCount(), 2);
		// Row 0, column 1 is the second column's header.
		assertEquals(HtmlEditor.makePlainText(table.getTable().get(0, 1)), "Description");
		assertTrue(table.isColHeader() && table.isRowHeader());
		assertTrue(editor.isEmpty());
		assertFalse(editor.isDirty());

		// An appended empty row is an edit, so the editor is dirty, but it adds no content, so the
		// editor stays empty.
		table.insertRowAt(2);
		assertTrue(editor.isDirty());
		assertTrue(editor.isEmpty());
		// A third column alone makes the table count as not empty.
		table.insertColumnAt(2, 80);
		assertFalse(editor.isEmpty());
	}

	/**
	 * Showing a play, whose sport's default table has more rows than the stored default, is not
	 * an edit: neither the play nor the project is marked changed. An edit after it marks both.
	 */
	@Test
	public void showingAPlayLeavesItUnchanged() {
		Injector root = Guice.createInjector(new FastDrawModule());
		Commons.setInjector(root.getInstance(SportFeatureSelector.class).getInjector(root, Sport.BASKETBALL));
		Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL);
		Project.forceCurrent(project);
		Play play = new Play(project);
		// Set to the epoch, so any later touch shows as a time above 0.
		play.setModified(new Date(0));
		// Cleared so that only what the editor does can set it again.
		project.setDirty(false);

		CoachingPointsEditor editor = new CoachingPointsEditor();
		editor.setPlay(play, false);
		// The sport's default table has more rows than the stored default, yet showing it must
		// leave both flags untouched.
		assertEquals(play.getModified().getTime(), 0);
		assertFalse(project.isDirty());

		// A real edit marks both the play and the project.
		findTable(editor).insertRowAt(1);
		assertTrue(play.getModified().getTime() > 0);
		assertTrue(project.isDirty());
	}
}
