/*
 * Writes each play of a playbook to an Excel sheet named "Plays", with Apache POI's HSSF classes,
 * one row per play below a header row, in chapter and then section order. A first pass finds the
 * largest frame count, so the header can name enough frame columns. A second pass writes team,
 * series, name, notes, the project's visible flex fields and each frame's description as trimmed
 * plain text. Header and rows both walk Project.getCurrent().flexfields with the same visibility
 * test, so each flex value lands under its label.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.sport.SportModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class PlaybookExporter {

	public static void export(Playbook playbook, File file) throws IOException {
		// calculate the max number of frames in any play
		int maxFrames = 0;
		// Takes the largest frame count among the plays; an empty playbook leaves it 0, and the
		// header then stops at Description.
		for (PlaybookChapter pc : playbook) {
			Iterator sections = pc.getSections().iterator();
			while (sections.hasNext()) {
				for (Play play : ((PlaybookSection) sections.next()).getPlays()) {
					maxFrames = Math.max(maxFrames, play.size());
				}
			}
		}

		int r = 0;
		// create a new workbook
		HSSFWorkbook wb = new HSSFWorkbook();
		// create a new page
		HSSFSheet sheet = wb.createSheet("Plays");

		// declare variables to hold the cells

		short cell = 0;

		// create a row
		HSSFRow row = sheet.createRow(r++);
		row.createCell(cell++).setCellValue(new HSSFRichTextString("Team"));
		row.createCell(cell++).setCellValue(
				new HSSFRichTextString(SportModule.getCurrent().getSeriesText()));
		row.createCell(cell++).setCellValue(new HSSFRichTextString("Play"));
		row.createCell(cell++).setCellValue(new HSSFRichTextString("Notes"));
		for(FlexField field : Project.getCurrent().flexfields) {
			if(field.visible) {
				row.createCell(cell++).setCellValue(
					new HSSFRichTextString(field.label));
			}
		}
		row.createCell(cell++).setCellValue(
				new HSSFRichTextString("Description"));
		// The first frame's text goes under Description, so frame headers start at 2; with
		// maxFrames 3 the header ends Description, Frame 2, Frame 3, and plays with fewer frames
		// leave trailing cells empty.
		for (short i = 2; i <= maxFrames; i++) {
			row.createCell(cell++).setCellValue(
					new HSSFRichTextString("Frame " + i));
		}

		for (PlaybookChapter pc : playbook) {
			Iterator sections = pc.getSections().iterator();
			while (sections.hasNext()) {
				for (Play play : ((PlaybookSection) sections.next()).getPlays()) {
					// Each play starts a new row at column 0, in the order of the header columns.
					cell = 0;
					row = sheet.createRow(r++);
					row.createCell(cell++).setCellValue(
							new HSSFRichTextString(play.getTeam().getText()));
					row.createCell(cell++).setCellValue(
							new HSSFRichTextString(play.getSeries().getText()));
					row.createCell(cell++).setCellValue(
							new HSSFRichTextString(play.getName()));
					row.createCell(cell++).setCellValue(
							new HSSFRichTextString(play.getNotes()));
					for(FlexField field : Project.getCurrent().flexfields) {
						if(field.visible) {
							row.createCell(cell++).setCellValue(
								new HSSFRichTextString(play.getField(field.slot)));
						}
					}
					for (Frame f : play) {
						row.createCell(cell++).setCellValue(
								new HSSFRichTextString(HtmlEditor.makePlainText(
										f.getDescription()).trim()));
					}
				}
			}
			// size the leading columns
			for (short i = 0; i < maxFrames+1; i++) {
				// Runs after each chapter and resizes columns 0 through maxFrames, which counts
				// from Team and not from the first frame column.
				sheet.autoSizeColumn(i);
			}
		}

		// write the workbook to a file
		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();

	}
}
