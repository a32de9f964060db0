/*
 * Lays out a playbook as printable pages: an optional playbook cover with a table of contents, an
 * optional cover and play list for each chapter, then each section's plays as rows of frame boxes
 * spread across columns. Layout runs once, under a progress window. A stack of print styles picks
 * the template, column count, row count and options for the active chapter or section, and the
 * resolver's style data is refreshed on each push and pop. PlayBoxes gather in rowBoxes and reach
 * a page only through flushRow, which scales, sizes, splits or moves them. Locations record where
 * content landed, so finalizeTOCs can fill in TOC page numbers and lookups can map pages and
 * points back to content.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.ContinuationLocation;
import com.wellarel.commons.print.Location;
import com.wellarel.commons.print.Page;
import com.wellarel.commons.print.Printer;
import com.wellarel.commons.print.template.CancelledException;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * The pages list, lock, template and resolver used here are inherited from Printer.
 */
public class FastDrawPrinter extends Printer
{
	private Playbook playbook;
	/**
	 * Page being filled; layout steps assume it is non-null once the first page exists.
	 */
	private Page page;
	private Play currentPlay;
	/**
	 * Number given to the next page created, incremented by each createNewPage call.
	 */
	private int pageNumber;
	private int nColumns;
	/**
	 * Location that new plays attach to, replaced by TOC, chapter TOC, section and continuation
	 * locations as layout moves on.
	 */
	private Location sectionLocation;
	private int colWidth;
	/**
	 * Next free column in the row being built; flushRow resets it to 0.
	 */
	private int col;
	private ArrayList<PlayBox> rowBoxes;
	private PlaybookLocation ploc;
	/**
	 * True while a section's first-row style is pushed on top of the section style; it is popped
	 * after one row.
	 */
	private boolean isFirstRowStyle;
	private boolean isPreview;
	private boolean trialModePrint;

	/**
	 * In trial mode, the first page that received a row.
	 */
	private Page trialContent = null;

	public static final String TRIAL_WATERMARK_TEXT = "SAMPLE created using FastDraw&#174;<br><br>www.vendor.example<br><br>Full Playbook printing available with purchased license.";



	private FastDrawPrinter(LayoutTemplate template, Playbook playbook)
	{
		// With no current project, the resolver is backed by an empty data tree.
		super(template, playbook.getTitle(), new Resolver(Project.getCurrent() == null ?
			new DataTree() : Project.getCurrent().getDatatree()));

		this.playbook = playbook;
		pageNumber = 1;
	}


	public FastDrawPrinter(Playbook playbook, boolean isPreview)
	{
		// The starting template comes from the playbook style's template name; isPreview turns off
		// trial-mode printing.
		this(FDTemplateLibrary.getTemplate(playbook.getStyle().getTemplate()), playbook);
		this.isPreview = isPreview;
	}


	/**
	 * Starts numbering at the given page and never acts as a preview.
	 */
	public FastDrawPrinter(Playbook playbook, int pageNumber)
	{
		this(playbook, false);
		this.pageNumber = pageNumber;
	}


	@Override
	public JFrame getAppFrame()
	{
		return FastDrawGUI.getUI().getFrame();
	}


	@Override
	protected boolean useTextForPDF()
	{
		// PDF output keeps real text unless the preference print.pdfTextAsGraphics is true; the
		// default is false.
		return !ProgramSettings.getPreferences().getBoolean("print.pdfTextAsGraphics", false);
	}

	//=============================================================
	// STYLE INFORMATION - START
	//=============================================================

	// track the currently active stack of styles.

	// layoutPages holds a stack of styles so that when it enters
	// a section of a playbook, it can push the style for that section;
	// when it is done processing the playbook and wants to restore the
	// style of the parent, it pops the style.

	// certain places will always want style data for the active
	// section of the playbook. It can get it via
	// currentStyle().

	// The stack is empty before layout starts. In that case,
	// currentStyle returns a default style.

	private ArrayList<PrintStyle> styleStack = new ArrayList<PrintStyle>();


	private void pushStyle(PrintStyle newStyle)
	{
		// Null styles are pushed too, so pushes and pops stay paired, but they leave the active
		// style unchanged and currentStyle skips them.
		styleStack.add(newStyle);
		if (newStyle != null) {
			updateActiveStyle(newStyle);
			if (isPDF()) {
				registerFontsForPdf(template);
			}
		}
	}


	private void updateActiveStyle(PrintStyle style)
	{
		// The field values are computed after "printing" and "style" are set, so they resolve
		// against the new style; the template then switches to the style's own.
		resolver.put("printing", style.getStyleData());
		resolver.put("style", style);
		resolver.put("field", style.getPrintFieldValues(resolver));
		template = FDTemplateLibrary.getTemplate(style.getTemplate());
	}


	private void popStyle()
	{
		// Every pop must match an earlier push. An empty list throws IndexOutOfBoundsException.
		// Popping a null entry changes nothing active.
		PrintStyle stylePopped = styleStack.remove(styleStack.size()-1);
		if (stylePopped != null) {
			updateActiveStyle(currentStyle());
		}
	}


