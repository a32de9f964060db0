/*
 * Shows the FastAdd strip and runs a rubber-stamp drag that places a predetermined sequence of
 * stencils into a frame, one click at a time. beginFastAddForFrame resets the shared FastAddSource
 * for the frame and creates the stamp action. While stamping, paintDragImage draws the source's
 * current stencils under the cursor, each drop copies them into the clicked frame and records them
 * for undo, and stampingCompleted advances the source until it runs out, then switches the play
 * editor to FastMotion or general mode. The With Ball toggle, driven by SHIFT or the mouse button,
 * picks which variant the source hands out.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.RubberStampAction;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class FastAddComponent extends JInsetPanel implements
    DragAndDropPaintable {

  /**
   * Picks the with-ball variant passed to getCurrent; it follows SHIFT while stamping and is
   * forced on by a middle or right click.
   */
  private JToggleButton withBall = new JToggleButton("With Ball");

  private JCheckBox enableFastAdd = new JCheckBox("<html>Auto-switch<br>to FastAdd</html>");

  private JLabel animBall = new JLabel();

  private PlayComponent playComponent;

  /**
   * Non-null only between beginFastAddForFrame and cancel; while null, checkbox changes are not
   * forwarded and the drag image is empty.
   */
  private FastAddSource source;

  private RubberStampAction fastAddAction;

  private RenderProperties renderProps = new RenderProperties();

  /** Creates new FastAddComponent */
  public FastAddComponent(PlayComponent playComponent) {
    super(new BorderLayout(10, 1));
    this.playComponent = playComponent;
    withBall.setMargin(new Insets(2, 4, 2, 4));
    withBall.setPreferredSize(new Dimension(80, 18));

    enableFastAdd.setFont(new Font("Sans Serif", Font.PLAIN, 10));
    enableFastAdd.setOpaque(false);
    enableFastAdd.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (source != null)
          source.setFastAddEnabled(enableFastAdd.isSelected());
      }
    });

    animBall.setFont(new Font("Sans Serif", Font.PLAIN, 10));
    animBall
        .setText("<html><b>FastAdd:</b> Each click will place a player.  Hold SHIFT while placing player to give that player the ball.  Press ESC to cancel.</html>");

    add(withBall, BorderLayout.WEST);
    add(enableFastAdd, BorderLayout.EAST);
    add(animBall, BorderLayout.CENTER);

    // The checkbox starts from the enabled state held by the FastAddSource instance.
    FastAddSource source = Commons.getInstance(FastAddSource.class);
    enableFastAdd.setSelected(source.isFastAddEnabled());
        
    
    setInsets(2, 2, 0, 0);
    setBackground(FastDrawGUI.tooltipbackground);
  }

  public boolean beginFastAddForFrame(Frame f) {
    source = Commons.getInstance(FastAddSource.class);
    // If the source rejects the frame, no stamp action is created and false is returned.
    if (!source.reset(f))
      return false;

    fastAddAction = new FastAddStampAction(f);
    return true;
  }

  public void cancel() {
    if (fastAddAction != null)
      fastAddAction.cancel();
    fastAddAction = null;
    source = null;
  }

  /**
   * Size of the FastAdd drag icon.
   */
  public Dimension getDragImageSize() {
    // A square of 100 units times the editor scale, so a scale of 1.5 gives 150 by 150 pixels.
    double scale = FastDrawGUI.currentPlayEditor().getScale();
    return new Dimension((int) (scale * 100), (int) (scale * 100));
  }

  public void paintDragImage(Graphics2D g2) {
    if (source == null)
      return;

    double scale = FastDrawGUI.currentPlayEditor().getScale();
    // The caller's transform is saved so that the scale and rotation below are undone at the end.
    AffineTransform t = g2.getTransform();
    g2.scale(scale, scale);
    // Each lookup is guarded on its own: a failing step leaves the previous value in renderProps,
    // and without a court the rotation is skipped, but the stencils are still drawn.
    try {
      renderProps.frame = FastDrawGUI.currentPlayEditor().getCurrentPlay().get(0);
    } catch (Exception ex) {
    }
    ;
    try {
      renderProps.court = renderProps.frame.getCourt();
    } catch (Exception ex) {
    }
    ;
    try {
      if (renderProps.court.getOrientation() == Court.Orientation.Horizontal)
        g2.rotate(-Math.PI / 2);
    } catch (Exception ex) {
    }
    ;
    
    for (Stencil s : source.getCurrent(withBall.isSelected()))
      s.render(g2, renderProps);

    g2.setTransform(t);
  }

  /**
   * Places the current FastAdd stencils into a frame editor on each click.
   */
  private class FastAddStampAction extends RubberStampAction {

    private boolean lastShift = false;

    public FastAddStampAction(Frame f) {
      super(FastAddComponent.this, playComponent.getRendererFor(f), true);
    }

    @Override
    protected void componentDropped(JComponent c, int startX, int startY,
        int x, int y) {
      try {
        Point2D.Double releasePoint = new Point2D.Double(x, y);
        Point2D.Double feetPoint = new Point2D.Double(0, 0);
        FrameEditor ce = (FrameEditor) c;
        Frame f = ce.getFrame();
        // The release point in component pixels is converted into court coordinates for placing
        // the stencils.
        ce.inverseTransform(releasePoint, feetPoint);

        // if the frame being modified has no stencils and no description yet,
        // switch the editor to its alternate description
        if (f.size() == 0 && f.getDescription().length() == 0) {
          ce.setAlternateDescription();
          ce.invalidate();
          // The editor is invalidated and the play component revalidated and scrolled, so the
          // editor stays in view after its description changes.
          FastDrawGUI.currentPlayEditor().getPlayComponent().validate();
          FastDrawGUI.currentPlayEditor().getPlayComponent().scrollRectToVisible(ce.getBounds());
        }

        List<Stencil> items = source.getCurrent(withBall.isSelected());
        ce.setSelectedStencil(null);
        List<Stencil> added = new ArrayList<Stencil>();
        for (Stencil s : items) {
          // Each source stencil is moved to the click point within the visible rectangle and then
          // copied; the frame and the selection get the copy, while the source keeps its own
          // instance for the next preview.
          s.move(feetPoint.getX(), feetPoint.getY(), f.getCourt().getVisibleRectangle() );
          Stencil toAdd = s.copy();
          f.add(toAdd);
          added.add(toAdd);
          ce.addSelectedStencil(toAdd);
        }
        // The undo record receives the added copies.
        ce.getRestoreManager().addedStencils(f, added);
        f.getPlay().setModified();

        FastDrawGUI.currentPlayLibrary().repaint();
        FastAddComponent.this.repaint();
      } catch (Exception e) {
        new UnhandledExceptionHandler().uncaughtException(e);
      }
    }

    @Override
    protected boolean isStampingEvent(MouseEvent e) {
      // only SHIFT may be held among the keyboard modifiers
      boolean isS = ((e.getModifiersEx() & (MouseEvent.SHIFT_DOWN_MASK
          | MouseEvent.CTRL_DOWN_MASK | MouseEvent.META_DOWN_MASK
          | MouseEvent.ALT_DOWN_MASK)) == (e
          .getModifiersEx() & (MouseEvent.SHIFT_DOWN_MASK))) ? true : false;
      // The left button stamps as chosen, the middle or right button stamps with the ball and
      // turns the toggle on, and any other button does not stamp. For example, SHIFT with a left
      // click passes the mask test, while CTRL with a left click fails it.
      if (isS)
        switch (e.getButton()) {
          case MouseEvent.BUTTON1:
            break;
          case MouseEvent.BUTTON2:
          case MouseEvent.BUTTON3:
            withBall.setSelected(true);
            getDragWindow().repaint();
            break;
          default:
            isS = false;
        }

      return isS;
    }

    @Override
    protected void stampingUpdate(InputEvent e) {
      super.stampingUpdate(e);

      boolean shift = e.isShiftDown();
      // Only a change in SHIFT updates the toggle and repaints the drag window.
      if (shift != lastShift) {
        withBall.setSelected(shift);
        lastShift = shift;
        getDragWindow().repaint();
      }
    }

    @Override
    protected boolean stampingCompleted(MouseEvent e) {
      super.stampingCompleted(e);
      // While the source has more stencils, returning false keeps stamping, and the toggle goes
      // back to the SHIFT state, undoing a ball forced by a right click. When the source runs out,
      // the editor switches to FastMotion if that is enabled, otherwise to general mode, and true
      // ends stamping.
      if (source.advance()) {
        withBall.setSelected(lastShift);
        return false;
      } else {
        if (playComponent.getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled())
          playComponent.setMode(PlayComponent.EditMode.FAST_MOTION);
        else
          playComponent.setMode(PlayComponent.EditMode.GENERAL);
        return true;
      }
    }

    @Override
    protected void stampingAbandoned() {
      super.stampingAbandoned();
      // Only FAST_ADD mode is left; any other mode set in the meantime is kept.
      if (playComponent.getMode() == PlayComponent.EditMode.FAST_ADD)
        playComponent.setMode(PlayComponent.EditMode.GENERAL);

    }

    @Override
    protected void doTargetPopup(MouseEvent e) {
      if (e.getSource() instanceof FrameEditor) {
        FrameEditor fe = (FrameEditor) e.getSource();
        new FrameEditorPopupMenu(fe).show(fe, e.getX(), e.getY());
      }

    }

    @Override
    protected void cleanup() {
      super.cleanup();
      dispose();
    }

  }

}
