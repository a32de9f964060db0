/*
 * Palette icon for a stencil saved earlier: it shifts the saved stencil so that its bounds start
 * at the origin, scales it to fit a 30 by 40 icon, and places copies of it when used. Its popup
 * menu hides or renames the entry by writing into the stencil's DataTree node, and removes the
 * group's container once its last icon is gone.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.bushe.swing.event.EventBus;

public class SavedStencilIcon extends StencilIcon 
{
  public static final int HEIGHT = 40, WIDTH = 30;
  Rectangle2D bounds;
  double scale;
  DataTree node;

  public SavedStencilIcon(Stencil s, String name, DataTree node)
  {
    super(name, null, 2, null, arial.deriveFont(Font.BOLD, 10));
    setIconTextGap(5);
    this.stencilTemplate = s;
    this.node = node;
    renderPropsPalette.isPaletteIcon = true;
    // Bounds are taken for the vertical court orientation, and the template itself is moved below,
    // so the stencil passed in is changed.
    bounds = s.getBoundingRectangle(Court.Orientation.Vertical);

    // normalize stencil so minimum point is located at (0,0)
    s.move(-bounds.getMinX(), -bounds.getMinY(), null);

    // re-get bounds to reflect new location
    bounds = s.getBoundingRectangle(Court.Orientation.Vertical);

    // reduce scaling for a bit of a margin
    scale = 0.7 * Math.min((double)HEIGHT / bounds.getHeight(), (double)WIDTH / bounds.getWidth());

    // The scale fits the tighter side: bounds of 100 by 50 give min(40/50, 30/100) = 0.3, times
    // 0.7 = 0.21. Painting scales first and then translates in scaled units, so x shifts by
    // (30/0.21 - 100)/2 ≈ 21.4 units, about 4.5 pixels, which centers the 21-pixel-wide drawing in
    // the 30-pixel icon.
    setIcon(new Icon(){
      public int getIconHeight() { return HEIGHT; }
      public int getIconWidth()  { return WIDTH; }
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
        AffineTransform xform = ((Graphics2D) g).getTransform();
        Rendering.push(g, Rendering.normalRenderingHints);
        // center stencil within the icon
        ((Graphics2D) g).scale(scale, scale);
        ((Graphics2D) g).translate(
          ((double)WIDTH / scale - bounds.getWidth())/2.0, 
          ((double)HEIGHT / scale - bounds.getHeight())/2.0);
        stencilTemplate.render((Graphics2D) g, renderPropsPalette);
        Rendering.pop(g);
        ((Graphics2D) g).setTransform(xform);
      }
    });

    addMouseListener(new MouseAdapter(){
      public void mousePressed(MouseEvent e)
      {
        // The popup trigger is checked on both press and release because platforms differ in which
        // of the two events carries it.
        if (e.isPopupTrigger()) showPopup(e.getX(), e.getY());
      }
      public void mouseReleased(MouseEvent e)
      {
        if (e.isPopupTrigger()) showPopup(e.getX(), e.getY());
      }
    });
  }

  public Stencil createStencil(double x, double y)
  {
    Stencil rslt = stencilTemplate.copy();
    // Since the template's bounds start at the origin, this puts the copy's minimum bound corner
    // at (x, y).
    rslt.move(x,y,null);
    return rslt;
  }

  @Override
  public boolean startInEditMode() { return false; }

  public void showPopup(int x, int y)
  {
    JPopupMenu popup = new JPopupMenu();
    popup.add(new AbstractAction("Remove"){
      public void actionPerformed(ActionEvent e)
      {
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
          FastDrawGUI.getUI().getFrame(), "Delete Saved Arrow?","FastDraw",
          JOptionPane.YES_NO_OPTION))
        {
          // Removal only sets hide on the node; when the container becomes empty, the group's node
          // is hidden too and the container leaves the palette, and then listeners receive
          // StencilRemoved.
          node.put("hide",true);
          StencilIconContainer container = (StencilIconContainer) getParent();
          container.remove(SavedStencilIcon.this);
          if (container.getComponentCount() == 0) 
          {
            node.getParent().put("hide",true);
            container.getParent().remove(container);
          }
          EventBus.publish(new SavedStencilManager.StencilRemoved());
          FastDrawGUI.getUI().getFrame().repaint();
        }
      }
    });
    popup.add(new AbstractAction("Rename..."){
      public void actionPerformed(ActionEvent e)
      {
        String name = (String) JOptionPane.showInputDialog(
          FastDrawGUI.getUI().getFrame(), "Rename Saved Arrow:", "FastDraw", 
          -1, null, null, getText());
        
        if (name != null && name.trim().length() > 0)
        {
          name = name.trim();
          // The trimmed name goes to both the node and the label, while a cancelled or blank entry
          // changes nothing.
          node.put("name", name);
          SavedStencilIcon.this.setText(name);
          SavedStencilIcon.this.repaint();
        }            
      }
    });
    popup.show(SavedStencilIcon.this, x, y);
  }
}