	PrintStyle currentStyle()
	{
		// Scans from the top for the nearest non-null style, falling back to the project default.
		for (int icount=styleStack.size()-1; icount>=0; icount--) {
			if (styleStack.get(icount) != null)
				return styleStack.get(icount);
		}

		return PrintStyle.getDefaultStyle(Project.getCurrent());
	}


	private int currentRowHeight()
	{
		// Shares the content-block height among the style's rows, less the gaps between them.
		// Example: height 700, 3 rows, topicgap 20 gives (700-40)/3 = 220. Zero rows means no
		// fixed row height.
		int nRows = currentStyle().getRows();
		if (nRows == 0)
			return 0;

		int pageHeight = page.getCb().getHeight();
		int totalTopicGap = (nRows - 1) * template.topicgap;
		int remainingHeight = pageHeight - totalTopicGap;

		return remainingHeight / nRows;
	}

	//============================================================
	// STYLE INFORMATION - END
	//============================================================


	public PlaybookTemplate currentTemplate()
	{
		// Assumes the active template is a PlaybookTemplate.
		return (PlaybookTemplate)template;
	}



	@Override
	public void layoutPages(final PageFormat pf)
	{
		synchronized(this) {
			// Once pages is non-null, later calls return at once, so each printer lays out only
			// once.
			if (pages != null) {
				// we don't support more than one thread trying to layout pages at once. This flag ensures only one thread
				// gets in here.
				return;
			}

			pages = new ArrayList<Page>();
		}

		// Trial watermarking and truncation apply only to a trial license when printing for real,
		// not in preview.
		trialModePrint = License.getInstance().getProductLevel() == ProductLevel.TRIAL && !isPreview;

		new ProgressWindow("Formatting Playbook", true, new ProgressWindow.Task() {

			@Override
			public void run(final ProgressWindow.Status status) throws Exception
			{
				// The progress bar advances once for the cover, once per chapter, once per section
				// and once per play.
				int total = 1 + playbook.size(); // for the playbook cover and each chapter

				for (PlaybookChapter chap : playbook.getChapters()) {
					total += chap.size();
					for (PlaybookSection sect : chap.getSections()) {
						total += sect.size();
					}
				}

				status.setMax(total);

				// If the lock is already held, this task lays out nothing.
				if (lock.tryLock()) {
					try {
						page = null;
						int y = 0;
						rowBoxes = new ArrayList<PlayBox>();

						resolver.getDataTree("playbook").put("name", playbook.getTitle());

						Preferences prefs = ProgramSettings.getPreferences();
						// These values come from preferences, with blanks or a stock notice as
						// defaults, for templates to resolve.
						resolver.getDataTree("myteam").put("name", prefs.get("myteam.name", ""));
						resolver.getDataTree("myteam").put("logo", prefs.get("myteam.logo", ""));
						resolver.getDataTree("report").put("notice",
							prefs.get("report.notice", "All Contents Proprietary"));

						// The playbook style is never popped, so it stays at the base of the stack
						// and is still active when finalizeTOCs runs.
						pushStyle(playbook.getStyle());
						ploc = new PlaybookLocation(playbook);

						if (currentStyle().hasPlaybookCover()) {
							createNewPage(currentTemplate().playbookCoverFirst);

							// TOC lines attach to a TOC location; each overflow page continues it.
							sectionLocation = new TOCLocation(page, ploc);

							for (int icount=0; icount<playbook.size(); icount++) {
								TOCLine tl = new TOCLine(currentTemplate(), resolver, page.getCb().width,
									playbook.get(icount).getTitle(), Integer.toString(icount+1) + ".");

								// A TOC line that does not fit starts a playbookCoverOther page
								// and puts y back at the top.
								if ((y + tl.height) > page.getCb().height) {
									createNewPage(currentTemplate().playbookCoverOther);
									y = 0;

									sectionLocation = new ContinuationLocation(page, sectionLocation);
								}

								tl.setY(y);
								page.add(tl);

								y += tl.height + currentTemplate().topicgap;
							}
						}

						status.advance();

						PlaybookChapter chapter = null;
						Iterator<PlaybookChapter> chapterIterator = playbook.getChapters().iterator();
						chapters:
						while (chapterIterator.hasNext()) {
							chapter = chapterIterator.next();

							if (currentStyle().hasOddCover()) {
								// When an odd number of pages precede the chapter, a blank page is
								// added so the count before it is even.
								if ((pages.size() % 2) == 1) {
									createNewPage(currentTemplate().blankPage);
									sectionLocation = new ContinuationLocation(page, sectionLocation);
								}
							}

							resolver.getDataTree("chapter").put("name", chapter.getTitle());
							// Chapter style, popped once all of the chapter's sections are done.
							pushStyle(chapter.getStyle());
							ChapterLocation chapterLocation = new ChapterLocation(ploc, chapter);

							if (currentStyle().hasChapterCover()) {
								createNewPage(currentTemplate().chapterCoverFirst);
								// With a cover, the chapter location points at the cover page;
								// without one, it gets the first section page later.
								chapterLocation.setPage(page);

								sectionLocation = new ChapterTOCLocation(page, chapterLocation);

								y = 0;

								// The chapter TOC lists every play name with an empty number
								// label; page numbers are filled in by finalizeTOCs.
								if (currentStyle().hasChapterToc()) {
									for (PlaybookSection section : chapter.getSections()) {
										for (Play play : section.getPlays()) {
											TOCLine tl = new TOCLine(currentTemplate(), resolver, page.getCb().width,
												play.getName(), "");

											if ((y + tl.height) > page.getCb().height) {
												createNewPage(currentTemplate().chapterCoverOther);
												sectionLocation = new ContinuationLocation(page, sectionLocation);
												y = 0;
											}

											tl.setY(y);
											page.add(tl);

											y += tl.height + currentTemplate().topicgap;
										}
									}
								}
							}

							status.advance();

							for (PlaybookSection section : chapter.getSections()) {
								// Section style, plus an optional first-row style on top;
								// layoutPlay pops the first-row style after the first row.
								pushStyle(section.getStyle());

								if (currentStyle().getFirstRowStyle() != null) {
									pushStyle(currentStyle().getFirstRowStyle());
									isFirstRowStyle = true;
								}

								// The current play is set before the page is made, so page fields
								// resolve to the section's first play, or to blanks when the
								// section is empty.
								setCurrentPlay(section.size() > 0 ? section.get(0) : null);
								y = createNewPage();

								if (chapterLocation.getPage() == null) {
									chapterLocation.setPage(page);
								}
								sectionLocation = new SectionLocation(section, page, chapterLocation);
								// Columns must be computed after the page exists, because the
								// width comes from its content block.
								updateColumns();

								col = 0;
								status.advance();

								for (Play play : section.getPlays()) {
									// A play-per-page style forces a new page for every play.
									y = layoutPlay(play, currentTemplate(), y, isPlayPerPage());
									status.advance();

									if (status.isCanceled()) {
										// On cancel, the pending row is flushed, then the labelled
										// break leaves both the chapter and the section loops.
										flushRow(rowBoxes, y, currentTemplate(), true);
										break chapters;
									}
								}

								// Final row of the section; finishDiagramPage then evens out
								// scaling on the last page.
								y = flushRow(rowBoxes, y, currentTemplate(), true);

								finishDiagramPage();

								if (isFirstRowStyle) {
									popStyle();
									isFirstRowStyle = false;
								}

								popStyle();
							}

							popStyle();
						}

						// An empty playbook still produces one blank page.
						if (pages.size() == 0) {
							setCurrentPlay(null);
							createNewPage();
						}
					}
					catch (CancelledException ce) {
						// layout stops here; what has been laid out so far is kept
					}

					finally {
						// The root location takes the first page, and TOC page numbers are
						// resolved even after a cancel.
						ploc.setPage(pages.get(0));
						finalizeTOCs();

						lock.unlock();
					}
				}
			}
		});
	}


