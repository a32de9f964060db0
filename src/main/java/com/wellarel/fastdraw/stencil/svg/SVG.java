/*
 * Enumerates the SVG drawings bundled beside this class. Each is tied to a resource name and, for
 * most, an offset for where a ball sits relative to the figure. On the first paint, a constant
 * builds its own SVGPainter and, for the figures and the ball, a ColorSwapperGraphics; both are
 * cached in the constant and reused. Later paints with a colour route drawing through the cached
 * swapper, so one fixed colour in the drawing is replaced. The flip methods map each constant to
 * its mirror image.
 */
package com.wellarel.fastdraw.stencil.svg;

import com.wellarel.fastdraw.position.PropertyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.net.URL;

public enum SVG
{
   D1("Dribble 1.svg", new Point2D.Double(3, 4.5)),
   D2("Dribble 2.svg", new Point2D.Double(-1, 6)),
   D3("Dribble 3.svg", new Point2D.Double(-3.5, 4.5)),
   D4("Dribble 4.svg", new Point2D.Double(4.7, 4.2)),
   D6("Dribble 6.svg", new Point2D.Double(-4.7, 4.2)),
   D7("Dribble 7.svg", new Point2D.Double(3, 3)),
   D8("Dribble 8.svg", new Point2D.Double(0, -7)),
   D9("Dribble 9.svg", new Point2D.Double(-3, 3)),

   I2("Inbounds 2.svg", new Point2D.Double(.2, -6.2)),
   I4("Inbounds 4.svg", new Point2D.Double(0, -6.2)),
   I6("Inbounds 6.svg", new Point2D.Double(0, -6.2)),
   I8("Inbounds 8.svg", new Point2D.Double(0, -6.2)),

   T1("Tackle 1.svg", new Point2D.Double(4.5, 4.5)),
   T3("Tackle 3.svg", new Point2D.Double(-4.5, 4.5)),
   T7("Tackle 7.svg", new Point2D.Double(5.0, -1)),
   T9("Tackle 9.svg", new Point2D.Double(-5.0, -1)),

   G2("Goalie 2.svg", new Point2D.Double(0, 5)),
   G4("Goalie 4.svg", new Point2D.Double(3, 3)),
   G6("Goalie 6.svg", new Point2D.Double(-3, 3)),
   G8("Goalie 8.svg", new Point2D.Double(0, 3)),

   BALL("Ball.svg"),
   TheGun("TheGun.svg"),
   TheGunNet("TheGunNet.svg");

   private String         resourceName;
   /**
    * Null for BALL, TheGun and TheGunNet, which use the one-argument constructor; getBallOffset
    * needs it to be set.
    */
   private Point2D.Double ballOffset;

   private SVGPainter          painter;
   private ColorSwapperGraphics swapper;

   SVG(String resourceName)
   {
      this.resourceName = resourceName;
   }

   SVG(String resourceName, Point2D.Double ballOffset)
   {
      this.resourceName = resourceName;
      this.ballOffset = ballOffset;
   }

   public URL getResource()
   {
      // A name without a leading slash is looked up relative to this class's package.
      return getClass().getResource(resourceName);
   }

   public InputStream getResourceAsStream()
   {
      return getClass().getResourceAsStream(resourceName);
   }

   public void paint(Graphics2D g)
   {
      paint(g, null);
   }
   
   public void paint(Graphics2D g, Color color)
   {
      if (painter == null)
      {
         painter = new SVGPainter(this);
         // The ordinal test relies on declaration order: every constant from D1 through G8 gets
         // red (237, 28, 36) swapped, so inserting a constant before G8 changes which drawings are
         // recoloured.
         if (ordinal() <= G8.ordinal())
            swapper = new ColorSwapperGraphics(new Color(237, 28, 36));
         if (ordinal() == BALL.ordinal())
            swapper = new ColorSwapperGraphics(new Color(255, 255, 255));
      }
      // With no colour, or for TheGun and TheGunNet, which get no swapper, the drawing is painted
      // as is.
      if (swapper != null && color != null)
      {
         // The single cached swapper is rebound to the caller's graphics on each call.
         swapper.setBase(g, color);
         painter.paint(swapper);
      }
      else
         painter.paint(g);
   }

   public SVG getLeftRightFlip()
   {
      // Each pair maps both ways, for example D1 to D3 and D3 to D1. Constants without a listed
      // mirror, such as D2 or BALL, return themselves.
      switch (this)
      {
         case D1:
            return D3;
         case D4:
            return D6;
         case D7:
            return D9;
         case T1:
            return T3;
         case I4:
            return I6;
         case T7:
            return T9;
         case G4:
            return G6;
         case D3:
            return D1;
         case D6:
            return D4;
         case D9:
            return D7;
         case T3:
            return T1;
         case I6:
            return I4;
         case T9:
            return T7;
         case G6:
            return G4;
         default:
            return this;
      }
   }

   public SVG getTopBottomFlip()
   {
      // Pairs map both ways, such as D2 with D8 and I2 with I8. D4, D6, I4, I6, G4, G6 and the
      // non-figures return themselves.
      switch (this)
      {
         case D1:
            return D7;
         case D7:
            return D1;
         case T1:
            return T7;
         case T7:
            return T1;
         case D3:
            return D9;
         case D9:
            return D3;
         case T3:
            return T9;
         case T9:
            return T3;
         case D2:
            return D8;
         case I2:
            return I8;
         case G2:
            return G8;
         case D8:
            return D2;
         case I8:
            return I2;
         case G8:
            return G2;
         default:
            return this;
      }
   }

   public Point2D.Double getBallOffset()
   {
      // Returns a copy so callers cannot change the constant's shared offset.
      return new Point2D.Double(ballOffset.x, ballOffset.y);
   }

   public static final PropertyList<SVG> list = new PropertyList<SVG>(SVG.class);
}
