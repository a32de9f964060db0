/*
 * Shows one playbook as an indented tree of rows (the playbook, its chapters, their sections and
 * their plays) and lets the user select, expand, reorder, drop and delete them with the mouse,
 * keyboard and popup menus. setCurrentPlaybook flattens the model into the rows list,
 * getPreferredSize measures each row, and paintComponent stacks the rows, stores each row's y and
 * draws the connector lines, so hit testing by y relies on an earlier paint. Every edit changes
 * the Playbook model, calls setModified and then rebuilds the rows through update or the editor's
 * update. While a chapter or section is dragged, dragLevel hides deeper rows, dragRow tracks the
 * row under the pointer, and selectedRow is the row that menus, keys and drag images act on.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.playbook.NewChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewFastChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewSectionAction;
import com.wellarel.fastdraw.actions.playbook.RenamePlaybookAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PrintStyle;
import com.wellarel.fastdraw.print.Stylable;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.SendTrade;
import com.wellarel.fastdraw.util.PlayComparator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Acts as both drag source and drop target for its own drags; getDragImageSize and paintDragImage
 * hand off to selectedRow.
 */
public class PlaybookComponent extends JComponent implements DragAndDropPaintable {

	// -------------------------------------------------------------
	// private stuff
	// -------------------------------------------------------------

	private abstract class Row {

		/**
		 * The model object shown: a Playbook, PlaybookChapter or FastChapter, PlaybookSection or
		 * Play; select and scrollTo compare it by identity.
		 */
		Object o;
		/**
		 * Cached text: folder rows rebuild it on each getDescription call, while PlayRow only
		 * fills it in getPreferredSize.
		 */
		String description;
		/**
		 * Depth from PLAYBOOK_LEVEL 0 to PLAY_LEVEL 3; the flat rows list shows nesting only
		 * through this value and row order.
		 */
		int level;
		/**
		 * y is written by paintComponent, and height and width by getPreferredSize; getRow, the
		 * selection highlight, the drop marker and click hit tests all read them.
		 */
		int y, height, width;

		Row(Object o, int level) {
			this.o = o;
			this.level = level;
		}

		/**
		 * Left edge of the row's icon or text, 28 pixels per level: level 0 gives 8, level 1 gives
		 * 36, level 3 gives 92.
		 */
		int getIndent() {
			return level * 28 + 8;
		}

		boolean isExpandable() {
			return false;
		}

		boolean isOpened() {
			return false;
		}

		void setOpened(boolean b) {
		}

		abstract String getDescription();

		abstract DragAndDropAction getDragAction(MouseEvent e);

		abstract boolean dropPlay(Play p);

		boolean canDrop() {
			return true;
		}

		/**
		 * Walks back to the nearest earlier row with a smaller level, stopping at index 0, the
		 * playbook row; a play at row 8 under a section at row 5 returns that section.
		 */
		Row getParent() {
			int i = rows.indexOf(this);
			while (i > 0 && (rows.get(i)).level >= level)
				i--;
			return i < 0 ? null : rows.get(i);
		}

		abstract Dimension getPreferredSize(FontMetrics fm);

		abstract void paint(Graphics g, int y, FontMetrics fm);

		abstract Dimension getDragImageSize();

		abstract void paintDragImage(Graphics2D g2d);

		abstract void remove();

		abstract void buildPopupMenu(JPopupMenu menu);
	}

	private abstract class FolderRow extends Row {

		protected FolderRow(Object o, int level) {
			super(o, level);
		}

		/**
		 * Folder rows are exactly one icon tall; the width covers the icon, the margin and the
		 * description.
		 */
		Dimension getPreferredSize(FontMetrics fm) {
			height = ICON_SIZE;
			width = fm.stringWidth(getDescription()) + ICON_SIZE + ICON_MARGIN;
			return new Dimension(width, height);
		}

		abstract Image getIcon();

		/**
		 * The highlight covers only the icon and text, from the indent for the measured width.
		 */
		void paint(Graphics g, int y, FontMetrics fm) {
			if (this == selectedRow) {
				g.setColor(JTitledPanel.lightBlue);
				g.fillRect(getIndent(), y, width, ICON_SIZE);
				g.setColor(getForeground());
			}
			g.drawImage(getIcon(), getIndent(), y, null);
			g.setFont(boldFont);
			g.setColor(getForeground());
			// A baseline of 12 plus half the ascent puts the text near the middle of the 24-pixel
			// icon.
			g.drawString(getDescription(), getIndent() + ICON_SIZE + ICON_MARGIN, y + 12
					+ fm.getMaxAscent() / 2);
		}

		Dimension getDragImageSize() {
			FontMetrics fm = getFontMetrics(boldFont);
			Dimension d = new Dimension();
			d.height = ICON_SIZE;
			d.width = Math.max(d.width, fm.stringWidth(getDescription()) + ICON_SIZE + ICON_MARGIN);
			return d;
		}

		void paintDragImage(Graphics2D g2d) {
			FontMetrics fm = getFontMetrics(boldFont);
			g2d.drawImage(getIcon(), 0, 0, null);
			g2d.setFont(boldFont);
			g2d.drawString(getDescription(), ICON_SIZE + 4, 12 + fm.getMaxAscent() / 2);
		}

		abstract boolean dropFolder(Object o);