	private void finalizeTOCs()
	{
		// figure out page mapping
		if (currentStyle().hasPlaybookCover()) {
			// Index 0 of the root's children is skipped; TOC lines on the cover pages take page
			// numbers from child 1 onward, in order.
			int tlIndex = 1;
			List<Location> children = ploc.getChildren();

			page = pages.get(0);

			while (tlIndex < children.size()) {
				for (Primitive pr : page.getCb().primitives.primitives) {
					if (pr instanceof TOCLine) {
						((TOCLine)pr).setPageNumber(children.get(tlIndex++).getPage().getPageNumber());
					}

					if (tlIndex == children.size()) {
						break;
					}
				}

				try {
					// The next page is found by using the current page number as an index, which
					// assumes numbering starts at 1. Running past the end stops the walk.
					page = pages.get(page.getPageNumber());
				}
				catch (IndexOutOfBoundsException ex) {
					break;
				}
			}
		}

		if (currentStyle().hasChapterCover() && currentStyle().hasChapterToc()) {
			for (Location loc : ploc.getChildren()) {
				if (loc instanceof ChapterLocation) {
					ChapterLocation cloc = (ChapterLocation)loc;

					int tlIndex = 0;
					List<Location> children = cloc.getPlayLocations();

					// Each chapter TOC starts on its chapter's cover page and may continue onto
					// the following pages.
					page = cloc.getPage();

					while (tlIndex < children.size()) {
						for (Primitive pr : page.getCb().primitives.primitives) {
							if (pr instanceof TOCLine) {
								((TOCLine)pr).setPageNumber(children.get(tlIndex++).getPage().getPageNumber());
							}

							if (tlIndex == children.size()) {
								break;
							}
						}

						if (tlIndex < children.size()) {
							page = pages.get(page.getPageNumber());
						}
					}
				}
			}
		}

		// Every TOC line on every page is finalized, whether or not a number was assigned.
		for (Page p : pages) {
			for (Primitive pr : p.getCb().primitives.primitives) {
				if (pr instanceof TOCLine) {
					((TOCLine)pr).finalizePageNumber();
				}
			}
		}
	}


