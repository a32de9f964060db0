/*
 * A Swing component that draws one page of a Printer at the editor's zoom. setPrinter lays out
 * pages, using a page format in points taken from the template, when the printer has none yet.
 * showPage clamps the page number and resizes the component. paintComponent scales from points to
 * screen pixels and asks the printer to draw the current page. getScale gives the preferred size
 * and the painting the same factor.
 */
package com.wellarel.commons.print;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

public class PrintPreviewComponent extends JComponent {
	private Printer printer;
	int pageNumber = 1;
	PrintPreviewEditor editor;

	public PrintPreviewComponent(PrintPreviewEditor editor) {
		this.editor = editor;
	}

	/**
	 * Page width in inches is template points / 72, so 612 gives 8.5. If there is no printer or
	 * template, the exception falls back to 8.5.
	 */
	public float getPageWidth() {
		try {
			return printer.template.pagewidth.intValue() / 72f;
		} catch (Exception e) {
			return 8.5f;
		}
	}

	public float getPageHeight() {
		try {
			return printer.template.pageheight.intValue() / 72f;
		} catch (Exception e) {
			return 11;
		}
	}

	/**
	 * Converts the inch sizes back to points, so a 612-point template round-trips to 612. The
	 * imageable area is the whole page.
	 */
	PageFormat pageformat = new PageFormat() {
		public double getWidth() {
			return getPageWidth() * 72;
		}

		public double getHeight() {
			return getPageHeight() * 72;
		}

		public double getImageableWidth() {
			return getWidth();
		}

		public double getImageableHeight() {
			return getHeight();
		}

		public double getImageableX() {
			return 0;
		}

		public double getImageableY() {
			return 0;
		}
	};

	public void setPrinter(Printer printer) {
		this.printer = printer;
		// Every new printer starts at page 1.
		this.pageNumber = 1;
		if (printer == null)
			return;

		revalidate();

		// Layout runs only when the printer has no pages, so a printer that is already laid out
		// keeps its pages. Layout errors go to the handler, and pages may stay null.
		if (printer.pages == null) {
			try {
				printer.layoutPages(pageformat);
			} catch (Exception ex) {
				new UnhandledExceptionHandler().uncaughtException(ex);
			}
		}
	}

	public Printer getPrinter() {
		return printer;
	}

	public void showPage(int pagenumber) {
		if (printer == null)
			return;
		// Clamps the number to the range 1 to page count; for example, 0 becomes 1, and 7 with 5
		// pages becomes 5.
		this.pageNumber = Math.min(Math.max(1, pagenumber), printer.pages.size());

		setSize(getPreferredSize());
		revalidate();
		repaint();
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Returns 0 when there is no printer or it has not been laid out.
	 */
	public int getPageCount() {
		try {
			return printer.pages.size();
		} catch (NullPointerException ex) {
			return 0;
		}
	}

	public Dimension getPreferredSize() {
		float scale = getScale();
		return new Dimension((int) (pageformat.getWidth() * scale), (int) (pageformat.getHeight() * scale));
	}

	public float getScale() {
		float zoom = editor.getZoom();

		// Scale = screen dpi * zoom% / 100 / 72. For example, 96 dpi at zoom 100 gives 1.333, so a
		// 612-point page is 816 pixels wide.
		float scale = ((float) Toolkit.getDefaultToolkit().getScreenResolution()) * zoom / 100f / 72f;
		return scale;
	}

	public void paintComponent(Graphics g) {
		if (printer == null)
			return;

		Rendering.push(g, Rendering.fractionalRenderingHints);
		Graphics2D g2 = (Graphics2D) g;
		float scale = getScale();
		g2.scale(scale, scale);

		g2.setColor(Color.white);
		// Paints a white page background and sets black as the default ink before the printer
		// draws.
		g2.fill(new Rectangle2D.Double(0, 0, pageformat.getWidth(), pageformat.getHeight()));
		g2.setColor(Color.black);

		try {
			// pageNumber is 1-based, while the printer's page index is 0-based.
			printer.print(g2, pageformat, pageNumber - 1);
		} catch (Exception ex) {
			new UnhandledExceptionHandler().uncaughtException(ex);
		}

		Rendering.pop(g);
	}
}