		/**
		 * Records the dragged level and rebuilds, so setCurrentPlaybook leaves out deeper rows:
		 * dragging a chapter shows only the playbook and chapter rows, and dragging a section
		 * hides every play.
		 */
		DragAndDropAction getDragAction(MouseEvent e) {
			dragLevel = level;
			update();
			return new DragAndDropAction(PlaybookComponent.this, PlaybookComponent.this,
					DnDConstants.ACTION_COPY, e) {

				protected void componentDropped(JComponent c, int action, int id, int x, int y) {
					setDragY(y);
					// dragRow is the target under the pointer; the dragged folder o goes to the
					// target's dropFolder, and a drop onto its own row does nothing.
					if (dragRow != null && dragRow.o != o && dragRow instanceof FolderRow) {
						((FolderRow) dragRow).dropFolder(o);
					}
					dragAndDropAction.dispose();
					dragAndDropAction = null;
					// Back to MAX_LEVEL so the following editor update shows the full tree again.
					dragLevel = 4;
					FastDrawGUI.currentPlaybookEditor().update();
				}

				protected void componentDragged(JComponent c, int action, int id, int x, int y) {
					setDragY(y);
				}

				// Leaving the component only clears the drop marker; the drag action stays alive
				// in case the pointer comes back.
				protected void componentDraggedOffTarget() {
					cancelDrag();
				}

				// Same teardown as a drop, with no model change.
				protected void dragAbandoned() {
					cancelDrag();
					dragAndDropAction.dispose();
					dragAndDropAction = null;
					dragLevel = 4;
					FastDrawGUI.currentPlaybookEditor().update();
				}

			};
		}

		/**
		 * Adds a submenu under the row-specific items; each named style is applied to this row's
		 * model object, which is then marked modified.
		 */
		void buildPopupMenu(JPopupMenu menu) {
			menu.addSeparator();
			JMenu printSettingsMenu = new JMenu("Print Settings");
			for (final PrintStyle style : PrintStyle.getNamedStyles()) {
				printSettingsMenu.add(new AbstractAction(style.toString()) {
					public void actionPerformed(ActionEvent e) {
						((Stylable) o).setStyle(style);
						playbook.setModified();
						update();
					}
				});
			}
			menu.add(printSettingsMenu);
		}

		/**
		 * Adds the style name only when a non-null, non-empty style is set.
		 */
		protected void addStyleToDescription(Stylable s) {
			if (s.getStyle() != null && !s.getStyle().isEmpty()) {
				description = description + " (Print Settings: " + s.getStyle().toString() + ")";
			}
		}

	}

	private class PlaybookRow extends FolderRow {

		private PlaybookRow(Playbook book) {
			super(book, PLAYBOOK_LEVEL);
		}

		/**
		 * A play dropped on the playbook row goes to the top of the first section of the first
		 * chapter, creating that chapter and section if needed; if the first chapter is a
		 * FastChapter the drop is refused.
		 */
		boolean dropPlay(Play p) {
			Playbook book = (Playbook) o;
			if (book.isEmpty())
				book.add(new PlaybookChapter("Chapter", playbook));
			PlaybookChapter ch = book.get(0);
			if (ch instanceof FastChapter)
				return false;
			if (ch.isEmpty())
				ch.add(new PlaybookSection(ch));
			ch.get(0).add(0, p);
			return true;
		}

		boolean dropFolder(Object o) {
			if (o instanceof PlaybookChapter) {
				// Removing before inserting at 0 moves an existing chapter to the front without
				// listing it twice.
				playbook.remove(o);
				playbook.add(0, (PlaybookChapter) o);
			} else if (o instanceof PlaybookSection) {
				// As in ChapterRow.dropFolder, a section is never moved into a FastChapter.
				if (playbook.get(0) instanceof FastChapter)
					return false;
				// Remove section from old chapter and add it to the top of chapter 1
				PlaybookSection section = (PlaybookSection) o;
				// The section leaves its old chapter first, so it exists in only one place after
				// the move.
				section.getParent().remove(section);
				playbook.get(0).add(0, section);
			} else {
				return false;
			}
			playbook.setModified();
			return true;
		}

		String getDescription() {
			description = ((Playbook) o).getTitle() + " ("
					+ GraphicsUtil.plural(((Playbook) o).size(), "chapter") + ")";
			addStyleToDescription((Stylable) o);
			return description;
		}

		/**
		 * Returning null means drag installs no drag action, so the top row cannot be dragged.
		 */
		DragAndDropAction getDragAction(MouseEvent e) {
			return null;
		}

		Image getIcon() {
			return bookImage;
		}

		Dimension getDragImageSize() {
			return null;
		}

		void paintDragImage(Graphics2D g2d) {
		}

		void remove() {
		}

		void buildPopupMenu(JPopupMenu menu) {
			menu.add(new AbstractAction("Rename Playbook...") {
				public void actionPerformed(ActionEvent e) {
					new RenamePlaybookAction().exec();
				}
			});
			menu.add(new AbstractAction("FastTrade Playbook...") {
				public void actionPerformed(ActionEvent e) {
					// Trades the whole playbook held by the component, not just one chapter.
					new SendTrade(FastDrawGUI.getUI().getFrame(), new Message(playbook));
				}
			});
			JMenu sortMenu = new JMenu("Sort Plays In All Chapters By");
			for (final PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
				sortMenu.add(new AbstractAction(option.getLabel()) {
					public void actionPerformed(ActionEvent e) {
						// Sorts every section's play list in place, chapter by chapter, leaving
						// FastChapters unsorted.
						for (PlaybookChapter c : playbook.getChapters()) {
							if (!(c instanceof FastChapter)) {
								for (PlaybookSection s : c.getSections()) {
									Collections.sort(s.getPlays(), PlayComparator.getComparator(option.getSort()));
								}
							}
						}
						playbook.setModified();
						FastDrawGUI.currentPlaybookEditor().update();
					}
				});
			}
			menu.add(sortMenu);
			super.buildPopupMenu(menu);
		}

		/**
		 * Always open, but isExpandable stays false, so no toggle box is drawn for it.
		 */
		boolean isOpened() {
			return true;
		}

	}

