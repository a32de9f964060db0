/*
 * Runs a borderless, smaller window that takes over from the current FastDrawUI and shows only a
 * play editor beside a slide-out stencil palette. The constructor records the controller's current
 * UI as parentUI, registers this window in its place, hides the parent frame and loads the
 * library's selected play. handleRestore undoes all of that in reverse and hands the edited play
 * back; it runs from the Restore button, from a close request, and before switching to the
 * playbook or preview views. Handles on the layered pane take over the moving and resizing that
 * window decorations would give. Most FastDrawUI accessors pass through to parentUI; only the
 * palette, play editor and frame belong to this window.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.JSlidePane;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.playbook.PlaybookEditor;
import com.wellarel.fastdraw.playbook.PlaybookLibrary;
import com.wellarel.fastdraw.playlibrary.PlayLibraryPanel;
import com.wellarel.fastdraw.print.FDPrintPreview;
import com.wellarel.fastdraw.print.PrintStylePanel;
import com.google.inject.Injector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FastDrawCompactUI extends JFrame implements FastDrawUI {
	/**
	 * UI that was current when this window opened; most accessors delegate to it, and
	 * handleRestore makes it current again.
	 */
	private FastDrawUI parentUI;
	private StencilPalette palette;
	/**
	 * Holds the palette; its width also fixes where the move handle starts in
	 * CompactUIPanel.doLayout.
	 */
	private JSlidePane palettePane = new JSlidePane();
	private PlayEditor editor;
	private LinkButton restore = new LinkButton(new AbstractAction("Restore") {
		public void actionPerformed(ActionEvent e) {
			handleRestore();
		}
	});
	/**
	 * Creates a play in the current project, then loads whatever play the current play library has
	 * selected into the compact editor.
	 */
	private LinkButton newPlay = new LinkButton(new AbstractAction("New Play") {
		public void actionPerformed(ActionEvent e) {
			Project.getCurrent().newPlay();
			editor.setCurrentPlay(FastDrawGUI.currentPlayLibrary()
					.getSelectedPlay(), true);
		}
	});
	/**
	 * Injector active at construction, put back through Commons.setInjector when the window
	 * restores.
	 */
	private Injector parentInjector;
	private JInsetPanel body;
	/**
	 * Empty component with no painting, used only as an invisible drag strip for moving the
	 * borderless window.
	 */
	private JComponent moveHandle = new JComponent() {
	};
	/**
	 * Grip drawn as three light-gray diagonal strokes inside the 10x10 bounds that doLayout gives
	 * it.
	 */
	private JComponent sizeHandle = new JComponent() {
		public void paint(Graphics g) {
			g.setColor(Color.lightGray);

			g.drawLine(2, 8, 8, 2);
			g.drawLine(5, 8, 8, 5);
			g.drawLine(2, 5, 5, 2);
		}
	};

	public FastDrawCompactUI() throws HeadlessException {

		// Without a current project the frame is disposed and construction stops here, so none of
		// the UI swap below takes place.
		if (Project.getCurrent() == null) {
			dispose();
			return;
		}

		setUndecorated(true);
		setIconImage(Icons.getImage("fmlogo2_16.png"));

		// Window-system close requests go through the listener: the main window is restored first,
		// and the application exits only if Menubar.closeAction returns true.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				handleRestore();
				if (Menubar.closeAction(FastDrawCompactUI.this))
					FastDrawGUI.getInstance().exit();
			}
		});
		parentInjector = Commons.getInjector();

		palette = parentInjector.getInstance(StencilPalette.class);
		palettePane.setViewportView(palette);
		// This local is the main window's editor and shadows the field; the new compact editor is
		// given the same restore manager object.
		final PlayEditor editor = FastDrawGUI.currentPlayEditor();
		this.editor = new PlayEditor();
		this.editor.getPlayComponent().setRestoreManager(
				editor.getPlayComponent().getRestoreManager());

		final FastDrawController instance = Commons
				.getInstance(FastDrawController.class);
		// The parent must be captured before this window registers itself, because handleRestore
		// uses it to switch back; from here on UIProvider returns this window.
		parentUI = instance.getCurrentUI();
		instance.setCurrentUI(this);
		body = new BorderPanel(5, new Component[] { this.editor, null,
				palettePane });
		body.setInsets(2);
		body.setBorder(BorderFactory.createLineBorder(Colors.dark, 1));
		JPanel content = new CompactUIPanel();
		content.add(body);
		getContentPane().add(content);
		JLayeredPane layeredPane = getLayeredPane();

		// PALETTE_LAYER keeps the buttons and handles above the content pane; they get their
		// bounds in CompactUIPanel.doLayout.
		layeredPane.add(newPlay, JLayeredPane.PALETTE_LAYER);
		layeredPane.add(restore, JLayeredPane.PALETTE_LAYER);
		layeredPane.add(moveHandle, JLayeredPane.PALETTE_LAYER);
		layeredPane.add(sizeHandle, JLayeredPane.PALETTE_LAYER);
		moveHandle.addMouseListener(moveListener);
		moveHandle.addMouseMotionListener(moveListener);
		sizeHandle.addMouseListener(sizeListener);
		sizeHandle.addMouseMotionListener(sizeListener);

		// Subscribes handleTitleEvent to the "UITitleUpdate" topic; handleRestore unsubscribes it.
		AnnotationProcessor.process(this);

		restorePosition();
		setTitle(FastDrawGUI.getInstance().getTitle());
		setVisible(true);

		// The parent frame is hidden only after this window is visible.
		parentUI.getFrame().setVisible(false);

		this.editor.setCurrentPlay(FastDrawGUI.currentPlayLibrary()
				.getSelectedPlay(), true);
	}

	/**
	 * Order matters: the palette order, editor contents and bounds are saved, the injector and
	 * subscriptions are put back, and then the parent UI is made current and shown before it
	 * receives the play.
	 */
	private void handleRestore() {
		palette.saveOrder();
		editor.flush();
		savePosition();
		Commons.setInjector(parentInjector);
		AnnotationProcessor.unprocess(this);
		setVisible(false);
		Commons.getInstance(FastDrawController.class).setCurrentUI(parentUI);
		parentUI.getFrame().setVisible(true);
		parentUI.getStencilPalette().restoreOrder();
		// The compact editor's current play is loaded into the parent editor and selected in the
		// parent's library, so the main window continues with the same play.
		parentUI.getPlayEditor().setCurrentPlay(editor.getCurrentPlay(), true,
				true);
		parentUI.getPlayLibrary().setSelectedPlay(editor.getCurrentPlay());
		dispose();
	}

	/**
	 * press is the grab point in frame coordinates; dragging places the frame at cursor-on-screen
	 * minus press, e.g. a grab at (300,10) with the cursor at screen (900,400) moves the frame to
	 * (600,390).
	 */
	private MouseMultiAdapter moveListener = new MouseMultiAdapter() {
		Point press = null;

		public void mouseEntered(MouseEvent mouseEvent) {
			FastDrawCompactUI.this.setCursor(Cursor
					.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}

		public void mouseExited(MouseEvent mouseEvent) {
			FastDrawCompactUI.this.setCursor(Cursor.getDefaultCursor());
		}

		public void mousePressed(MouseEvent e) {
			press = SwingUtilities.convertPoint(moveHandle, e.getPoint(),
					FastDrawCompactUI.this);
		}

		public void mouseDragged(MouseEvent e) {
			if (press != null) {
				Point point = e.getPoint();
				SwingUtilities.convertPointToScreen(point, moveHandle);
				Point dest = new Point((int) (point.getX() - press.getX()),
						(int) (point.getY() - press.getY()));
				// Set valid location

				GraphicsConfiguration config = FastDrawCompactUI.this
						.getGraphicsConfiguration();
				// Bounds of the screen the frame is on; the insets leave out areas such as
				// taskbars.
				Rectangle screen = config.getBounds();
				Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(
						config);

				// Keep the move handle vertically within the usable screen area
				if (dest.getY() + moveHandle.getHeight() > screen.getY()
						+ screen.getHeight() - insets.bottom)
					dest.setLocation(dest.getX(), screen.getY()
							+ screen.getHeight() - insets.bottom
							- moveHandle.getHeight());
				// The top limit is checked after the bottom one, so on a usable area shorter than
				// the handle the handle ends up at the top edge.
				if (dest.getY() < screen.getY() + insets.top)
					dest.setLocation(dest.getX(), screen.getY() + insets.top);

				setLocation(dest);
			}
		}

		public void mouseReleased(MouseEvent e) {
			// Clearing press makes drags that did not start with a press on the handle do nothing.
			press = null;
		}
	};

	private MouseMultiAdapter sizeListener = new MouseMultiAdapter() {
		private Point press = null;

		public void mouseEntered(MouseEvent mouseEvent) {
			FastDrawCompactUI.this.setCursor(Cursor
					.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
		}

		public void mouseExited(MouseEvent mouseEvent) {
			FastDrawCompactUI.this.setCursor(Cursor.getDefaultCursor());
		}

		public void mousePressed(MouseEvent e) {
			// Grab offset inside the 10x10 handle, in handle coordinates.
			press = e.getPoint();
		}

		public void mouseDragged(MouseEvent e) {
			// Example: the handle sits at (788,588) in an 800x600 frame and is grabbed at (4,4);
			// with the cursor at frame point (842,624), the width is 842-4+800-788=850 and the
			// height is 624-4+600-588=632.
			Point point = SwingUtilities.convertPoint(sizeHandle,
					e.getPoint(), FastDrawCompactUI.this);

			// New size is the cursor position in frame coordinates less the grab offset, plus the
			// handle's current distance from the frame's right and bottom edges, so the corner keeps
			// its offset from the cursor.
			setSize(point.x - press.x + getWidth() - sizeHandle.getX(), point.y - press.y + getHeight() - sizeHandle.getY());
		}

		public void mouseReleased(MouseEvent e) {
			press = null;
		}
	};

	@EventTopicSubscriber(topic = "UITitleUpdate")
	public void handleTitleEvent(String topic, Object param) {
		// The event parameter is cast to String; setTitle then adds the compact-mode suffix.
		setTitle((String) param);
	}

	@Override
    public void setTitle(String title) {
		title += " (Compact Mode)";
		// The editor's name gets the same suffixed title as the frame.
		editor.setName(title);
		super.setTitle(title);
	}

	private void savePosition() {
		// Writes the four CompactUI.* keys that restorePosition reads back.
		Preferences p = ProgramSettings.getPreferences();
		Rectangle bounds = getBounds();
		p.putInt("CompactUI.x", bounds.x);
		p.putInt("CompactUI.y", bounds.y);
		p.putInt("CompactUI.width", bounds.width);
		p.putInt("CompactUI.height", bounds.height);
	}

	/**
	 * The limit is the sum of the widths and of the heights of all display modes, e.g. two
	 * 1920x1080 screens give 3840x2160; a point passes when each coordinate lies from 0 to its sum
	 * inclusive.
	 */
	private boolean islocationValid(final Point location) {
		boolean isValid = true;
		int currDspHeight = 0, currDspWidth = 0;
		GraphicsDevice graphicsDevices[] = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getScreenDevices();
		for (int i = 0; i < graphicsDevices.length; i++) {
			DisplayMode currDspMode = graphicsDevices[i].getDisplayMode();
			currDspWidth += currDspMode.getWidth();
			currDspHeight += currDspMode.getHeight();
		}
		if ((location.getX() > currDspWidth) || (location.getX() < 0)) {
			isValid = false;
		} else if ((location.getY() > currDspHeight) || (location.getY() < 0)) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Defaults are (0,0) with size 800x600. A saved origin of exactly (0,0), or a bottom-right
	 * corner outside islocationValid, centers the window at the saved size, e.g. 800x600 on a
	 * 1920x1080 screen goes to (560,240).
	 */
	private void restorePosition() {
		final Preferences p = ProgramSettings.getPreferences();
		final Rectangle r = new Rectangle(p.getInt("CompactUI.x", 0), p
				.getInt("CompactUI.y", 0), p.getInt("CompactUI.width", 800), p
				.getInt("CompactUI.height", 600));
		// Center the window when no position was saved or it lies off-screen
		if (((r.x == 0) && (r.y == 0))
				|| (!this.islocationValid(new Point(r.x + r.width,
						r.y + r.height)))) {
			Dimension screenSize = getToolkit().getScreenSize();
			r.x = (screenSize.width - r.width) / 2;
			r.y = (screenSize.height - r.height) / 2;
		}
		setBounds(r);
	}

	static class HotSpot extends JComponent {
	}

	/**
	 * Uses a null layout, so every child is placed by hand in doLayout.
	 */
	private class CompactUIPanel extends JPanel {
		public CompactUIPanel() {
			super(null);
		}

		public void doLayout() {
			Rectangle bounds = getBounds();
			body.setBounds(bounds);
			// The move strip starts 10 px right of the palette pane, is as wide as the editor and
			// is 20 px tall.
			moveHandle.setBounds(FastDrawCompactUI.this.palettePane.getWidth() + 10, 0,
					FastDrawCompactUI.this.editor.getWidth(), 20);
			// The grip sits 2 px inside the bottom-right corner.
			sizeHandle.setBounds(bounds.width - 12, bounds.height - 12, 10, 10);
			Dimension restorePS = restore.getPreferredSize();
			// Buttons are right-aligned with 20 px gaps, e.g. panel width 800 and Restore 60 wide
			// put Restore at x=720, and a New Play 70 wide at 720-90=630.
			int right = bounds.width - restorePS.width - 20;
			restore.setBounds(right, 4, restorePS.width, restorePS.height);
			Dimension newPreferredSize = newPlay.getPreferredSize();
			right -= newPreferredSize.width + 20;
			newPlay.setBounds(right, 4, newPreferredSize.width,
					newPreferredSize.height);
		}
	}

	// FastDrawUI Delegate methods
	public Backgrounder getBackgrounder() {
		return parentUI.getBackgrounder();
	}

	/**
	 * Unlike most accessors, this returns the compact window's own palette.
	 */
	public StencilPalette getStencilPalette() {
		return palette;
	}

	public Menubar getMenubar() {
		return parentUI.getMenubar();
	}

	public PlaybookEditor getPlaybookEditor() {
		return parentUI.getPlaybookEditor();
	}

	public PlaybookLibrary getPlaybookLibrary() {
		return parentUI.getPlaybookLibrary();
	}

	/**
	 * Returns the compact editor, not the parent's.
	 */
	public PlayEditor getPlayEditor() {
		return editor;
	}

	public FDPrintPreview getPreviewEditor() {
		return parentUI.getPreviewEditor();
	}

	public PrintStylePanel getPrintOptions() {
		return parentUI.getPrintOptions();
	}

	public Toolbar getToolbar() {
		return parentUI.getToolbar();
	}

	public PlayLibraryPanel getPlayLibrary() {
		return parentUI.getPlayLibrary();
	}

	public StatusBar getStatusBar() {
		return parentUI.getStatusBar();
	}

	public JFrame getFrame() {
		return this;
	}

	/**
	 * Left empty because the play editor is the only view this window has.
	 */
	public void showPlayEditor(boolean bo) {
	}

	/**
	 * Compact mode is left first, then the parent shows the playbook editor; the flag is ignored
	 * and the parent is always passed true.
	 */
	public void showPlaybookEditor(boolean bo) {
		handleRestore();
		parentUI.showPlaybookEditor(true);
	}

	public void showPreview(boolean bo) {
		handleRestore();
		parentUI.showPreview(true);
	}

	/**
	 * Fixed answers, because the compact window shows only the play editor.
	 */
	public boolean isPlayEditorShowing() {
		return true;
	}

	public boolean isPlaybookEditorShowing() {
		return false;
	}

	public boolean isPreviewShowing() {
		return false;
	}

	public void updateTitleBar() {
		// Title updates are delegated to the parent UI.
		parentUI.updateTitleBar();
	}
}
