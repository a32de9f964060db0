/*
 * Palette icon for one SVG shape: it paints the SVG three times larger inside a fixed 28 by 28
 * icon, and on use creates a new SVGStencil keyed by the SVG's ordinal at the drop point.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

public class SVGStencilIcon extends StencilIcon 
{
  SVG svg;

  public SVGStencilIcon(SVG svg)
  {
    super(null, null, 0, SVGStencil.class, arial.deriveFont(Font.BOLD, 10));
    this.svg = svg;

    renderPropsPalette.isPaletteIcon = true;
    // The template holds the same ordinal that createStencil uses, while the icon paints the SVG
    // directly rather than through this template.
    stencilTemplate = new SVGStencil(0,0,svg.ordinal(),0);
    setIcon(new Icon(){
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
        AffineTransform xform = ((Graphics2D) g).getTransform();
        Rendering.push(g, Rendering.normalRenderingHints);
        ((Graphics2D) g).translate(14,14);
        ((Graphics2D) g).scale(3,3);
        SVGStencilIcon.this.svg.paint((Graphics2D) g, null);
        Rendering.pop(g);
        ((Graphics2D) g).setTransform(xform);
      }
      public int getIconWidth() { return 28; }
      public int getIconHeight() { return 28; }
     });
  }

  public Stencil createStencil(double x, double y)
  {
    // Each call builds a fresh stencil, so placed stencils never share state with the template.
    return new SVGStencil(x, y, svg.ordinal(), 0);
  }

  @Override
  public boolean startInEditMode() { return false; }
}