	private class ChapterRow extends FolderRow {

		private ChapterRow(PlaybookChapter chapter) {
			super(chapter, CHAPTER_LEVEL);
		}

		void buildPopupMenu(JPopupMenu menu) {
			// FastChapters get edit, delete and convert actions instead of rename and sort.
			if (isFastChapter()) {
				menu.add(new AbstractAction("Edit FastChapter...") {
					public void actionPerformed(ActionEvent e) {
						new FastChapterDialog(GraphicsUtil.getComponentAncestor(JFrame.class,
								FastDrawGUI.currentPlaybookEditor()), FastDrawGUI
								.currentPlaybookEditor().getCurrentPlaybook(), (FastChapter) o);
					}
				});
				menu.add(new AbstractAction("Delete FastChapter") {
					public void actionPerformed(ActionEvent e) {
						remove();
					}
				});
				menu.add(new AbstractAction("Convert to Real Chapter...") {
					public void actionPerformed(ActionEvent e) {
						if (JOptionPane
								.showConfirmDialog(
										GraphicsUtil.getComponentAncestor(JFrame.class, PlaybookComponent.this),
										"<html>The selected action cannot be undone. <br><br>Are you sure you want to proceed?",
										"Convert to Real Chapter", JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
							FastChapter fc = (FastChapter) o;
							// Conversion copies the title, the parent and the style, then moves
							// the plays of the FastChapter's first section into a single new
							// section.
							PlaybookChapter ch = new PlaybookChapter(fc.getTitle(), fc.getParent());
							ch.setStyle(fc.getStyle());
							PlaybookSection sec = new PlaybookSection(ch);
							ch.add(sec);
							for (Play p : fc.getSections().get(0)) {
								sec.add(p);
							}
							// set at the old index keeps the chapter's place in the playbook;
							// select comes after update because update builds new Row objects.
							playbook.getChapters().set(playbook.indexOf(fc), ch);
							playbook.setModified();
							FastDrawGUI.currentPlaybookEditor().update();
							select(ch);
						}
					}
				});
			} else {
				menu.add(new AbstractAction("Rename Chapter...") {
					public void actionPerformed(ActionEvent e) {
						PlaybookChapter c = (PlaybookChapter) o;
						Object result = JOptionPane.showInputDialog(FastDrawGUI.getUI()
								.getFrame(), "Rename chapter:", "FastDraw",
								JOptionPane.PLAIN_MESSAGE, null, null, c.getTitle());
						// A cancelled dialog yields null; blank or whitespace-only names are
						// ignored, and stored names are trimmed.
						if (result != null && ((String) result).trim().length() > 0) {
							c.setTitle(((String) result).trim());
							playbook.setModified();
							FastDrawGUI.currentPlaybookEditor().update();
							select(c);
						}
					}
				});
				menu.add(new AbstractAction("Delete Chapter") {
					public void actionPerformed(ActionEvent e) {
						remove();
					}
				});
				JMenu sortMenu = new JMenu("Sort Plays In Chapter By");
				for (final PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
					sortMenu.add(new AbstractAction(option.getLabel()) {
						public void actionPerformed(ActionEvent e) {
							PlaybookChapter ch = (PlaybookChapter) o;
							for (PlaybookSection s : ch.getSections()) {
								// Each section of this chapter is sorted separately; plays never
								// move between sections.
								Collections.sort(s.getPlays(), PlayComparator.getComparator(option.getSort()));
							}
							playbook.setModified();
							FastDrawGUI.currentPlaybookEditor().update();
							select(ch);
						}
					});
				}
				menu.add(sortMenu);
			}
			super.buildPopupMenu(menu);
		}

		String getDescription() {
			if (o instanceof FastChapter) {
				// A FastChapter is described by its toString, with no section count.
				description = o.toString();
			} else {
				description = ((PlaybookChapter) o).getTitle() + " ("
						+ GraphicsUtil.plural(((PlaybookChapter) o).size(), "section") + ")";
			}
			addStyleToDescription((Stylable) o);
			return description;
		}

		/**
		 * Refused for a FastChapter. An open chapter takes the play at the top of its first
		 * section, a closed one at the end of its last section; an empty chapter first gets a new
		 * section.
		 */
		boolean dropPlay(Play p) {
			if (isFastChapter())
				return false;
			PlaybookChapter ch = (PlaybookChapter) o;
			if (ch.isEmpty())
				ch.add(new PlaybookSection(ch));
			if (ch.isOpened()) {
				ch.get(0).add(0, p);
			} else {
				ch.get(ch.size() - 1).add(p);
			}
			return true;
		}

		/**
		 * While a play is dragged, dragLevel is MAX_LEVEL, so a FastChapter refuses it; only
		 * chapter drags (dragLevel 1) may target it.
		 */
		boolean canDrop() {
			if (isFastChapter()) {
				return dragLevel <= PLAYBOOK_LEVEL + 1;
			}
			return true;
		}

		boolean dropFolder(final Object o) {
			if (o instanceof PlaybookChapter) {
				playbook.remove(o);
				// The index is looked up after the removal, so the moved chapter lands right below
				// this one whether it came from above or below.
				playbook.add(playbook.indexOf(this.o) + 1, (PlaybookChapter) o);
			} else if (o instanceof PlaybookSection) {
				if (isFastChapter())
					return false;
				// Move the section into this chapter - need to remove it first
				PlaybookSection section = (PlaybookSection) o;
				// The section is moved to the top of this chapter, even when it already belonged
				// to it.
				section.getParent().remove(section);
				((PlaybookChapter) this.o).add(0, section);
			} else {
				return false;
			}
			playbook.setModified();
			return true;
		}

		boolean isOpened() {
			return ((PlaybookChapter) o).isOpened();
		}

		void setOpened(boolean b) {
			((PlaybookChapter) o).setOpened(b);
		}

		boolean isExpandable() {
			return !(o instanceof FastChapter);
		}

		Image getIcon() {
			if (o instanceof FastChapter) {
				// A FastChapter under the pointer that cannot take the current drag shows the
				// crossed-out icon.
				return (PlaybookComponent.this.dragRow == this && !canDrop()) ? fastChapterXImage
						: fastChapterImage;
			} else {
				return isOpened() ? chapterOpenedImage : chapterClosedImage;
			}
		}

		void remove() {
			PlaybookChapter ch = (PlaybookChapter) o;
			String msg = isFastChapter() ? "<html>Are you sure you want to remove Chapter "
					+ ch.toString() : "<html>Are you sure you want to remove chapter <i>"
					+ ((PlaybookChapter) o).getTitle() + "</i> and its plays from this playbook?";
			int option = JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(), msg,
					"FastDraw", JOptionPane.YES_NO_OPTION);
			// 0 is JOptionPane.YES_OPTION; any other answer or a closed dialog leaves the chapter
			// in place.
			if (option == 0) {
				playbook.remove(ch);
				playbook.setModified();
				update();
			}
		}

