/*
 * Wraps a Graphics2D and forwards every call to it, except that setColor and setPaint replace one
 * chosen colour with another. When the incoming colour equals the target given to the constructor,
 * the substitute from setBase is sent instead. The target is fixed per instance, while base and
 * substitute are rebound through setBase, which must run before any drawing because base starts
 * out null. Drawing calls carry no colour of their own, so they pick up whatever colour reached
 * base, swapped or not. Transform, clip, hints and font live only in base, so changes made through
 * the wrapper stay on base afterwards.
 */
package com.wellarel.fastdraw.stencil.svg;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Implement the Graphics2D interface, then in the paint call,
 * just set the color.  When we set the color, if it is the color
 * we want to swap out, then swap it out.
 */
public class ColorSwapperGraphics extends Graphics2D
{
   /**
    * The context that receives every forwarded call; it is null until setBase.
    */
   Graphics2D base;
   /**
    * color is the target to replace and newColor its replacement; only setColor, setPaint and
    * create read them.
    */
   Color color, newColor;
   
   /**
    * The constructor fixes only the colour to look for; nothing can be drawn until setBase
    * supplies a context.
    */
   public ColorSwapperGraphics(Color color)
   {
      this.color = color;
   }
   public Graphics2D getBase()
   {
      return base;
   }
   /**
    * Rebinds both the target graphics and the replacement colour, so one wrapper can be reused
    * across paints by calling this each time.
    */
   public void setBase(Graphics2D base, Color newColor)
   {
      this.base = base;
      this.newColor = newColor;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // Graphics2D
   ///////////////////////////////////////////////////////////////////////////
   public Graphics create()
   {
      // create returns a new wrapper around a child context of base, so calls on it, including
      // dispose, act on the child while this wrapper keeps base.
      // Recoloring carries on in the child.
      ColorSwapperGraphics child = new ColorSwapperGraphics(color);
      child.setBase((Graphics2D) base.create(), newColor);
      return child;
   }
   public Graphics create(int arg0, int arg1, int arg2, int arg3)
   {
      // Unlike create(), this returns the unwrapped child of base, so colours set on it are not
      // swapped.
      return base.create(arg0, arg1, arg2, arg3);
   }
   
   public void setColor(Color c)
   {
      // Color.equals compares the packed RGB including alpha. With target (237, 28, 36), an opaque
      // (237, 28, 36) is swapped, but the same colour at alpha 128 passes through unchanged.
      if (c.equals(color))
         base.setColor(newColor);
      else
         base.setColor(c);
   }

   public void setPaint(Paint paint)
   {
      // Only a Paint equal to the target Color is swapped; other paints, such as gradients, are
      // passed on unchanged.
      if (paint.equals(color))
         base.setPaint(newColor);
      else
         base.setPaint(paint);
   }
   
   
   /**
    * 3D rectangles are drawn by base in its own current colour, which is already the replacement
    * if the last setColor matched.
    */
   public void draw3DRect(int arg0, int arg1, int arg2, int arg3, boolean arg4)
   {
      base.draw3DRect(arg0, arg1, arg2, arg3, arg4);
   }

   public void fill3DRect(int arg0, int arg1, int arg2, int arg3, boolean arg4)
   {
      base.fill3DRect(arg0, arg1, arg2, arg3, arg4);
   }

   public void draw(Shape arg0)
   {
      base.draw(arg0);
   }

   /**
    * Images are drawn with their own pixels, so no recolouring happens for them.
    */
   public boolean drawImage(Image arg0, AffineTransform arg1, ImageObserver arg2)
   {
      return base.drawImage(arg0, arg1, arg2);
   }

   public void drawImage(BufferedImage arg0, BufferedImageOp arg1, int arg2, int arg3)
   {
      base.drawImage(arg0, arg1, arg2, arg3);
   }

   public void drawRenderedImage(RenderedImage arg0, AffineTransform arg1)
   {
      base.drawRenderedImage(arg0, arg1);
   }

   public void drawRenderableImage(RenderableImage arg0, AffineTransform arg1)
   {
      base.drawRenderableImage(arg0, arg1);
   }

   /**
    * Text is drawn in base's current paint, so a swapped colour applies to it just as it does to
    * shapes.
    */
   public void drawString(String arg0, int arg1, int arg2)
   {
      base.drawString(arg0, arg1, arg2);
   }

   public void drawString(String arg0, float arg1, float arg2)
   {
      base.drawString(arg0, arg1, arg2);
   }

   public void drawString(AttributedCharacterIterator arg0, int arg1, int arg2)
   {
      base.drawString(arg0, arg1, arg2);
   }

   public void drawString(AttributedCharacterIterator arg0, float arg1, float arg2)
   {
      base.drawString(arg0, arg1, arg2);
   }

   public void drawGlyphVector(GlyphVector arg0, float arg1, float arg2)
   {
      base.drawGlyphVector(arg0, arg1, arg2);
   }

   public void fill(Shape arg0)
   {
      base.fill(arg0);
   }

   /**
    * Hit testing and device queries involve no colour and go to base unchanged.
    */
   public boolean hit(Rectangle arg0, Shape arg1, boolean arg2)
   {
      return base.hit(arg0, arg1, arg2);
   }

   public GraphicsConfiguration getDeviceConfiguration()
   {
      return base.getDeviceConfiguration();
   }

   /**
    * State setters go straight to base, so a composite, stroke or hint set here remains on the
    * caller's graphics after the wrapper is done.
    */
   public void setComposite(Composite arg0)
   {
      base.setComposite(arg0);
   }

   public void setStroke(Stroke arg0)
   {
      base.setStroke(arg0);
   }

   public void setRenderingHint(RenderingHints.Key arg0, Object arg1)
   {
      base.setRenderingHint(arg0, arg1);
   }

   public Object getRenderingHint(RenderingHints.Key arg0)
   {
      return base.getRenderingHint(arg0);
   }

   public void setRenderingHints(Map<?, ?> arg0)
   {
      base.setRenderingHints(arg0);
   }

   public void addRenderingHints(Map<?, ?> arg0)
   {
      base.addRenderingHints(arg0);
   }

   public RenderingHints getRenderingHints()
   {
      return base.getRenderingHints();
   }

   /**
    * Transform calls change base's transform directly, and the caller sees that same transform on
    * base afterwards.
    */
   public void translate(int arg0, int arg1)
   {
      base.translate(arg0, arg1);
   }

   public void translate(double arg0, double arg1)
   {
      base.translate(arg0, arg1);
   }

   public void rotate(double arg0)
   {
      base.rotate(arg0);
   }

   public void rotate(double arg0, double arg1, double arg2)
   {
      base.rotate(arg0, arg1, arg2);
   }

   public void scale(double arg0, double arg1)
   {
      base.scale(arg0, arg1);
   }

   public void shear(double arg0, double arg1)
   {
      base.shear(arg0, arg1);
   }

   public void transform(AffineTransform arg0)
   {
      base.transform(arg0);
   }

   public void setTransform(AffineTransform arg0)
   {
      base.setTransform(arg0);
   }

   public AffineTransform getTransform()
   {
      return base.getTransform();
   }

   /**
    * getPaint and getColor report base's values, so after a swap they return the replacement
    * colour, not the one that was passed in.
    */
   public Paint getPaint()
   {
      return base.getPaint();
   }

   public Composite getComposite()
   {
      return base.getComposite();
   }

   /**
    * The background colour is not swapped, and clearRect fills with it as given.
    */
   public void setBackground(Color arg0)
   {
      base.setBackground(arg0);
   }

   public Color getBackground()
   {
      return base.getBackground();
   }

   public Stroke getStroke()
   {
      return base.getStroke();
   }

   /**
    * Clipping accumulates on base just like the transform.
    */
   public void clip(Shape arg0)
   {
      base.clip(arg0);
   }

   public FontRenderContext getFontRenderContext()
   {
      return base.getFontRenderContext();
   }

   public Color getColor()
   {
      return base.getColor();
   }

   public void setPaintMode()
   {
      base.setPaintMode();
   }

   /**
    * The XOR alternation colour is passed through without swapping.
    */
   public void setXORMode(Color arg0)
   {
      base.setXORMode(arg0);
   }

   /**
    * Font state belongs to base; the wrapper keeps none of its own.
    */
   public Font getFont()
   {
      return base.getFont();
   }

   public void setFont(Font arg0)
   {
      base.setFont(arg0);
   }

   public FontMetrics getFontMetrics()
   {
      return base.getFontMetrics();
   }

   public FontMetrics getFontMetrics(Font arg0)
   {
      return base.getFontMetrics(arg0);
   }

   public Rectangle getClipBounds()
   {
      return base.getClipBounds();
   }

   public void clipRect(int arg0, int arg1, int arg2, int arg3)
   {
      base.clipRect(arg0, arg1, arg2, arg3);
   }

   public void setClip(int arg0, int arg1, int arg2, int arg3)
   {
      base.setClip(arg0, arg1, arg2, arg3);
   }

   public Shape getClip()
   {
      return base.getClip();
   }

   public void setClip(Shape clip)
   {
      base.setClip(clip);
   }

   public void copyArea(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
   {
      base.copyArea(arg0, arg1, arg2, arg3, arg4, arg5);
   }

   /**
    * Int-based primitives use base's current colour, swapped or not.
    */
   public void drawLine(int arg0, int arg1, int arg2, int arg3)
   {
      base.drawLine(arg0, arg1, arg2, arg3);
   }

   public void fillRect(int arg0, int arg1, int arg2, int arg3)
   {
      base.fillRect(arg0, arg1, arg2, arg3);
   }

   public void drawRect(int arg0, int arg1, int arg2, int arg3)
   {
      base.drawRect(arg0, arg1, arg2, arg3);
   }

   public void clearRect(int arg0, int arg1, int arg2, int arg3)
   {
      base.clearRect(arg0, arg1, arg2, arg3);
   }

   public void drawRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
   {
      base.drawRoundRect(arg0, arg1, arg2, arg3, arg4, arg5);
   }

   public void fillRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
   {
      base.fillRoundRect(arg0, arg1, arg2, arg3, arg4, arg5);
   }

   public void drawOval(int arg0, int arg1, int arg2, int arg3)
   {
      base.drawOval(arg0, arg1, arg2, arg3);
   }

   public void fillOval(int arg0, int arg1, int arg2, int arg3)
   {
      base.fillOval(arg0, arg1, arg2, arg3);
   }

   public void drawArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
   {
      base.drawArc(arg0, arg1, arg2, arg3, arg4, arg5);
   }

   public void fillArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
   {
      base.fillArc(arg0, arg1, arg2, arg3, arg4, arg5);
   }

   public void drawPolyline(int[] arg0, int[] arg1, int arg2)
   {
      base.drawPolyline(arg0, arg1, arg2);
   }

   public void drawPolygon(int[] arg0, int[] arg1, int arg2)
   {
      base.drawPolygon(arg0, arg1, arg2);
   }

   public void drawPolygon(Polygon arg0)
   {
      base.drawPolygon(arg0);
   }

   public void fillPolygon(int[] arg0, int[] arg1, int arg2)
   {
      base.fillPolygon(arg0, arg1, arg2);
   }

   public void fillPolygon(Polygon arg0)
   {
      base.fillPolygon(arg0);
   }

   public void drawChars(char[] arg0, int arg1, int arg2, int arg3, int arg4)
   {
      base.drawChars(arg0, arg1, arg2, arg3, arg4);
   }

   public void drawBytes(byte[] arg0, int arg1, int arg2, int arg3, int arg4)
   {
      base.drawBytes(arg0, arg1, arg2, arg3, arg4);
   }

   /**
    * Every drawImage overload returns base's result, so observers and completion flags behave as
    * they would for base.
    */
   public boolean drawImage(Image arg0, int arg1, int arg2, ImageObserver arg3)
   {
      return base.drawImage(arg0, arg1, arg2, arg3);
   }

   public boolean drawImage(Image arg0, int arg1, int arg2, int arg3, int arg4, ImageObserver arg5)
   {
      return base.drawImage(arg0, arg1, arg2, arg3, arg4, arg5);
   }

   public boolean drawImage(Image arg0, int arg1, int arg2, Color arg3, ImageObserver arg4)
   {
      return base.drawImage(arg0, arg1, arg2, arg3, arg4);
   }

   public boolean drawImage(Image arg0, int arg1, int arg2, int arg3, int arg4, Color arg5, ImageObserver arg6)
   {
      return base.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
   }

   public boolean drawImage(Image arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8,
         ImageObserver arg9)
   {
      return base.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
   }

   public boolean drawImage(Image arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8,
         Color arg9, ImageObserver arg10)
   {
      return base.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
   }

   /**
    * Disposes base itself, so the graphics passed to setBase is no longer usable after this call.
    */
   public void dispose()
   {
      base.dispose();
   }

   public void finalize()
   {
      base.finalize();
   }

   /**
    * Returns base's description rather than one for the wrapper.
    */
   public String toString()
   {
      return base.toString();
   }

   /**
    * Forwards the deprecated clip query to base, like the other clip methods.
    */
   @Deprecated
   public Rectangle getClipRect()
   {
      return base.getClipRect();
   }

   /**
    * Clip queries are answered from base's clip, including any clip added through this wrapper.
    */
   public boolean hitClip(int arg0, int arg1, int arg2, int arg3)
   {
      return base.hitClip(arg0, arg1, arg2, arg3);
   }

   public Rectangle getClipBounds(Rectangle arg0)
   {
      return base.getClipBounds(arg0);
   }
}
