/*
 * Models one horizontal line on the field, stored only as its y position. render draws it from x =
 * 0 to x = 200, move and applyTransform change only y, and write and read persist that single
 * double. Drawing reuses one Line2D and one Stroke held in static fields, so every instance shares
 * them.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A horizontal line across the field at a given y position.
 */
public class YardLineStencil extends Stencil
{
   /**
    * Scratch line shared by all instances; render overwrites its endpoints on every call before
    * drawing it.
    */
   private static Line2D.Double line = new Line2D.Double();
   private static Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
   
   private double y = 0;
   
   private YardLineStencil()
   {
      this(0);
   }
   /**
    * The x argument is ignored and only y is kept.
    */
   public YardLineStencil(double x, double y)
   {
      this(y);
   }
   public YardLineStencil(double y)
   {
      this.y = y;
   }
   
   public int getRenderLevel()
   {
      return 20;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // stencil
   ///////////////////////////////////////////////////////////////////////////
   public Stencil copy()
   {
      YardLineStencil s = (YardLineStencil) copyTypeOnly();
      s.y = y;
      s.stroke = stroke;
      return s;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // Object
   ///////////////////////////////////////////////////////////////////////////  
   public boolean equals(Object object)
   {
      if (this == object)
         return true;
      if (!(object instanceof YardLineStencil))
         return false;
      // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==. y is
      // the only field compared.
      if (Double.compare(((YardLineStencil) object).y, y) != 0)
         return false;
      return true;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // Stencil
   ///////////////////////////////////////////////////////////////////////////  
   public void render(Graphics2D g, RenderProperties renderProperties)
   {
      line.setLine(0, y, 200, y);
      g.setStroke(stroke);
      // Yellow is set only when the stencil has no colour; otherwise the Graphics2D keeps whatever
      // colour it already had.
      if (getColor() == null) 
         g.setColor(Color.yellow);
      g.draw(line);
   }
   
   public boolean intersects(Rectangle2D rectangle2D, Court.Orientation orientation)
   {
      return getBoundingRectangle(orientation).intersects(rectangle2D);
   }

   public void move(double i, double j, Rectangle2D rectangle2D)
   {
      // The horizontal offset i is ignored; y + j is passed to autorangeY together with the
      // rectangle.
      y = autorangeY(y + j, rectangle2D);
   }
   
   public ControlPoint[] getControlPoints(Court.Orientation orientation)
   {
      return new ControlPoint[0];
   }
   
   public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
   {
      // The box is 0.1 tall and centred on y; for y = 10 it spans 9.95 to 10.05.
      return new Rectangle2D.Double(0, y-.05, 200, .1);
   }
   
   public void applyTransform(AffineTransform at)
   {
      Point2D.Double p1 = new Point2D.Double(0, y);
      Point2D.Double p2 = new Point2D.Double(0, 0);
      // Only the y of the transformed point (0, y) is kept, so a translate of (5, 3) takes y = 10
      // to 13 and any x shift is dropped.
      at.transform(p1, p2);
      y = p2.getY();
   }
   
   public Point2D getStart()
   {
      // getStart and getEnd both return (0, y), so start and end coincide.
      return new Point2D.Double(0, y);
   }
   
   public Point2D getEnd()
   {
      return new Point2D.Double(0, y);
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // save & load
   ///////////////////////////////////////////////////////////////////////////
   public void write(DataOutputStream output) throws IOException
   {  
      // The stream holds just y as eight bytes, and read must consume exactly that; read does not
      // consult the version.
      output.writeDouble(y);
   }
   public void read(DataInputStream input, short version) throws IOException
   {
      y = input.readDouble();
   }
   public short getStencilCode()
   {
      return 316;
   }
}