	private void updateColumns()
	{
		nColumns = currentStyle().getColumns();
		// Example: width 600, 3 columns, columngap 30 gives (600-60)/3 = 180.
		colWidth = (page.getCb().width - currentTemplate().columngap * (nColumns - 1)) / nColumns;
	}


	private int layoutPlay(Play play, PlaybookTemplate pbt, int y, boolean newPage) throws CancelledException
	{
		// Starts from the play's first frame.
		return layoutPlay(play, pbt, y, newPage, 1);
	}


	// newPage = true - always start a new page.
	// newPage = false - start a new row, and/or a new page, as necessary.
	private int layoutPlay(Play play, PlaybookTemplate pbt, int y, boolean newPage, int istartFrame) throws CancelledException
	{
		DataTree datatree = setCurrentPlay(play);
		ArrayList<Frame> frames = play.getUsedFrames();
		boolean foundOne = false;


		// icount advances only in the inner loop; the outer loop repeats while frames remain that
		// did not fit the current row.
		for (int icount=istartFrame-1; icount<frames.size(); ) {
			// A new row is needed for a forced page, for a full row, when each play needs its own
			// line, or under orphan line control when the play would overflow the row. Example: 4
			// columns, col 2 and 3 frames gives 5 > 4.
			if (newPage || col >= nColumns || (col > 0 && ((isPlayPerLine() ||
				(currentStyle().hasOrphanLineControl() && col + frames.size() > nColumns)))))
			{
				// we are forcing a new row. Do we need to add blank frames
				// to fill this row?
				if (currentStyle().hasPrintBlankFrames() && rowBoxes.size() > 0 && col < nColumns) {
					// Blank frames pad the row's last box before it is flushed.
					PlayBox pb = rowBoxes.get(rowBoxes.size() - 1);

					pb.fillPlay(resolver, 0, currentRowHeight());
				}

				y = flushRow(rowBoxes, y, pbt, false);

				// A negative y means flushRow re-laid out the row's plays. If this play already
				// had a box in that row, it has been laid out again, so this call stops here.
				if (y < 0) {
					// this call to flush row decided to flush the current play and re-layout it
					// onto a new page. Too bad we're in this loop and locals will get confused.
					// Reset them here appropriately and return.
					y = -y;
					if (foundOne) {
						return y;
					}
				}

				// When y is already 0, the page is fresh and no extra page is made.
				if (newPage && y > 0) {
					y = createNewPage();
				}

				newPage = false;
			}

			PlayBox box = new PlayBox(this, play, datatree, nColumns, col, colWidth);
			// Example: colWidth 180, gap 30, col 2 gives x = 420.
			box.setX((colWidth + pbt.columngap) * col);

			// Only the box holding the play's first frame gets a PlayLocation, which needs
			// sectionLocation to be a SectionLocation. Later boxes continue the section's last
			// child.
			if (istartFrame == 1 && !foundOne) {
				box.setLocation(new PlayLocation((SectionLocation)sectionLocation, play));
			}
			else {
				box.setLocation(new ContinuationLocation(null, sectionLocation.getLastChild()));
			}

			resolver.put("play", datatree);
			resolver.put("playObject", play);

			// Frames are added while columns remain. In per-line mode, outside a first-row style,
			// every frame goes into one box, wrapping to a new frame row when col reaches
			// nColumns.
			for (; icount<frames.size() && (isPlayPerLine() && !isFirstRowStyle || col < nColumns); icount++) {
				if (col == nColumns && isPlayPerLine()) {
					box.newFrameRow();
					col = 0;
				}

				box.addFrame(frames.get(icount), icount+1, currentStyle(), resolver);
				col++;
			}

			box.finalizeFrameRow();
			// The play is finished only once its last frame is placed.
			if (icount == frames.size()) {
				box.finishPlay(resolver, currentStyle());
			}

			boolean validateFailed = false;

			try {
				// The width is the full content width in per-line mode, otherwise the spanned
				// columns plus the gaps between them. Example: startCol 1, col 3, colWidth 180,
				// gap 30 gives 2*180 + 30 = 390.
				box.validate(pbt, resolver, isPlayPerLine() ? page.getCb().width :
					(col - box.startCol) * colWidth + (col - box.startCol - 1) * pbt.columngap);
			}
			catch (CancelledException ce) {
				// A box that fails validation is dropped rather than stopping layout.
				validateFailed = true;
			}

			if (!validateFailed && box.size() > 0) {
				if (isPlayPerLine() && currentStyle().hasPrintBlankFrames()) {
					box.fillPlay(resolver, isPlayPerPage() ? page.getCb().getHeight() : 0, currentRowHeight());
				}

				rowBoxes.add(box);
			}

			// The first-row style covers a single row: flush it, pop it, then pick up the
			// section's template and columns.
			if (isFirstRowStyle) {
				y = flushRow(rowBoxes, y, pbt, true);
				popStyle();
				pbt = currentTemplate();
				isFirstRowStyle = false;

				updateColumns();
			}
			foundOne = true;
		}

		// In per-line mode, each play's row is flushed at once.
		if (isPlayPerLine()) {
			y = flushRow(rowBoxes, y, pbt, true);
		}

		return y;
	}


