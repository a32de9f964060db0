/*
 * Shows the frames of the current play as a grid of renderer components, one per frame, on a white
 * background. setCurrentPlay and updateFrameComponents reuse a growing cache of renderers (editors
 * when editable, bordered renderers otherwise), lay them out using the sport's default column
 * count, and reapply the zoom so cached renderers get a width derived from screen resolution. The
 * component also tracks an edit mode with property-change events and paints a red drag-insertion
 * bar over its children. It moves one shared hover component into whichever renderer the mouse
 * enters.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.CenteredGridLayout;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.undo.RestoreManager;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class PlayComponent extends JComponent
{
	public static final String EDIT_MODE = "EditMode";

	public enum EditMode
	{
		FAST_ADD,
		FAST_MOTION,
		GENERAL;

		/**
		 * Steps to the neighbouring constant and wraps at both ends; adding values.length keeps
		 * the index non-negative, e.g. FAST_ADD reversed gives (-1+3)%3 = 2, GENERAL.
		 */
		public EditMode cycle(boolean reverse)
		{
			EditMode[] values = EditMode.values();
			int n = ordinal() + (reverse ? -1 : 1);
			return values[(n + values.length) % values.length];
		}
	}

	private int zoom = 100;
	/**
	 * Renderers persist across plays and the cache only grows, so after switching to a shorter
	 * play the extras stay unused but still receive widths in setZoom.
	 */
	private List<FrameRenderer> frameRendererCache = new ArrayList<FrameRenderer>();
	private Play currentPlay;
	private RestoreManager restoreManager = new RestoreManager();
	private EditMode mode = EditMode.GENERAL;
	private PlayEditor playEditor;
	private final boolean editable;

	public PlayComponent(PlayEditor playEditor)
	{
		this(playEditor, true);
	}

	public PlayComponent(PlayEditor playEditor, boolean editable)
	{
		this.playEditor = playEditor;
		this.editable = editable;
		setLayout(new CenteredGridLayout(3, 2, 1, 1));
		setAutoscrolls(true);
	}

	/**
	 * Grows the cache to at least soFar entries and never shrinks it; each new renderer gets the
	 * hover listener if a hover component is already set.
	 */
	private void ensureFrameComponentCache(int soFar)
	{
		if (editable)
		{
			while (frameRendererCache.size() < soFar)
			{
				FrameEditor fe = new FrameEditor(this);
				frameRendererCache.add(fe);
				addHover(fe);
			}
		}
		else
		{
			while (frameRendererCache.size() < soFar)
			{
				FrameRenderer fr = new FrameRenderer();
				fr.setBorderWidth(2);
				frameRendererCache.add(fr);
				addHover(fr);
			}
			
		}
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index)
	{
		// Blocks outside additions; updateFrameComponents adds children through super.addImpl to
		// get past this.
		throw new UnsupportedOperationException("");
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public EditMode getMode()
	{
		return mode;
	}

	public void setMode(EditMode mode)
	{
		// Fires only on an actual change, under the same name as EDIT_MODE.
		if (mode != this.mode)
		{
			EditMode oldMode = this.mode;
			this.mode = mode;
			firePropertyChange("EditMode", oldMode, mode);
		}
	}

	public Play getCurrentPlay()
	{
		return currentPlay;
	}

	public void setCurrentPlay(Play play)
	{
		// Plays are compared by reference; the grid is rebuilt even when the same play is passed
		// again.
		boolean newPlay = play != this.currentPlay;

		this.currentPlay = play;
		if (newPlay)
		{
			setMode(EditMode.GENERAL);

			restoreManager.playSelected(play);
		}
		updateFrameComponents();
		if (editable && play != null)
		{
			if (newPlay)
			{
				// A new play in an editable component needs at least one frame, since its first
				// frame becomes the current editor.
				Frame frame = play.get(0);
				FrameEditor.setCurrent(frame);
				autoModeForFrame(frame);
			}
			FrameEditor.getCurrent().requestFocus();
		}
	}

	public void autoModeForFrame(Frame frame)
	{
		// Starts from GENERAL, and only with an advanced license and while showing picks FAST_ADD
		// for an empty frame, else FAST_MOTION for a frame without routes.
		setMode(EditMode.GENERAL);
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
		{
			if (isShowing())
			{
				FastAddSource fas = Commons.getInstance(FastAddSource.class);
				if (frame.isEmpty() && fas.isFastAddEnabled())
				{
					setMode(EditMode.FAST_ADD);
				}
				else if (frame.getRoutes().isEmpty() && getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled())
				{
					setMode(EditMode.FAST_MOTION);
				}
			}
		}
	}

	public void cycleMode(Frame f, KeyEvent e)
	{
		EditMode mode = getMode();
		mode = mode.cycle(e.isShiftDown());

		// A step landing on FAST_ADD for a frame that can't be fast-added moves once more in the
		// same direction, e.g. GENERAL forward becomes FAST_MOTION.
		if (mode == EditMode.FAST_ADD)
		{
			FastAddSource fas = Commons.getInstance(FastAddSource.class);
			if (!fas.canFastAdd(f))
			{
				mode = mode.cycle(e.isShiftDown());
			}
		}

		setMode(mode);
	}

	public RestoreManager getRestoreManager()
	{
		return restoreManager;
	}

	public void setRestoreManager(RestoreManager manager)
	{
		this.restoreManager = manager;
	}

	public PlayEditor getPlayEditor()
	{
		return playEditor;
	}

	public void updateFrameComponents()
	{
		removeAll();

		if (currentPlay == null)
		{
			revalidate();
			return;
		}

		int size = currentPlay.size();
		ensureFrameComponentCache(size);

		int maxColumns = SportModule.getCurrent().getDefaultColumnCount();

		// Ceiling division: 7 frames in 3 columns gives 2 rows plus 1 for the remainder.
		int rows = size / maxColumns;
		if (size % maxColumns != 0)
		{
			rows++;
		}

		setLayout(new CenteredGridLayout(rows, maxColumns, 1, 1));

		for (int i = 0; i < size; i++)
		{
			Frame frame = currentPlay.get(i);
			frame.setDefaultLabel("Frame "+(i + 1));
			FrameRenderer component = frameRendererCache.get(i);
			super.addImpl(component, null, -1);
			component.setFrame(frame);
			component.invalidate();
		}

		// Reapplies the current zoom so newly created renderers get a width too.
		setZoom(getZoom());

		repaint();
	}

	public void rebuildFrameComponents()
	{
		// Needs a current editor, since its frame is used to find the matching renderer after
		// every renderer is recreated.
		FrameEditor ce = FrameEditor.getCurrent();
		Frame ceFrame = ce.getFrame();

		removeAll();
		frameRendererCache.clear();
		updateFrameComponents();

		ce = (FrameEditor) getRendererFor(ceFrame);
		FrameEditor.setCurrent(ce);
		// With no play shown, the last editor's frame is not among the rebuilt ones.
		if (ce != null)
			ce.requestFocusInWindow();
	}

	public FrameRenderer getRendererFor(Frame frame)
	{
		for (Component c : getComponents())
		{
			if (c instanceof FrameRenderer)
			{
				FrameRenderer fr = (FrameRenderer) c;
				if (fr.getFrame() == frame)
				{
					return fr;
				}
			}
		}
		return null;
	}

	public double getScale()
	{
		try
		{
			// Falls back to 5 when there is no child or the first child is not an editor, as in a
			// read-only component.
			return ((FrameEditor) getComponent(0)).getScale();
		}
		catch (Exception e)
		{
			return 5;
		}
	}

	public int getZoom()
	{
		return zoom;
	}

	public void setZoom(int value)
	{
		zoom = value;

		// e.g. zoom 150 on a 272-pixel base width gives 408.
		double w = ((zoom * getPreferredFrameWidth()) / 100.0);

		for (FrameRenderer component : frameRendererCache)
		{
			component.setPreferredWidth((int) w);
		}

		Dimension d = getPreferredSize();
		setSize(d.width, d.height);
		revalidate();
		Container parent = getParent();
		if (parent != null)
		{
			parent.validate();
		}
	}

	private double getPreferredFrameWidth()
	{
		// 8.5 inches of screen pixels split across the columns, e.g. 96 dpi and 3 columns gives
		// 272; other sports scale this by visible versus full court width, and any exception, such
		// as no current play, keeps the unscaled width.
		double w = (8.5 * Toolkit.getDefaultToolkit().getScreenResolution()) / SportModule.getCurrent().getDefaultColumnCount();
		try
		{
			if (Project.getCurrent().getSport() != Sport.BASKETBALL)
			{
				w = w * currentPlay.getCourt().getVisibleRectangle().width / currentPlay.getCourt().getFullCourtRectangle().width;
			}
		}
		catch (Exception e)
		{
		}
		return w;
	}

	public void zoomToFit(Dimension d)
	{
		if (getComponentCount() == 0)
		{
			return;
		}

		// Measures one frame at 100% zoom to find how much it must grow or shrink to fit d.
		FrameRenderer component = (FrameRenderer) getComponent(0);
		component.setPreferredWidth((int) getPreferredFrameWidth());

		Dimension actualSize = component.getPreferredSize();

		double wZoom = d.getWidth()/actualSize.getWidth();
		double hZoom = d.getHeight()/actualSize.getHeight();

		// The tighter axis decides and 98 leaves a 2% margin, e.g. room for 2x the width but 1.5x
		// the height gives 147.
		int zoom = (int)(98 * Math.min(wZoom, hZoom));
		setZoom(zoom);

		FrameEditor ce = FrameEditor.getCurrent();
		if (ce != null)
		{
			scrollRectToVisible(ce.getBounds());
		}
	}

	public static final Insets insets = new Insets(0, 0, 0, 0);

	@Override
	public Insets getInsets()
	{
		return insets;
	}

	JComponent dragHighlight = null;
	boolean highlightLeftSide;

	public void setDragHighlight(JComponent component, boolean left)
	{
		dragHighlight = component;
		highlightLeftSide = left;
		if (component != null)
		{
			scrollRectToVisible(component.getBounds());
		}
	}

	@Override
	protected void paintChildren(Graphics g)
	{
		super.paintChildren(g);

		if (dragHighlight != null)
		{
			g.setColor(Color.red);
			Rectangle bounds = dragHighlight.getBounds();
			if (highlightLeftSide)
			{
				// A 6-pixel bar straddling the left edge, 4 pixels outside and 2 inside; the
				// right-side bar sits 3 inside and 3 outside.
				g.fillRect(bounds.x - 4, bounds.y, 6, bounds.height);
			}
			else
			{
				g.fillRect((int) bounds.getMaxX() - 3, bounds.y, 6, bounds.height);
			}
		}
	}

	JComponent hover;
	Frame hoverFrame;

	public void addHover(JComponent component)
	{
		hover = component;
		// Attaches a listener to every renderer already cached; later ones get it from
		// ensureFrameComponentCache.
		for (FrameRenderer fr : frameRendererCache)
		{
			addHover(fr);
		}
	}

	private void addHover(final FrameRenderer fr)
	{
		if (hover != null)
		{
			fr.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseExited(MouseEvent e)
				{
				}

				@Override
				public void mouseEntered(MouseEvent e)
				{
					try
					{
						// On the first entry the hover has no parent, so the exception from remove
						// is swallowed and the hover is still attached below.
						Container parent = hover.getParent(); 
						if (parent == fr)
						{
							return;
						}
						parent.remove(hover);
						parent.repaint();
					}
					catch (Exception e1)
					{

					}

					// Records which frame the hover belongs to and pins the hover at the
					// renderer's top-left at its preferred size.
					hoverFrame = fr.getFrame();
					fr.add(hover, -1);
					hover.setSize(hover.getPreferredSize());
					hover.setLocation(0, 0);
					fr.validate();
					hover.repaint();
				}
			});
		}
	}

	public Frame getHoverFrame()
	{
		return hoverFrame;
	}
}