		boolean isFastChapter() {
			return o instanceof FastChapter;
		}
	}

	private class SectionRow extends FolderRow {

		private SectionRow(PlaybookSection section) {
			super(section, SECTION_LEVEL);
		}

		void buildPopupMenu(JPopupMenu menu) {
			menu.add(new AbstractAction("Delete Section") {
				public void actionPerformed(ActionEvent e) {
					remove();
				}
			});
			JMenu sortMenu = new JMenu("Sort Plays In Section By");
			for (final PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
				sortMenu.add(new AbstractAction(option.getLabel()) {
					public void actionPerformed(ActionEvent e) {
						PlaybookSection s = (PlaybookSection) o;
						Collections.sort(s.getPlays(), PlayComparator.getComparator(option.getSort()));
						playbook.setModified();
						FastDrawGUI.currentPlaybookEditor().update();
						select(s);
					}
				});
			}
			menu.add(sortMenu);
			super.buildPopupMenu(menu);
		}

		String getDescription() {
			PlaybookSection s = (PlaybookSection) o;
			int n = s.size();
			description = "Section " + s.toString() + " (" + GraphicsUtil.plural(n, "play") + ")";
			addStyleToDescription((Stylable) o);
			return description;
		}

		/**
		 * An open section takes the dropped play at the top, a closed one at the end.
		 */
		boolean dropPlay(Play p) {
			PlaybookSection ch = (PlaybookSection) o;
			if (ch.isOpened()) {
				ch.add(0, p);
			} else {
				ch.add(p);
			}
			return true;
		}

		boolean dropFolder(Object o) {
			if (o instanceof PlaybookSection) {
				PlaybookSection section = (PlaybookSection) o;
				PlaybookSection thisSection = (PlaybookSection) this.o;
				// Remove from old chapter and add it below this section
				section.getParent().remove(section);
				// The parent is looked up after the removal, so the index is correct even when
				// both sections share a chapter.
				PlaybookChapter chapter = thisSection.getParent();
				chapter.add(chapter.indexOf(thisSection) + 1, section);
				playbook.setModified();
				return true;
			} else {
				return false;
			}
		}

		Image getIcon() {
			return isOpened() ? chapterOpenedImage : chapterClosedImage;
		}

		void remove() {
			PlaybookSection sec = (PlaybookSection) o;
			String msg = "<html>Are you sure you want to remove section <i>" + sec.toString()
					+ "</i> and its plays from this playbook?";
			int option = JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(), msg,
					"FastDraw", JOptionPane.YES_NO_OPTION);
			if (option == 0) {
				sec.getParent().remove(sec);
				playbook.setModified();
				update();
			}
		}

		boolean isExpandable() {
			return true;
		}

		boolean isOpened() {
			return ((PlaybookSection) o).isOpened();
		}