	private void finishDiagramPage()
	{
		FrameElement.Scaling scale = new FrameElement.Scaling();

		// Two passes: the first merges the scales of every PlayBox on the page, the second applies
		// the merged scale, so all diagrams on the page share one scale.
		for (Primitive pr : page.getCb().getPrimitives()) {
			if (pr instanceof PlayBox) {
				scale.accumulate(((PlayBox)pr).getScale());
			}
		}

		for (Primitive pr : page.getCb().getPrimitives()) {
			if (pr instanceof PlayBox) {
				((PlayBox)pr).setScale(scale);
			}
		}

		if (currentStyle().hasPrintBlankFrames()) {
			fillPageWithLastPlay();
		}
	}


	DataTree setCurrentPlay(Play play)
	{
		currentPlay = play;

		DataTree datatree;

		// Fills the display fields templates read for the play; a null play yields blank strings
		// for the same keys.
		if (play != null) {
			datatree = play.getPlayData();
			datatree.put("name", play.getName());
			datatree.put("notes", play.getNotes());
			datatree.put("series", play.getSeries().getText());
			datatree.put("season", SeasonComboBox.getLabel(play.getSeason()));
			datatree.put("team", play.getTeam().getText());
			datatree.put("category", play.getCategory() == null ? "" : play.getCategory().getText());
		}
		else {
			datatree = new DataTree();
			datatree.put("name", "");
			datatree.put("notes", "");
			datatree.put("series", "");
			datatree.put("season", "");
			datatree.put("team", "");
			datatree.put("category", "");
		}

		resolver.put("play", datatree);
		resolver.put("playObject", play);
		// Field values are recomputed because they may depend on the play just published.
		resolver.put("field", currentStyle().getPrintFieldValues(resolver));

		return datatree;
	}


	Play getCurrentPlay()
	{
		return currentPlay;
	}


