/*
 * Menu bar that lists the current project's building-block plays so they can be stamped into the
 * frame being edited. It subscribes to the ProjectChanged topic and rebuilds its menus each time:
 * a single Building Blocks menu, or one menu per category when the sport module uses categories.
 * Each menu fills only when it is selected, grouping plays into series submenus that hold
 * scrollable panels of PlayMenuItem rows. Clicking a row's icon zone copies the stencils of the
 * play's first frame into the current frame, moved to its court origin, and for football
 * optionally turned half a turn.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class BuildingBlocksMenu extends JMenuBar {

	public BuildingBlocksMenu() {
		super();
		setOpaque(false);
		setBorderPainted(false);
		setLayout(new LeftSideLayout(0, 0, true));
		// Registers the annotated subscriber so handleProjectChange receives ProjectChanged
		// events.
		AnnotationProcessor.process(this);
	}

	@EventTopicSubscriber(topic = "ProjectChanged")
	public void handleProjectChange(String topic, final Project project) {
		// Menus are cleared first, so a read-only license or a null project leaves the bar empty.
		removeAll();

		if (License.getInstance().isReadonly() || project == null)
			return;
		if (!SportModule.getCurrent().isCategoryUsed()) {
			final JMenu menu = new JMenu("Building Blocks");
			menu.addMenuListener(new MenuListener() {
				public void menuDeselected(MenuEvent e) {
				}

				public void menuCanceled(MenuEvent e) {
				}

				public void menuSelected(MenuEvent e) {
					// Opens the popup to the right of the menu instead of below it.
					menu.setMenuLocation(menu.getWidth(), 0);
					// The menu is rebuilt on every opening, so plays added or changed since the
					// last opening are listed.
					menu.removeAll();

					for (Play p : project.getPlays()) {
						if (!p.isBuildingBlock())
							continue;
						String series = p.getSeries().getText();
						// Plays whose series text is equal share one submenu, which getSubMenuList
						// finds or creates.
						JPanel list = getSubMenuList(menu, series);
						list.add(new PlayMenuItem(p));
					}
					// this code is a workaround so menus stay on screen.
					for (Component comp : menu.getMenuComponents()) {
						if (comp instanceof JMenu) {
							JPopupMenu popup = ((JMenu) comp).getPopupMenu();
							Dimension dim = popup.getPreferredSize();
							// Caps each series popup at 600 pixels tall; taller content scrolls
							// inside its JScrollPane.
							dim.height = Math.min(dim.height, 600);
							popup.setPreferredSize(dim);
						}
					}
					// A placeholder item shows when no building block matched.
					if (menu.getMenuComponentCount() == 0)
						menu.add("( Empty )");
				}
			});
			add(menu);
		} else {
			for (final LabelSet.Label category : project.getCategorySet().getLabels()) {
				final JMenu menu = new JMenu(category.getText());
				menu.addMenuListener(new MenuListener() {
					public void menuDeselected(MenuEvent e) {
					}

					public void menuCanceled(MenuEvent e) {
					}

					public void menuSelected(MenuEvent e) {
						menu.setMenuLocation(menu.getWidth(), 0);
						menu.removeAll();

						for (Play p : project.getPlays()) {
							// Categories are compared by reference, so a play matches only if it
							// holds this exact label object.
							if (!p.isBuildingBlock() || p.getCategory() != category)
								continue;
							String series = p.getSeries().getText();
							JPanel list = getSubMenuList(menu, series);
							list.add(new PlayMenuItem(p));
						}
						// this code is a workaround so menus stay on screen.
						for (Component comp : menu.getMenuComponents()) {
							if (comp instanceof JMenu) {
								JPopupMenu popup = ((JMenu) comp).getPopupMenu();
								Dimension dim = popup.getPreferredSize();
								dim.height = Math.min(dim.height, 600);
								popup.setPreferredSize(dim);
							}
						}
						if (menu.getMenuComponentCount() == 0)
							menu.add("( Empty )");
					}
				});
				add(menu);
			}
		}
	}

	/**
	 * Returns the panel inside the scroll pane of the submenu whose text equals title, or creates
	 * the submenu, panel and scroll pane when none matches. The lookup's casts depend on every
	 * submenu having been built here, with the scroll pane as its popup's first component.
	 */
	private static JPanel getSubMenuList(JMenu parent, String title) {
		for (Component c : parent.getMenuComponents()) {
			if (c instanceof JMenu && ((JMenu) c).getText().equals(title))
				return (JPanel) ((JScrollPane) ((JMenu) c).getPopupMenu().getComponent(0)).getViewport()
						.getView();
		}
		JMenu subMenu = new JMenu(title);
		parent.add(subMenu);

		JPanel p = new JPanel(new LeftSideLayout());
		subMenu.add(new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		return p;
	}

	/**
	 * One row shows the play's thumbnail and name; for football a second, upside-down thumbnail
	 * follows. hover marks the zone under the mouse: 0 for none, 1 for the normal paste, 2 for the
	 * rotated paste.
	 */
	class PlayMenuItem extends JComponent {

		Play play;
		Icon icon;
		int hover = 0;

		PlayMenuItem(final Play play) {
			this.play = play;
			this.icon = play.getLibraryThumbnail();

			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// If no play is open in the editor, a click only closes the menus.
					if (FastDrawGUI.currentPlayEditor().getCurrentPlay() == null) {
						MenuSelectionManager.defaultManager().clearSelectedPath();
						return;
					}
					if (hover == 1 || hover == 2) {
						MenuSelectionManager.defaultManager().clearSelectedPath();

						Frame pastePlay = play.get(0);

						Frame currentFrame = FrameEditor.getCurrent().getFrame();

						// create transform
						AffineTransform xform = new AffineTransform();
						// The translation shifts stencils by the difference between the court
						// origins; a source origin (10,20) and a target origin (50,60) shift every
						// stencil by (40,40).
						xform.setToIdentity();
						xform.translate(currentFrame.getCourt().getOriginX(),
								currentFrame.getCourt().getOriginY());
						xform.translate(-(play.getCourt().getOriginX()), -(play.getCourt().getOriginY()));

						AffineTransform rotation = new AffineTransform();
						rotation.setToIdentity();
						// A half turn about the target court origin, applied after the shift,
						// mirrors the stencils through that point.
						rotation.rotate(Math.PI, currentFrame.getCourt().getOriginX(), currentFrame
								.getCourt().getOriginY());

						ArrayList<Stencil> pasteStencils = new ArrayList<Stencil>();
						for (Stencil a : pastePlay) {
							// Copies are transformed so the building-block play itself is never
							// changed.
							Stencil b = a.copy();
							b.applyTransform(xform);
							if (hover == 2)
								b.applyTransform(rotation);
							pasteStencils.add(b);
						}

						currentFrame.addAll(pasteStencils);
						currentFrame.getPlay().setModified();
						FastDrawGUI.currentPlayEditor().repaint();
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					hover = 0;
					repaint();
				}

			});
			addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					// Each zone is the icon width plus 6 px wide. With a 40 px icon, x below 46 is
					// zone 1, and in football x below 92 is zone 2.
					if (e.getX() < icon.getIconWidth() + 6) {
						hover = 1;
						repaint();
					} else if (Project.getCurrent().getSport() == Sport.FOOTBALL
							&& e.getX() < 2 * icon.getIconWidth() + 12) {
						hover = 2;
						repaint();
					} else {
						hover = 0;
						repaint();
					}
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(JTitledPanel.lighterBlue);
			g.fillRect(0, 0, getWidth(), getHeight());

			if (hover == 1) {
				g.setColor(JTitledPanel.darkBlue);
				g.fillRect(0, 0, icon.getIconWidth() + 6, getHeight());
			} else if (hover == 2) {
				g.setColor(JTitledPanel.darkBlue);
				g.fillRect(icon.getIconWidth() + 6, 0, icon.getIconWidth() + 6, getHeight());
			}

			g.setColor(Color.black);
			// The name starts 12 px past the one or two thumbnails, at baseline y 25.
			g.drawString(play.getName(),
					(((Project.getCurrent().getSport() == Sport.FOOTBALL) ? 2 : 1) * icon.getIconWidth()) + 12,
					25);

			g.translate(3, 2);
			icon.paintIcon(this, g, 0, 0);
			if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
				// The second thumbnail is drawn one slot to the right and rotated 180 degrees
				// about its own centre, matching the rotated paste of zone 2.
				g.translate(icon.getIconWidth() + 6, 1);
				((Graphics2D) g).rotate(Math.PI, icon.getIconWidth() / 2, icon.getIconHeight() / 2);
				icon.paintIcon(this, g, 0, 0);
			}
		}

		@Override
		public Dimension getPreferredSize() {
			// The width fits one or two icons plus 150 px for the name; the height is the icon
			// height plus 6.
			return new Dimension((((Project.getCurrent().getSport() == Sport.FOOTBALL) ? 2 : 1) * icon
					.getIconWidth()) + 150, icon.getIconHeight() + 6);
		}
	}

}
