/*
 * Palette icon for one court position: it paints a PositionStencil template, scaled up, as its
 * icon, sizes itself from the position's shape in the current project, and gives every stencil it
 * creates this position's name.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

public class PositionStencilIcon extends StencilIcon 
{
  Position.Name name;

  public PositionStencilIcon(Position.Name name, int textOrientation)
  {
    super(null, null, textOrientation, PositionStencil.class, arial.deriveFont(Font.BOLD, 10));

    // The position is fetched here only to build the tooltip; painting and sizing fetch it again
    // by name.
    Position p = Project.getCurrent().positions.getPosition(name);

    this.name = name;

    stencilTemplate = new PositionStencil(0,0,name);
    renderPropsPalette.isPaletteIcon = true;

    setIcon(new Icon(){
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
        AffineTransform xform = ((Graphics2D) g).getTransform();
        Rendering.push(g, Rendering.normalRenderingHints);
        ((Graphics2D) g).translate(10,2 + ((getHeight()-5)/2));
        ((Graphics2D) g).scale(3.5,3.5);
        ((PositionStencil)stencilTemplate).renderShape((Graphics2D) g, renderPropsPalette,null);
        ((Graphics2D) g).setTransform(xform);
        Rendering.pop(g);
      }
      public int getIconWidth() { return 20; }
      public int getIconHeight() 
      { 
        try { 
          // The position is looked up on every call, so a shape change shows without a new icon: a
          // position with shape None is 10 tall, any other is 20, and a failed lookup yields 0.
          return Project.getCurrent().positions.getPosition(PositionStencilIcon.this.name).getShape() == Position.Shape.None ? 10 : 20; }
        catch (Exception ex) { return 0; }
      }
     });
    setToolTipText(p.getName().name().replace('_',' ').trim());
  }

  public Stencil createStencil(double x, double y)
  {
    PositionStencil rslt = (PositionStencil) super.createStencil(x,y);
    // Setting the name makes the created stencil match this icon's position rather than the
    // template's defaults.
    rslt.setName(name);
    return rslt;
  }

  @Override
  public boolean startInEditMode() { return false; }
}