	private int flushRow(ArrayList<PlayBox> rowBoxes, int y, PlaybookTemplate pbt, boolean lastRow) throws CancelledException
	{
		// Returns the y below the placed row plus topicgap, or a negated y when plays were re-laid
		// out. rowBoxes and col are always cleared.
		int rval = y;

		if (rowBoxes.size() > 0) {
			applyUniformScalingToRow(rowBoxes);

			// With fixed rows, frame heights change, so scaling is merged again afterwards.
			if (currentStyle().getRows() > 0) {
				applyUniformFrameHeightToRow(rowBoxes);
				applyUniformScalingToRow(rowBoxes);
			}

			int rowHeight = applyUniformHeightToRow(rowBoxes);

			// Repeats until the remaining row fits below y.
			while ((y + rowHeight) > page.getCb().height) {
				// Orphan control with content above: in per-line mode the row moves to a new page.
				// Otherwise, a row that continues a play (first frame index > 1) on a page shared
				// with other plays pulls that play back and lays the row out again from a new
				// page.
				if (y > 0 && currentStyle().hasOrphanControl()) {
					if (isPlayPerLine()) {
						finishDiagramPage();
						y = createNewPage();
						continue;
					}
					else {
						// get the play at the top of this row
						Play playToMove = rowBoxes.get(0).getPlay();

						if (rowBoxes.get(0).getFrame(0).getIndex() > 1 && pageContainsOtherPlays(playToMove)) {
							removePlayFromPage(playToMove);
							finishDiagramPage();

							ArrayList<Play> plays = new ArrayList<Play>();

							for (PlayBox box : rowBoxes) {
								plays.add(box.getPlay());
								// Plays that start in this row are laid out again with new locations.
								if (box.getLocation() instanceof PlayLocation)
									sectionLocation.removeChild(box.getLocation());
							}

							rowBoxes.clear();

							col = 0;
							boolean first = true;
							for (Play play : plays) {
								// Only the first re-laid play forces a new page; the others
								// continue in the same row.
								y = layoutPlay(play, pbt, y, first);
								first = false;
							}

							// When the caller expected the final row flushed, the rebuilt row is
							// flushed here so nothing stays pending.
							if (lastRow) {
								y = flushRow(rowBoxes, y, pbt, false);
							}

							return -y;
						}
					}
				}

				int freeSpace = page.getCb().height - y;

				// With under 72 units left, or a grid row that cannot fit below content, the whole
				// row moves to a new page. Splitting is tried only for per-line rows or at the
				// page top.
				if (freeSpace < 72 || (!isPlayPerLine() && y > 0)) {
					Play oldPlay = currentPlay;
					// The page is created while the row's first play is current, so its fields
					// show that play; the old play is restored afterwards.
					setCurrentPlay(rowBoxes.get(0).getPlay());
					finishDiagramPage();
					y = createNewPage();
					setCurrentPlay(oldPlay);
					continue;
				}

				ArrayList<PlayBox> top = new ArrayList<PlayBox>();
				ArrayList<PlayBox> bottom = new ArrayList<PlayBox>();
				PlayBox pb;

				boolean freeSpaceUsed = false;
				// Remembered so a split that makes no progress can be detected.
				int lastRowHeight = calcRowHeight(rowBoxes, true);

				for (PlayBox box : rowBoxes) {
					box.setY(y);
					// part1 fits on this page and part2 continues below. Part1 keeps the original
					// location and part2 continues it; when nothing fits, part2 keeps the original
					// location.
					Primitive.SplitResult sr = box.split(page.getCb().height, pbt, y == 0);

					if (sr.getPart1() != null) {
						freeSpaceUsed = true;
						top.add((PlayBox)sr.getPart1());

						((PlayBox)sr.getPart1()).setLocation(box.getLocation());
						if (sr.getPart2() != null) {
							((PlayBox)sr.getPart2()).setLocation(new ContinuationLocation(null, box.getLocation()));
						}
					}
					else {
						pb = (PlayBox)sr.getPart2();
						pb.setLocation(box.getLocation());
					}

					if (sr.getPart2() != null) {
						bottom.add((PlayBox)sr.getPart2());
					}
				}

				rowBoxes.clear();

				if (freeSpaceUsed) {
					outputRow(top, y, freeSpace);
				}

				for (PlayBox box : bottom) {
					// Only continuation parts that still hold content are carried on.
					if (box != null && LayoutTemplate.getContentBlock(box.primitives).primitives.size() > 0) {
						rowBoxes.add(box);
					}
				}

				if (rowBoxes.size() == 0) {
					col = 0;
					// Everything fit; no topicgap is added after a split row.
					return y + calcRowHeight(top, true);
				}

				rowHeight = calcRowHeight(rowBoxes, true);
				// At the page top with an unchanged height, splitting made no progress, so the
				// loop ends and the row is output as is.
				if (y == 0 && rowHeight == lastRowHeight) {
					break;
				}

				Play oldPlay = currentPlay;
				setCurrentPlay(rowBoxes.get(0).getPlay());
				finishDiagramPage();
				y = createNewPage();

				// A play-per-page continuation is padded with blank frames to the new page.
				if (isPlayPerPage() && currentStyle().hasPrintBlankFrames()) {
					rowBoxes.get(0).fillPlay(resolver, page.getCb().getHeight(), currentRowHeight());
				}

				setCurrentPlay(oldPlay);
			}

			outputRow(rowBoxes, y, rowHeight);

			// A zero-height row adds no gap.
			if (rowHeight > 0) {
				rval = y + rowHeight + pbt.topicgap;
			}
			else {
				rval = y;
			}
		}

		rowBoxes.clear();
		col = 0;

		return rval;
	}


	private void applyUniformFrameHeightToRow(ArrayList<PlayBox> rowBoxes)
	{
		int newRowHeight = currentRowHeight();
		int oldRowHeight = calcRowHeight(rowBoxes, false);

		for (PlayBox box : rowBoxes) {
			for (int irow=0; irow<box.getRowCount(); irow++) {
				// A box alone in the row uses its own frame-row height; otherwise every frame row
				// uses the row's unquantized height.
				int oldRH = rowBoxes.size() == 1 ? box.getRowHeight(irow) : oldRowHeight;

				// First tries a 55% shrink, quantized. Example: old 500, slot 200, gap 20: 275
				// rounds up to 420, which is below 500, so the row is scaled to 420.
				int newScaledRowHeight = oldRH * 55 / 100;
				newScaledRowHeight = quantizeRowHeight(newScaledRowHeight, newRowHeight, currentTemplate().topicgap);

				if (newScaledRowHeight < oldRH) {
					box.scaleRow(irow, newScaledRowHeight);
					oldRH = box.getRowHeight(irow);
				}

				newScaledRowHeight = oldRH;
				// The actual height after any scaling is then quantized and set if it differs.
				newScaledRowHeight = quantizeRowHeight(newScaledRowHeight, newRowHeight, currentTemplate().topicgap);

				if (newScaledRowHeight != oldRH) {
					box.setRowHeight(irow, newScaledRowHeight);
				}
			}

			box.recomputeBounds();
		}
	}


	private int applyUniformHeightToRow(ArrayList<PlayBox> rowBoxes)
	{
		// Every box is stretched to the tallest quantized box height.
		int rowHeight = calcRowHeight(rowBoxes, true);
		for (PlayBox box : rowBoxes) {
			box.setHeight(rowHeight);
		}

		return rowHeight;
	}