		void setOpened(boolean b) {
			((PlaybookSection) o).setOpened(b);
		}
	}

	private class PlayRow extends Row {

		/**
		 * Vertical shift that centres a thumbnail shorter than one text line; set in
		 * getPreferredSize.
		 */
		int iconOffset = 0;

		private PlayRow(Play play) {
			super(play, PLAY_LEVEL);
		}

		void buildPopupMenu(JPopupMenu menu) {
			menu.add(new AbstractAction("Rename Play...") {
				public void actionPerformed(ActionEvent e) {
					Play p = getPlay();
					Object result = (String) JOptionPane.showInputDialog(FastDrawGUI.getUI()
							.getFrame(), "Rename play:", "FastDraw", JOptionPane.PLAIN_MESSAGE,
							null, null, p.getName());
					if (result != null && ((String) result).trim().length() > 0) {
						p.setName(((String) result).trim());
						FastDrawGUI.currentPlayLibrary().updateView();
						FastDrawGUI.currentPlaybookEditor().update();
						select(p);
					}
				}
			});
			menu.add(new AbstractAction("Delete Play") {
				public void actionPerformed(ActionEvent e) {
					remove();
				}
			});
		}

		String getDescription() {
			return description;
		}

		/**
		 * A play drag leaves dragLevel unchanged, so every play row stays visible as a target.
		 */
		DragAndDropAction getDragAction(MouseEvent e) {
			return new DragAndDropAction(PlaybookComponent.this, PlaybookComponent.this,
					DnDConstants.ACTION_COPY, e) {
				protected void componentDropped(JComponent c, int action, int id, int x, int y) {
					// The play is inserted at its new place before its old entry is removed, so a
					// refused drop changes nothing.
					if (PlaybookComponent.this.dropPlay((Play) o, y)) {
						// remove the play from its old position
						if (dragRow != null) {
							// Scans back from this play's row to its section row; the offset idx -
							// p counts rows after the section row.
							int idx = rows.indexOf(PlayRow.this);
							int p = idx;
							while (!(rows.get(p).o instanceof PlaybookSection)) {
								p--;
							}
							PlaybookSection section = (PlaybookSection) rows.get(p).o;
							// The first play sits at index 0, so the old entry is normally at idx
							// - p - 1. If the new copy went in earlier in the same section, the
							// old one has moved down to idx - p.
							if (idx - p < section.size() && section.get(idx - p) == o) {
								section.remove(idx - p);
							} else if (section.get(idx - p - 1) == o) {
								section.remove(idx - p - 1);
							}
						}
						dragAndDropAction.dispose();
						dragAndDropAction = null;
						FastDrawGUI.currentPlaybookEditor().update();
						// Selects and scrolls to the moved play once the rebuilt rows are laid
						// out.
						scrollTo(o);
					} else {
						dragAbandoned();
					}
				}

				protected void componentDragged(JComponent c, int action, int id, int x, int y) {
					setDragY(y);
				}

				protected void componentDraggedOffTarget() {
					cancelDrag();
				}

				protected void dragAbandoned() {
					cancelDrag();
					dragAndDropAction.dispose();
					dragAndDropAction = null;
				}
			};
		}

		boolean dropPlay(Play p) {
			// inserts play after this row in its section
			int idx = rows.indexOf(this);
			int r = idx;
			// Example: section row at 5 and this play at row 8 (index 2) give insertion index 3,
			// right after this play.
			while (!(rows.get(r) instanceof SectionRow)) {
				r--;
			}
			PlaybookSection section = (PlaybookSection) rows.get(r).o;
			section.add(idx - r, p);
			return true;
		}

		Dimension getPreferredSize(FontMetrics fm) {
			Play p = getPlay();
			// Chooses the layout from the editor's current setting; paint then reads the copy
			// cached at the start of paintComponent.
			if (showThumbnail()) {
				Icon thumb = p.getThumbnailStrip();
				height = thumb.getIconHeight() + 3;
				// A strip shorter than three text lines gets name, team and series on one line; a
				// taller one gets them on three lines.
				if (height - 1 < 3 * fm.getHeight()) { // use one line for description
					description = p.getTeam() + ",  " + p.getSeries();
					width = fm.stringWidth(p.getName()) + fm.stringWidth(description)
							+ thumb.getIconWidth() + 12;
					if (height < fm.getHeight() + 2) {
						// Example: font height 15 and a strip 10 high give height 13, below 17, so
						// iconOffset is 2 and the row grows to 17.
						iconOffset = (fm.getHeight() + 2 - height) / 2;
						height = fm.getHeight() + 2;
					}
				} else {
					description = p.getName();
					width = fm.stringWidth(p.getName()) + thumb.getIconWidth() + 8;
					width = Math.max(width, fm.stringWidth(p.getTeam().toString())
							+ thumb.getIconWidth() + 8);
					width = Math.max(width, fm.stringWidth(p.getSeries().toString())
							+ thumb.getIconWidth() + 8);
				}
			} else {
				// Without thumbnails each play is a fixed 16-pixel line with name, frame count,
				// team, series and notes.
				height = LIST_CELL_HEIGHT;
				description = "(" + p.getUsedFrameCount() + " Frames)  " + p.getTeam() + ",  "
						+ p.getSeries() + ",  " + p.getNotes();
				width = fm.stringWidth(p.getName()) + fm.charWidth(' ')
						+ fm.stringWidth(description) + fm.stringWidth(p.getNotes());
			}
			return new Dimension(width, height);
		}

		private Play getPlay() {
			return (Play) o;
		}

		void paint(Graphics g, int y, FontMetrics fm) {
			final Color fg = getForeground();
			Play play = getPlay();
			Icon thumb = play.getThumbnailStrip();
			// Rows wholly above the clip area are skipped; everything else is drawn.
			if (y < g.getClipBounds().y - height) {
				return;
			}
			if (this == selectedRow) {
				g.setColor(JTitledPanel.lightBlue);
				g.fillRect(getIndent() - 2, y, width + 4, height + 1);
				g.setColor(fg);
			}
			if (showThumbnail) {
				thumb.paintIcon(PlaybookComponent.this, g, getIndent(), y + iconOffset);
				g.setColor(fg);
				g.setFont(boldFont);
				g.drawString(play.getName(), getIndent() + thumb.getIconWidth() + ICON_MARGIN, y
						+ fm.getMaxAscent());
				g.setFont(plainFont);
				// Picks the one-line or three-line layout that getPreferredSize chose from the
				// same height.
				if (height < 3 * fm.getHeight()) {
					g.drawString(description, g.getFontMetrics().stringWidth(play.getName())
							+ getIndent() + 2 * ICON_MARGIN + thumb.getIconWidth(),
							y + fm.getMaxAscent());
				} else {
					g.drawString(play.getTeam().toString(),
							getIndent() + thumb.getIconWidth() + ICON_MARGIN,
							y + fm.getMaxAscent() + fm.getHeight());
					g.drawString(play.getSeries().toString(),
							getIndent() + thumb.getIconWidth() + ICON_MARGIN,
							y + fm.getMaxAscent() + 2 * fm.getHeight());
				}
			} else {
				g.setFont(boldFont);
				int xx = getIndent();
				// A baseline of 8 plus half the ascent roughly centres text in the 16-pixel list
				// row.
				int yy = y + 8 + fm.getAscent() / 2;
				g.drawString(play.getName(), xx, yy);
				xx += g.getFontMetrics().stringWidth(play.getName()) + ICON_MARGIN;
				g.setFont(plainFont);
				g.drawString(description, xx, yy);
			}
		}

		Dimension getDragImageSize() {
			FontMetrics fm = getFontMetrics(boldFont);
			Dimension d = new Dimension();
			Play play = getPlay();
			Icon thumb = play.getThumbnailStrip();
			// The drag image always uses the three-line layout, at least three bold lines tall.
			d.height = Math.max(thumb.getIconHeight() + 3, fm.getHeight() * 3);
			d.width = Math.max(d.width, fm.stringWidth(play.getName()) + thumb.getIconWidth()
					+ ICON_MARGIN);
			d.width = Math.max(d.width, fm.stringWidth(play.getTeam().toString())
					+ thumb.getIconWidth() + ICON_MARGIN);
			d.width = Math.max(d.width, fm.stringWidth(play.getSeries().toString())
					+ thumb.getIconWidth() + ICON_MARGIN);
			return d;
		}

		void paintDragImage(Graphics2D g2d) {
			Color c = g2d.getColor();
			FontMetrics fm = getFontMetrics(boldFont);
			Play play = getPlay();
			Icon thumb = play.getThumbnailStrip();
			thumb.paintIcon(PlaybookComponent.this, g2d, 0, 0);
			g2d.setColor(c);
			g2d.setFont(boldFont);
			g2d.drawString(play.getName(), ICON_MARGIN + thumb.getIconWidth(), fm.getMaxAscent());
			g2d.setFont(plainFont);
			g2d.drawString(play.getTeam().toString(), ICON_MARGIN + thumb.getIconWidth(),
					fm.getMaxAscent() + fm.getHeight());
			g2d.drawString(play.getSeries().toString(), ICON_MARGIN + thumb.getIconWidth(),
					fm.getMaxAscent() + 2 * fm.getHeight());
		}

		void remove() {
			Play p = getPlay();
			int option = JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
					"<html>Are you sure you want to remove play <i>" + p.getName()
							+ "</i> from this playbook?", "FastDraw", JOptionPane.YES_NO_OPTION);
			if (option == 0) {
				int idx = rows.indexOf(this);
				// Scans back to the section row; the play's index in its section is its distance
				// from that row minus one, so row 8 under a section at row 5 is index 2.
				int r = idx;
				try {
					while (!(rows.get(r).o instanceof PlaybookSection)) {
						r--;
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					return;
				}
				PlaybookSection section = (PlaybookSection) rows.get(r).o;
				try {
					section.remove(idx - r - 1);
				} catch (Exception e) {
					// ignore
				}
				playbook.setModified();
				update();
			}
		}
	}

	// -------------------------------------------------------------
	// private static stuff
	// -------------------------------------------------------------

	private static Image bookImage = Resources.createImage("images/book_24.png");
	/**
	 * Loaded once for the class and shared by all rows.
	 */
	private static Image chapterOpenedImage = Resources.createImage("images/folder_24.png");
	private static Image chapterClosedImage = Resources.createImage("images/folder_closed_24.png");
	private static Image fastChapterImage = Resources.createImage("images/fastChapter_24.png");
	private static Image fastChapterXImage = Resources.createImage("images/fastChapterX_24.png");

	/**
	 * Row depths; getIndent, the connector lines and the width sums in getPreferredSize all scale
	 * with them.
	 */
	private static final int PLAYBOOK_LEVEL = 0;
	private static final int CHAPTER_LEVEL = 1;
	private static final int SECTION_LEVEL = 2;
	private static final int PLAY_LEVEL = 3;
	/**
	 * Value of dragLevel when no folder is being dragged, deep enough to show every row.
	 */
	private static final int MAX_LEVEL = 4;

	// -------------------------------------------------------------
	// private fields
	// -------------------------------------------------------------

	private Playbook playbook;
	/**
	 * Copy of the editor's thumbnail setting taken at the start of each paint.
	 */
	private boolean showThumbnail;
	/**
	 * The flattened tree in display order, rebuilt from scratch by setCurrentPlaybook.
	 */
	private ArrayList<Row> rows = new ArrayList<Row>();
	/**
	 * Drop target under the pointer during a drag, or null; drives the red marker and the
	 * crossed-out FastChapter icon.
	 */
	private Row dragRow = null;
	/**
	 * Not cleared by a rebuild, so callers re-point it with select after an update.
	 */
	private Row selectedRow = null;
	/**
	 * Non-null only while a drag runs; blocks popup menus and new drags.
	 */
	private DragAndDropAction dragAndDropAction = null;
	/**
	 * Depth of the folder being dragged; rows deeper than it are left out when rows are rebuilt.
	 */
	private int dragLevel = MAX_LEVEL;
	/**
	 * Created on the first getPreferredSize call; paint and drag-image code use boldFont.
	 */
	private Font plainFont, boldFont;

	// -------------------------------------------------------------
	// constants
	// -------------------------------------------------------------

	private static final int ICON_SIZE = 24; // size of folder icons
	private static final int LIST_CELL_HEIGHT = 16;
	private static final int ICON_MARGIN = 4;
	private static final int LINE1 = 20;

	// -------------------------------------------------------------
	// public/protected methods
	// -------------------------------------------------------------

	public PlaybookComponent() {
		// In read-only mode no mouse or key listeners are added, so the tree can only be viewed.
		if (!License.getInstance().isReadonly()) {
			addMouseListener(mouseMultiAdapter);
			addMouseMotionListener(mouseMultiAdapter);
			addKeyListener(keyAdapter);
			setAutoscrolls(true);
		}
	}

	public void setCurrentPlaybook(Playbook playbook) {
		// Scrolls to the top only when a different playbook is shown, so a rebuild of the same one
		// keeps its position.
		if (this.playbook != playbook)
			scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		this.playbook = playbook;
		rows.clear();
		if (playbook != null) {
			rows.add(new PlaybookRow(playbook));
			for (PlaybookChapter ch : playbook.getChapters()) {
				rows.add(new ChapterRow(ch));
				// FastChapters never list sections; closed folders and dragLevel also cut off
				// deeper rows.
				if (ch.isOpened() && dragLevel > CHAPTER_LEVEL && !(ch instanceof FastChapter)) {
					for (PlaybookSection section : ch.getSections()) {
						rows.add(new SectionRow(section));
						if (section.isOpened() && dragLevel > SECTION_LEVEL) {
							for (Play p : section.getPlays()) {
								rows.add(new PlayRow(p));
							}
						}
					}
				}
			}
		}
		// Old target rows are discarded, so the target is cleared too.
		dragRow = null;
		revalidate();
		// Keeps the playbook library's selection in step with the shown playbook.
		FastDrawGUI.currentPlaybookLibrary().select(playbook);
	}

	public Playbook getCurrentPlaybook() {
		return playbook;
	}

	public PlaybookChapter getCurrentChapter() {
		Row r = selectedRow;
		// Climbs until a chapter-level row is reached; null for no selection or for the playbook
		// row.
		while (r != null && r.level > CHAPTER_LEVEL)
			r = r.getParent();
		if (r == null || !(r instanceof ChapterRow))
			return null;
		return (PlaybookChapter) r.o;
	}

	public void update() {
		// Every rebuild goes through setCurrentPlaybook with the same playbook.
		setCurrentPlaybook(playbook);
		repaint();
	}

	/**
	 * Matches y against the y and height stored by the last paint.
	 */
	private Row getRow(int y) {
		for (Row r : rows) {
			if (y >= r.y && y < r.y + r.height)
				return r;
		}
		// A y below every row maps to the last row, so a drop beneath the tree goes to its end.
		return rows.size() > 0 ? rows.get(rows.size() - 1) : null;
	}

	public void cancelDrag() {
		dragRow = null;
		repaint();
	}

	public void setDragY(int y) {
		// A negative y clears the target but still scrolls and repaints.
		if (y < 0) {
			dragRow = null;
		} else {
			dragRow = getRow(y);
		}
		// Keeps the point under a drag scrolled into view.
		scrollRectToVisible(new Rectangle(0, y, 1, 1));
		repaint();
	}

	/**
	 * Resolves the row at y and asks it to take the play; on refusal the drop marker is cleared.
	 */
	public boolean dropPlay(Play p, int y) {
		setDragY(y);
		boolean b = dropPlay(p, dragRow);
		repaint();
		if (!b) {
			dragRow = null;
		}
		return b;
	}

	private boolean dropPlay(Play p, Row row) {
		if (row == null || p == null)
			return false;
		boolean b = row.dropPlay(p);
		// Only a successful drop marks the playbook modified.
		if (b)
			playbook.setModified();
		return b;
	}

	@Override
	public Dimension getPreferredSize() {
		// Fonts come from the component font on the first measure.
		if (plainFont == null) {
			plainFont = getFont();
			boldFont = plainFont.deriveFont(Font.BOLD);
		}
		FontMetrics fm = getFontMetrics(boldFont);
		Dimension d = new Dimension(4, 4);
		for (Row r : rows) {
			r.width = 0;
			Dimension d1 = r.getPreferredSize(fm);
			d.height += d1.height;
			// Adds the level's indent to the row width: a level-2 row gets 2 * 24 + 3 * 4 = 60
			// pixels.
			d.width = Math.max(d.width, d1.width + r.level * ICON_SIZE + (r.level + 1) * ICON_MARGIN);
		}
		d.height += 4;
		d.width += 4;
		return d;
	}

	private static boolean showThumbnail() {
		return FastDrawGUI.currentPlaybookEditor().isShowThumbnail();
	}

	@Override
	protected void paintComponent(Graphics g) {
		showThumbnail = showThumbnail();
		Rendering.push(g, Rendering.normalRenderingHints);
		final Color fg = getForeground();
		int y = 4;
		FontMetrics fm = getFontMetrics(boldFont);
		// ys[i] holds the y where the vertical connector for level i starts.
		int ys[] = new int[4];
		int prevLevel = -1;
		for (Row r : rows) {
			r.y = y;
			// Connector x: level 1 gives 20, level 2 gives 48, level 3 gives 76; its 12-pixel stub
			// ends short of the row's indent.
			int x = 20 + (r.level - 1) * (ICON_SIZE + ICON_MARGIN);
			int yy = y + r.height / 2;
			// On a deeper row, each newly entered level starts its vertical connector at this
			// row's top.
			for (int i = prevLevel + 1; i <= r.level; i++)
				ys[i] = y;
			g.setColor(fg);
			g.drawLine(x, yy, x + 12, yy);
			g.drawLine(x, ys[r.level], x, yy);
			prevLevel = r.level;
			ys[prevLevel] = yy;
			if (r.isExpandable()) {
				g.setColor(Color.white);
				g.fillRect(x - 4, yy - 4, 8, 8);
				g.setColor(fg);
				g.drawRect(x - 4, yy - 4, 8, 8);
				g.drawLine(x - 2, yy, x + 2, yy);
				if (!r.isOpened())
					g.drawLine(x, yy - 2, x, yy + 2);
				// The next vertical line at this level starts below the 8-pixel toggle box, not
				// through it.
				ys[prevLevel] += 4;
			}
			r.paint(g, y, fm);
			y += r.height;
		}
		if (dragRow != null) {
			g.setColor(Color.red);
			// The red bar under the target row appears only when that row can take the current
			// drag.
			if (dragRow.canDrop())
				g.fillRect(dragRow.level * (ICON_SIZE + ICON_MARGIN) + ICON_MARGIN,
						dragRow.y + dragRow.height - 3, dragRow.width, 3);
		}
		Rendering.pop(g);
	}

	public Dimension getDragImageSize() {
		return selectedRow.getDragImageSize();
	}

	public void paintDragImage(Graphics2D g2d) {
		selectedRow.paintDragImage(g2d);
	}

	public void drag(Row row, MouseEvent e) {
		// Null for the playbook row, in which case no drag starts.
		dragAndDropAction = row.getDragAction(e);
		if (dragAndDropAction != null)
			dragAndDropAction.setNotifyDropTargetDuringDrag(true);
	}

	public void select(Object o) {
		// Picks the first row showing o by identity; if none matches, the selection stays as it
		// was.
		for (Row r : rows) {
			if (r.o == o) {
				selectedRow = r;
				return;
			}
		}
	}

	public void removeSelection() {
		if (selectedRow == null)
			return;
		selectedRow.remove();
	}

	// -------------------------------------------------------------
	// private stuff
	// -------------------------------------------------------------

	KeyAdapter keyAdapter = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyChar()) {
			// Delete (0x7f) and backspace (0x08) both remove the selected row after its
			// confirmation dialog.
			case 0x7f:
			case 0x08:
				removeSelection();
				break;
			}
		}
	};

	MouseMultiAdapter mouseMultiAdapter = new MouseMultiAdapter() {
		// Button held since the last accepted press, or -1 when none; extra presses are ignored
		// until it is released.
		private int lastButtonPressed = -1;

		public void mouseDragged(MouseEvent e) {
			if (playbook == null)
				return;
			// A drag starts only with the first button held and pressed on a row's icon or text.
			if (dragAndDropAction == null && selectedRow != null && lastButtonPressed == 1) {
				drag(selectedRow, e);
			}
		}

		public void mousePressed(MouseEvent e) {
			if (lastButtonPressed != -1)
				return;
			lastButtonPressed = e.getButton();
			if (playbook == null)
				return;
			// Popup triggers are tested on both press and release because platforms raise them at
			// different times.
			if (e.isPopupTrigger()) {
				selectedRow = getRow(e.getY());
				showPopup(e.getX(), e.getY());
				return;
			}
			requestFocus();
			selectedRow = getRow(e.getY());
			// A click left of the indent, on the toggle box side, opens or closes the row.
			if (selectedRow.isExpandable() && e.getX() < selectedRow.getIndent()) {
				selectedRow.setOpened(!selectedRow.isOpened());
				FastDrawGUI.currentPlaybookEditor().update();
			}
			// A press outside the row's icon and text clears the button state, so dragging from
			// there starts nothing.
			if (e.getX() < selectedRow.getIndent() || e.getX() > selectedRow.getIndent() + selectedRow.width)
				lastButtonPressed = -1;
			repaint();
		}

		public void mouseReleased(MouseEvent e) {
			if (playbook == null)
				return;
			if (lastButtonPressed == e.getButton() && e.isPopupTrigger()) {
				showPopup(e.getX(), e.getY());
			}
			if (lastButtonPressed == e.getButton())
				lastButtonPressed = -1;
		}
	};

	private void showPopup(int x, int y) {
		// No menu while a drag is running.
		if (dragAndDropAction != null)
			return;
		JPopupMenu menu = new JPopupMenu();
		// Create new chapter
		menu.add(new AbstractAction("New Chapter...") {
			public void actionPerformed(ActionEvent e) {
				new NewChapterAction().exec();
			}
		});
		menu.add(new AbstractAction("New FastChapter...") {
			public void actionPerformed(ActionEvent e) {
				new NewFastChapterAction().exec();
			}
		});
		// Create new section
		menu.add(new AbstractAction("New Section...") {
			public void actionPerformed(ActionEvent e) {
				new NewSectionAction().exec();
			}
		});
		// If row has been selected, generate popup menu specific to selected item
		if (selectedRow != null)
			selectedRow.buildPopupMenu(menu);
		// Generic items
		menu.addSeparator();
		// Expand all chapters and sections
		menu.add(new AbstractAction("Expand All") {
			public void actionPerformed(ActionEvent e) {
				// Open state is stored on the model, so expanding marks the playbook modified;
				// FastChapter sections are left alone.
				for (PlaybookChapter ch : playbook.getChapters()) {
					ch.setOpened(true);
					if (!(ch instanceof FastChapter)) {
						for (PlaybookSection section : ch.getSections()) {
							section.setOpened(true);
						}
					}
				}
				playbook.setModified();
				update();
			}
		});
		// Collapse all chapters and sections
		menu.add(new AbstractAction("Collapse All") {
			public void actionPerformed(ActionEvent e) {
				for (PlaybookChapter ch : playbook.getChapters()) {
					ch.setOpened(false);
					if (!(ch instanceof FastChapter)) {
						for (PlaybookSection section : ch.getSections()) {
							section.setOpened(false);
						}
					}
				}
				playbook.setModified();
				update();
			}
		});
		menu.show(PlaybookComponent.this, x, y);
	}

	public void scrollTo(final Object o) {
		// Runs later on the event thread, reading the row y values set by the last paint, then
		// selects and repaints the matching row.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Row r : rows) {
					if (r.o == o) {
						scrollRectToVisible(new Rectangle(0, r.y, 1, r.height));
						selectedRow = r;
						repaint();
						break;
					}
				}
			}
		});
	}
}
