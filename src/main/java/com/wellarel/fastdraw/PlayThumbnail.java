/*
 * Draws one play as a tile in the play library: its library thumbnail at the top, then a check box
 * and the play's name, team and series below it, in dark blue when the play editor is showing and
 * this play is selected. Mouse presses select the play, open the library popup on the platform's
 * popup trigger, or flip the play's checked flag when they land on the check box. If a playbook
 * editor exists and the license is not read-only, a drag action lets the tile be dropped into the
 * playbook component. That drag draws its image with paintDragImage and getDragImageSize, from the
 * play's thumbnail strip.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.PlaybookComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A drawing of a Play in the play library
 */
public class PlayThumbnail extends JComponent implements DragAndDropPaintable {
	/**
	 * The play drawn here; its checked field holds the check box state, so the tile keeps no
	 * selection state of its own.
	 */
	Play play;

	/**
	 * Stays null when no playbook editor could be found or the license is read-only, and then the
	 * tile cannot be dragged.
	 */
	DragAndDropAction dndAction;

	public PlayThumbnail(Play play) {
		this.play = play;

		try {
			setFont(FastDrawGUI.currentPlayLibrary().getFont()
					.deriveFont(Font.PLAIN, 10f));
		} catch (NullPointerException npe) {
			// When no play library is available, the constructor stops here, so the tile gets no
			// mouse listener, is not set opaque and has no drag action.
			return;
		}

		addMouseListener(thumbnailMouseListener);

		setOpaque(true);

		// create a DND action that will drag/drop these into the playbook editor
		PlaybookComponent pc = null;
		// Any exception while looking up the editor is swallowed and leaves pc null, which turns
		// off drag and drop below.
		try {
			pc = FastDrawGUI.currentPlaybookEditor().getPlaybookComponent();
		} catch (Exception e) {
			// no playbook editor available, so no drag and drop
		}
		if (pc != null && !License.getInstance().isReadonly()) {
			dndAction = new DragAndDropAction(this, pc) {
				@Override
				protected void componentDropped(JComponent target, int x, int y,
						int panelHeight, int dropY) {

					((PlaybookComponent) target).dropPlay(play, dropY);
					// After the drop the editor is refreshed and scrolled so the play just
					// inserted is visible.
					FastDrawGUI.currentPlaybookEditor().update();
					FastDrawGUI.currentPlaybookEditor().scrollTo(play);
				}

				@Override
				protected void componentDragged(JComponent target, int x, int y,
						int defaultY, int dragY) {
					// The local default implementation is overridden to show where
					// to insert an object in lists

					((PlaybookComponent) target).setDragY(dragY);
				}

				@Override
				protected void componentDraggedOffTarget() {
					// Leaving the target or abandoning the drag both clear the insertion marker
					// the component drew from setDragY.
					FastDrawGUI.currentPlaybookEditor().getPlaybookComponent()
							.cancelDrag();
				}

				@Override
				protected void dragAbandoned() {
					FastDrawGUI.currentPlaybookEditor().getPlaybookComponent()
							.cancelDrag();
				}

				// Drags count only while the playbook editor is showing.
				@Override
				public boolean isActive() {
					return FastDrawGUI.getUI().isPlaybookEditorShowing();
				}
			};
			// Makes componentDragged run during the drag, so the playbook can mark the insertion
			// point live.
			dndAction.setNotifyDropTargetDuringDrag(true);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Height leaves room below the icon for the check box and three text lines, whose
		// baselines sit at iconHeight+15, +28 and +39; a 100x60 icon gives a 105x105 tile.
		return new Dimension(play.getLibraryThumbnail().getIconWidth() + 5, // minimal
																			// left
																			// margin
				play.getLibraryThumbnail().getIconHeight() + 8 + 37);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Colors are chosen on every paint, so the highlight follows the library's selected play
		// without any extra listener.
		if (FastDrawGUI.getUI().isPlayEditorShowing()
				&& FastDrawGUI.currentPlayLibrary().getSelectedPlay() == play) {
			setBackground(JTitledPanel.darkBlue);
			setForeground(Color.white);
		} else {
			setBackground(JTitledPanel.lighterBlue);
			setForeground(Color.black);
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(getForeground());

		Font f = g.getFont();

		drawSelectionCheckBox(g);

		// The name is drawn bold in the same family and size, and the original font is restored
		// for the team and series lines.
		g.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		g.drawString(play.getName(), 15, play.getLibraryThumbnail().getIconHeight() + 15);
		g.setFont(f);
		// On the light background the secondary lines are darkened to gray; on the selected dark
		// background they stay white.
		if (getBackground() == JTitledPanel.lighterBlue) {
			g.setColor(Color.darkGray);
		}
		g.drawString(play.getTeam().getText(), 15, play.getLibraryThumbnail().getIconHeight() + 28);
		g.drawString(play.getSeries().getText(), 15, play.getLibraryThumbnail().getIconHeight() + 39);

		try {
			g.setColor(Color.black);
			// The icon is painted last at (3,3); a failure in it is printed, and the text already
			// drawn is kept.
			play.getLibraryThumbnail().paintIcon(this, g, 3, 3);
		} catch (Exception r) {
			r.printStackTrace();
		}
	}

	private void drawSelectionCheckBox(Graphics g) {
		Color c = g.getColor();
		int x = 3;
		// Draws a 10x10 box left of the name's baseline area: with a 60-pixel icon it spans y 67
		// to 77, next to the name's baseline at 75.
		int y = play.getLibraryThumbnail().getIconHeight() + 7;
		int w = 10, h = 10;
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.gray);
		Rectangle r = new Rectangle(x, y, w, h);
		g2.setStroke(new BasicStroke(2f));
		g2.draw(r);
		if (play.checked == true) {
			g2.setPaint(new GradientPaint(x, y, new Color(0xA1B0CF), x, y + h,
					new Color(0x7185AB)));
			g2.fill(r);
			g2.setPaint(Color.darkGray);
			// The check mark is two strokes meeting at ((x+w)/2, y+h-2); with x=3 and w=10 that is
			// integer 6, so the point lies left of the box's center at 8.
			GeneralPath gp = new GeneralPath();
			gp.moveTo(x + w, y);
			gp.lineTo((x + w) / 2, y + h - 2);
			gp.moveTo(x, y + h / 2);
			gp.lineTo((x + w) / 2, y + h - 2);
			g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			g2.draw(gp);
		} else {
			g2.setPaint(new GradientPaint(x, y, Color.white, x, y + h,
					Color.lightGray));
			g2.fill(r);
		}
		// Restores the caller's color so paintComponent's text color is not changed by the box
		// drawing.
		g.setColor(c);
	}

	/**
	 * Height is the thumbnail strip plus 3; width is the strip plus 4 plus the widest of name,
	 * team and series in this component's font, matching what paintDragImage lays out.
	 */
	public Dimension getDragImageSize() {
		FontMetrics fm = getFontMetrics(getFont());
		Dimension result = new Dimension();
		Icon thumbnailStrip = play.getThumbnailStrip();
		result.height = thumbnailStrip.getIconHeight() + 3;
		result.width = Math.max(result.width,
				fm.stringWidth(play.getName())
						+ thumbnailStrip.getIconWidth() + 4);
		result.width = Math.max(result.width, fm.stringWidth(play.getTeam()
				.toString())
				+ thumbnailStrip.getIconWidth() + 4);
		result.width = Math.max(result.width, fm.stringWidth(play.getSeries()
				.toString())
				+ thumbnailStrip.getIconWidth() + 4);
		return result;
	}

	public Play getPlay() {
		return play;
	}

	private static final int ICON_MARGIN = 4;

	public void paintDragImage(Graphics2D g) {
	
		FontMetrics fm = getFontMetrics(getFont());
		Icon thumbnailStrip = play.getThumbnailStrip();
		thumbnailStrip.paintIcon(this, g, 0, 0);
		g.setColor(Color.black);
		g.setFont(getFont().deriveFont(Font.BOLD));
		// Text starts ICON_MARGIN pixels right of the strip, and the three lines are spaced one
		// font height apart from the first line's ascent.
		g.drawString(play.getName(),
				ICON_MARGIN + thumbnailStrip.getIconWidth(), fm.getMaxAscent());
		g.setFont(getFont().deriveFont(Font.PLAIN));
		g.drawString(play.getTeam().toString(), ICON_MARGIN
				+ thumbnailStrip.getIconWidth(), fm.getMaxAscent() + fm.getHeight());
		g.drawString(play.getSeries().toString(), ICON_MARGIN
				+ thumbnailStrip.getIconWidth(), fm.getMaxAscent() + 2
				* fm.getHeight());
	}

	public boolean isChecked() {
		return play.checked;
	}

	public void setChecked(boolean checked) {
		play.checked = checked;
	}

	MouseListener thumbnailMouseListener = new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent e) {
			// Popup triggers are checked on release as well as on press because platforms differ
			// on which event reports them.
			if (e.isPopupTrigger()) {
				FastDrawGUI.currentPlayLibrary().showPopup(e.getComponent(),
						e.getX(), e.getY());
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Any press selects the play first; a non-popup press inside the 15x15 area at (3,
			// iconHeight+5), which covers the drawn box, toggles checked, and the next paint shows
			// the new state.
			FastDrawGUI.currentPlayLibrary().setSelectedPlay(play);
			if (e.isPopupTrigger()) {
				FastDrawGUI.currentPlayLibrary().showPopup(e.getComponent(),
						e.getX(), e.getY());
			} else
				// clicking the check box toggles the checked state
				if (new Rectangle(3, play.getLibraryThumbnail().getIconHeight() + 5, 15, 15)
						.contains((double) e.getX(), (double) e.getY())) {
					play.checked = !play.checked;
				}
		}
	};
}