	private void applyUniformScalingToRow(ArrayList<PlayBox> rowBoxes)
	{
		// All boxes in the row end up with one merged scale.
		FrameElement.Scaling scale = new FrameElement.Scaling();

		for (PlayBox box : rowBoxes) {
			scale.accumulate(box.getScale());
		}

		for (PlayBox box : rowBoxes) {
			box.setScale(scale);
		}
	}


	private void outputRow(ArrayList<PlayBox> rowBoxes, int y, int rowHeight) throws CancelledException
	{
		if (trialModePrint) {
			// In trial mode, rows may go only on the first page that received one. A row for any
			// other page removes that page and cancels, which ends layout.
			if (trialContent == null) {
				trialContent = page;
			}
			else if (trialContent != page) {
				// this is the last bit of content allowed. We run out of room
				pages.remove(page);
				throw new CancelledException();
			}
		}

		for (PlayBox box : rowBoxes) {
			box.setY(y);
			box.height = rowHeight;
			box.putOnPage(page);

			if (box.size() > 0) {
				// Only non-empty boxes move their location to this page.
				box.getLocation().setPage(page);
			}
		}
	}


	private int calcRowHeight(ArrayList<PlayBox> rowBoxes, boolean quantize)
	{
		int rowHeight = 0;
		for (PlayBox box : rowBoxes) {
			// Uses the active template, not a passed one.
			rowHeight = Math.max(rowHeight, box.computeHeight(template, resolver));
		}

		if (quantize) {
			rowHeight = quantizeRowHeight(rowHeight, currentRowHeight(), template.topicgap);
		}

		return rowHeight;
	}


	protected int createNewPage()
	{
		// In trial mode, the watermark is applied to the template before each page. The return
		// value 0 is the new top y.
		if (trialModePrint) {
			((PlaybookTemplate)template).convertToTrialTemplate(TRIAL_WATERMARK_TEXT);
		}
		pages.add(page = new Page(pageNumber++, template, resolver));
		return 0;
	}


	protected int createNewPage(PrimitiveSet autoprimitives)
	{
		if (trialModePrint) {
			((PlaybookTemplate)template).convertToTrialTemplate(TRIAL_WATERMARK_TEXT);
		}

		// Same as above, but with the given auto-primitives added to the page.
		pages.add(page = new Page(pageNumber++, template, resolver, autoprimitives));
		return 0;
	}


	private boolean pageContainsOtherPlays(Play play)
	{
		// True if any PlayBox on the current page belongs to a different play.
		for (Primitive pr : page.getCb().primitives.primitives) {
			if (pr instanceof PlayBox) {
				if (((PlayBox)pr).getPlay() != play) {
					return true;
				}
			}
		}

		return false;
	}


	private void removePlayFromPage(Play play)
	{
		List<Primitive> primitives = page.getCb().primitives.primitives;
		// Walks backwards, removing the play's trailing boxes; it stops at another play's box or
		// at the box holding frame 1.
		ListIterator<Primitive> it = primitives.listIterator(primitives.size());
		while (it.hasPrevious()) {
			Primitive pr = it.previous();
			if (!(pr instanceof PlayBox)) {
				continue;
			}
			else if (((PlayBox)pr).getPlay() != play) {
				break; // done - encountered a different play
			}
			else {
				it.remove();

				if (((PlayBox)pr).getFrame(0).getIndex() == 1) {
					break; // done - encountered the first frame
				}
			}
		}

		// The play's location is dropped with its boxes. Later plays in the row may have added
		// theirs after it, so it is looked up by play.
		List<Location> children = sectionLocation.getChildren();
		// Scans from the end and removes only the most recent PlayLocation for the play.
		for (int icount=children.size()-1; icount>=0; icount--) {
			Location child = children.get(icount);
			if (child instanceof PlayLocation && ((PlayLocation)child).getPlay() == play) {
				sectionLocation.removeChild(child);
				break;
			}
		}
	}


	private void fillPageWithLastPlay()
	{
		// Needs the page's last primitive to be a PlayBox; otherwise nothing is padded.
		if (!currentStyle().hasPrintBlankFrames() || page.getCb().primitives.size() == 0) {
			return;
		}

		Primitive pr = page.getCb().primitives.get(page.getCb().primitives.size() - 1);
		if (!(pr instanceof PlayBox)) {
			return;
		}

		PlayBox box = (PlayBox)pr;

		// In grid mode, the last row is padded first, then a fresh box below it fills the rest of
		// the page; it is placed only if it got some height.
		if (!isPlayPerLine()) {
			box.fillPlay(resolver, 0, currentRowHeight());

			int y = box.getMaxY() + template.topicgap;
			box = new PlayBox(this, box.getPlay(), null, nColumns, 0, colWidth);
			box.setY(y);
		}

		int filledRowHeight = box.fillPlay(resolver, page.getCb().getHeight() - box.getY(),
			currentRowHeight());

		if (box != pr && filledRowHeight > 0) {
			box.putOnPage(page);
		}
	}


	boolean isPlayPerLine()
	{
		// Play-per-page counts as play-per-line too.
		return currentStyle().isPlayPerLine() || currentStyle().isPlayPerPage();
	}


