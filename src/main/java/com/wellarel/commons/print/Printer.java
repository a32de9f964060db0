/*
 * An abstract base that sends a template's laid-out pages to a printer, to numbered image files,
 * or to a PDF, all through the one print method. Each output path clears or resets pages, builds a
 * PageFormat and calls the subclass's layoutPages to fill pages. It then calls print for each page
 * index, which renders that Page onto the given graphics. Subclasses supply the layout, the
 * application frame, and whether the PDF graphics are handed to Renderer. The printing flag and
 * the lock make print return NO_SUCH_PAGE instead of waiting when another call is already in
 * progress.
 */
package com.wellarel.commons.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.template.Fontfamily;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.install4j.api.Util;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public abstract class Printer implements Printable {
	protected String title;
	protected LayoutTemplate template;
	/**
	 * Null means not laid out yet; print lays out on demand when it finds null.
	 */
	protected ArrayList<Page> pages = null;
	protected Lock lock = new ReentrantLock();
	protected Resolver resolver;
	/**
	 * Only the no-argument printToPdf sets this; registerFontsForPdf does nothing while it is
	 * false.
	 */
	private boolean isPDF;

	public Printer(LayoutTemplate template, String title, Resolver resolver) {
		this.template = template;
		this.title = title;
		this.resolver = resolver;
	}

	public LayoutTemplate getTemplate() {
		return template;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	public void printToPaper() {
		// Clearing pages makes print lay out again with the paper format when the job first calls
		// it.
		this.pages = null;
		PageFormat pageFormat = new PageFormat();
		Paper paper = new Paper();
		// In landscape the paper gets height x width, so a 792 x 612 template becomes 612 x 792
		// paper that the landscape orientation turns sideways.
		if ("Landscape".equalsIgnoreCase(template.orientation)) {
			pageFormat.setOrientation(PageFormat.LANDSCAPE);
			paper.setSize(template.pageheight.intValue(), template.pagewidth.intValue());
			paper.setImageableArea(0, 0, template.pageheight.intValue(), template.pagewidth.intValue());
		} else {
			pageFormat.setOrientation(PageFormat.PORTRAIT);
			paper.setSize(template.pagewidth.intValue(), template.pageheight.intValue());
			paper.setImageableArea(0, 0, template.pagewidth.intValue(), template.pageheight.intValue());
		}
		pageFormat.setPaper(paper);

		PrinterJob pj = PrinterJob.getPrinterJob();
		// Failures here are ignored, and the print dialog is still shown.
		try {
			pj.setPrintable(this, pageFormat);
		} catch (Exception ignore) {
		}
		try {
			pj.setJobName(title);
		} catch (Exception ignore) {
		}
		// printDialog returns false when the user cancels, and then nothing prints.
		if (pj.printDialog()) {
			try {
				pj.print();
			} catch (PrinterException ex) {
				new UnhandledExceptionHandler().uncaughtException(ex);
				JOptionPane.showMessageDialog(getAppFrame(), "An error occured while printing. " + ex.getMessage(),
						Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	public void printToImages() {
		this.pages = null;

		if (template == null) {
			JOptionPane.showMessageDialog(getAppFrame(), "Please select a template first.", Commons.getAppName(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Show Image Printing Dialog
		PrintImageDialog printDialog = new PrintImageDialog(getAppFrame(), template);
		// The dialog constructor has already blocked until the user closed it.
		if (printDialog.pressedOK == false)
			return;

		PageFormat pageFormat = printDialog.getPageFormat();
		if (pageFormat == null)
			return;

		// Images go into a subfolder named after the sanitized title inside the chosen folder.
		File imageFolder = new File(printDialog.getImageLocation(), filenameSafe(title));
		imageFolder.mkdirs();

		layoutPages(pageFormat);

		// One buffer is reused for every page and refilled with white each time. At 3 bytes per
		// pixel, 612 x 792 takes about 1.45 MB; sizes that are too large end in the
		// OutOfMemoryError branch.
		BufferedImage image = new BufferedImage(printDialog.getImageWidth(), printDialog.getImageHeight(),
				BufferedImage.TYPE_3BYTE_BGR);
		try {
			for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
				Page page = pages.get(pageIndex);

				Graphics2D g2 = image.createGraphics();
				g2.setRenderingHints(Rendering.printingRenderingHints);
				g2.setColor(Color.white);
				g2.fillRect(0, 0, image.getWidth(), image.getHeight());
				g2.setColor(Color.black);

				// Scales template points to pixels; for example, 1224 pixels over a 612-point page
				// gives 2.0.
				g2.scale(((double) image.getWidth()) / template.pagewidth.intValue(), ((double) image.getHeight())
						/ template.pageheight.intValue());

				print(g2, pageFormat, pageIndex);
				g2.dispose();
				// Files are named with a 1-based, three-digit page number, for example "Page
				// 001.png".
				ImageIO.write(image, printDialog.getImageFormat(), new File(imageFolder, String.format("Page %03d.%s",
						pageIndex + 1, printDialog.getImageFormat())));
			}
			JOptionPane.showMessageDialog(getAppFrame(), "Images Saved.", Commons.getAppName(),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (java.lang.OutOfMemoryError ex) {
			// Asks for a collection to free the large buffer before showing the message.
			System.gc();
			JOptionPane.showMessageDialog(getAppFrame(), "Image size is too large. Reduce the dimensions.",
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			new UnhandledExceptionHandler().uncaughtException(ex);
			JOptionPane.showMessageDialog(getAppFrame(), "An error occured while creating images. "
					+ ex.getMessage(), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public void printToPdf() {
		this.pages = null;
		// Set before layout and font registration so that registerFontsForPdf runs.
		isPDF = true;
		FileDialog diag = new FileDialog(getAppFrame(), "Save As PDF...", FileDialog.SAVE);
		diag.setDirectory(Util.getUserHome());
		diag.setFile(filenameSafe(title) + ".pdf");
		diag.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".pdf");
			}
		});
		diag.setVisible(true);
		try {
			// getFile is null when the dialog was cancelled, and then nothing is written.
			if (diag.getFile() != null) {
				String file = diag.getFile();
				// Appends the extension when it is missing, so "plays" becomes "plays.pdf" and
				// "X.PDF" is kept.
				if (!file.toLowerCase().endsWith(".pdf"))
					file += ".pdf";

				printToPdf(new File(diag.getDirectory(), file));
				JOptionPane.showMessageDialog(getAppFrame(), "PDF Created.", Commons.getAppName(),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception ex) {
			new UnhandledExceptionHandler().uncaughtException(ex);
			JOptionPane.showMessageDialog(getAppFrame(), "An error occured while creating PDF. " + ex.getMessage(),
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		} finally {
			diag.dispose();
		}
	}

	public void printToPdf(File file) throws DocumentException,
			FileNotFoundException, PrinterException {
		// The PDF page format is the template size in points, with no margins.
		PageFormat pageFormat = new PageFormat() {
			public double getWidth() {
				return template.pagewidth.intValue();
			}

			public double getHeight() {
				return template.pageheight.intValue();
			}

			public double getImageableWidth() {
				return template.pagewidth.intValue();
			}

			public double getImageableHeight() {
				return template.pageheight.intValue();
			}

			public double getImageableX() {
				return 0;
			}

			public double getImageableY() {
				return 0;
			}
		};
		// Layout runs first so that pages.size() is known for the page loop.
		layoutPages(pageFormat);
		Document document = new Document(new Rectangle(template.pagewidth.intValue(), template.pageheight.intValue()),
				0, 0, 0, 0);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		// System font directories are registered first, then the template's fonts are added to a
		// fresh mapper that createGraphics uses for each page.
		FontFactory.registerDirectories();
		fontMap = new DefaultFontMapper();
		registerFontsForPdf(template);
		PdfContentByte cb = writer.getDirectContent();

		for (int i = 0; i < pages.size(); i++) {
			document.newPage();
			Graphics2D g2 = cb.createGraphics(template.pagewidth.intValue(), template.pageheight.intValue(), fontMap);
			// Renderer gets the PDF graphics only while pages are drawn; it is reset to null after
			// the loop.
			if (useTextForPDF())
				Renderer.setPdfPage(g2);
			g2.setRenderingHints(Rendering.printingRenderingHints);
			this.print(g2, pageFormat, i);
			g2.dispose();
		}
		document.close();
		Renderer.setPdfPage(null);

		// fontMap is non-null only during PDF generation, which registerFont relies on.
		fontMap = null;
	}

	/** If true then the Renderer is handed the PDF page graphics while printing */
	protected abstract boolean useTextForPDF();

	private DefaultFontMapper fontMap;

	protected void registerFontsForPdf(LayoutTemplate template) {
		if (!isPDF) {
			return;
		}
		// All four styles of each family are registered; a null style name is skipped.
		for (Fontfamily family : template.fontfamilies) {
			registerFont(template, family.regular);
			registerFont(template, family.bold);
			registerFont(template, family.italic);
			registerFont(template, family.bolditalic);
		}
	}

	private void registerFont(LayoutTemplate template, String fontname) {
		if (fontname == null)
			return;
		// The file is looked up by the template manager relative to the template folder. A null
		// result is skipped; otherwise its directory is added so the mapper can find the font.
		File f = template.getTemplateManager().getFile(fontname, template.getTemplateFolder());

		if (f != null) {
			FontFactory.register(f.getAbsolutePath());
			fontMap.insertDirectory(f.getParent());
		}
	}

	public boolean isPDF() {
		return isPDF;
	}

	public abstract void layoutPages(PageFormat pageFormat);

	// Guards against re-entrant calls to print().
	private boolean printing = false;

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Reject nested calls while a page is being printed
		if (printing)
			return Printable.NO_SUCH_PAGE;
		try {
			printing = true;

			if (pages == null)
				layoutPages(pageFormat);
			// tryLock makes a concurrent call return NO_SUCH_PAGE at once instead of blocking.
			if (!lock.tryLock())
				return Printable.NO_SUCH_PAGE;

			try {
				// Layout may leave pages null, for example when it was cancelled; this
				// reports NO_SUCH_PAGE and draws nothing.
				if (pages == null)
					return Printable.NO_SUCH_PAGE;
				// Any index outside 0 to size - 1 is reported as NO_SUCH_PAGE.
				if (pageIndex >= pages.size() || pageIndex < 0)
					return Printable.NO_SUCH_PAGE;
				Page page = pages.get(pageIndex);
				((Graphics2D) graphics).setRenderingHints(Rendering.printingRenderingHints);

				// The template's page width is passed to the page's render call.
				page.render((Graphics2D) graphics, template, template.pagewidth);
				return Printable.PAGE_EXISTS;
			} finally {
				lock.unlock();
			}
		} finally {
			// Resetting the flag in finally lets the next top-level call through even after an
			// exception.
			printing = false;
		}
	}

	/**
	 * Trims the name, then replaces path, wildcard, quote and dot characters with '_', so " Red:
	 * v1.2 " becomes "Red_ v1_2".
	 */
	public static String filenameSafe(String filename) {
		return filename.trim().replace('/', '_').replace('\\', '_').replace('?', '_').replace('%', '_')
				.replace('*', '_').replace(':', '_').replace('|', '_').replace('"', '_').replace('\'', '_')
				.replace('<', '_').replace('>', '_').replace('.', '_');
	}

	public abstract JFrame getAppFrame();
}