	boolean isPlayPerPage()
	{
		return currentStyle().isPlayPerPage();
	}


	public Playbook getPlaybook()
	{
		return playbook;
	}

	//==========================================================================
	// LOCATION FINDING.

	public int getPageNumber(Play play)
	{
		// Searches chapter, section and play levels; returns 1 when the play is not found.
		for (Location loc : ploc.getChildren()) {
			for (Location secloc : loc.getChildren()) {
				for (Location playloc : secloc.getChildren()) {
					if (playloc instanceof PlayLocation && ((PlayLocation)playloc).getPlay() == play) {
						return playloc.getPage().getPageNumber();
					}
				}
			}
		}

		return 1;
	}


	public int getPageNumber(PlaybookChapter chapter)
	{
		// Returns 1 when the chapter has no location.
		for (Location loc : ploc.getChildren()) {
			if (loc instanceof ChapterLocation && ((ChapterLocation)loc).getChapter() == chapter) {
				return loc.getPage().getPageNumber();
			}
		}

		return 1;
	}


	public int getPageNumber(Location loc)
	{
		return getLocation(loc).getPage().getPageNumber();
	}


	/**
	 * Map the input location onto the matching location in the current layout.
	 * The input location is not affected.
	 */
	public Location getLocation(Location loc)
	{
		// Maps the parent first, then looks for a matching child, falling back to the nearest
		// mapped ancestor or the root.
		if (loc == null || loc instanceof PlaybookLocation) {
			return ploc;
		}

		Location face = getLocation(loc.getParent());

		if (face == null) {
			return ploc;
		}

		Location faceChild = face.findChild(loc);
		if (faceChild != null) {
			return faceChild;
		}

		return face;
	}


	public Location getLocation(int pageIndex, Point location)
	{
		// Zero-based page index; returns null when out of range.
		if (pageIndex >= 0 && pageIndex < pages.size()) {
			Page page = pages.get(pageIndex);

			return getLocation(ploc, page, location);
		}

		return null;
	}


	public Location getLocation(Location current, Page page, Point location)
	{
		// Depth-first: a location matches when it is on this page and its primitive's bounds hold
		// the point; otherwise its children are searched.
		if (current.getPage() == page) {
			if (current.getPrimitive() != null) {
				Rectangle bounds = page.getBoundsOf(current.getPrimitive());
				if (bounds != null && bounds.contains(location)) {
					return current;
				}
			}
		}

		for (Location child : current.getChildren()) {
			Location loc = getLocation(child, page, location);

			if (loc != null) {
				return loc;
			}
		}

		return null;
	}


	public Location getToc()
	{
		return ploc;
	}


	public Location getTocLocation(int iPageNumber)
	{
		// One-based. Out of range gives the root. A page without its own location continues the
		// previous page's, recursively. Example: pages 2 and 3 without locations give a
		// continuation of a continuation of page 1's location.
		if (iPageNumber > pages.size() || iPageNumber < 1) {
			return ploc;
		}
		else {
			Page page = pages.get(iPageNumber - 1);

			Location tocLocation = page.getLocation();
			if (tocLocation == null) {
				tocLocation = new ContinuationLocation(page, getTocLocation(iPageNumber - 1));
			}

			return tocLocation;
		}
	}


	public PlaybookLocation getPlaybookLocation()
	{
		return ploc;
	}


	public static PrintStyle getStyleForLocation(Location location)
	{
		// Walks up the parents to the first FD location with a non-null style, then falls back to
		// the project default.
		while (location != null) {
			if (location instanceof FDLocation) {
				PrintStyle style = ((FDLocation)location).getStylable().getStyle();
				if (style != null) {
					return style;
				}
			}

			location = location.getParent();
		}

		return PrintStyle.getDefaultStyle(Project.getCurrent());
	}



	// for row height calculations, we want to know what the
	// max allowable row height is. We do this by requantizing
	// the row given how much space is available on the page
	// and given the target maximum row height for whatever content
	// we are putting on the page.
	private int quantizeRowHeight(int targetRowHeight, int maxRowHeight, int topicgap)
	{
		// With no fixed row height, the target is unchanged.
		if (maxRowHeight <= 0) {
			return targetRowHeight;
		}

		int rowQuant = maxRowHeight + topicgap;
		// The row count is rounded up so the result is never below the target, while an exact
		// fit does not move up a slot: a target of exactly 200 stays at one row.
		int rowCount = (targetRowHeight - maxRowHeight + rowQuant - 1) / rowQuant;
		// Example: slot 200, gap 20 and target 300 give rowCount 1 and height 420, spanning two
		// slots. A target of 150 gives rowCount 0 and height 200.
		int newRowHeight = rowCount * rowQuant + maxRowHeight;

		// The result never exceeds the page's content height.
		if (newRowHeight > page.getCb().getHeight()) {
			newRowHeight = page.getCb().getHeight();
		}

		return newRowHeight;
	}
}
