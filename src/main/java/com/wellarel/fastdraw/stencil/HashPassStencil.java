/*
 * Straight pass stencil that draws its line, the cap at the end point, and a column of hashCount
 * hash marks centered on the line's midpoint. Everything after the line is drawn in a frame
 * anchored at the end point and rotated to the line's direction.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

public abstract class HashPassStencil extends StraightStencil {
  private int hashCount;

  public HashPassStencil(double x1, double y1, double x2, double y2, int hashCount) {
    super(x1, y1, x2, y2, defaultStroke, ARROW);
    this.hashCount = hashCount;
  }

  public Stencil copy() {
    HashPassStencil result = (HashPassStencil) super.copy();
    result.hashCount = hashCount;
    return result;
  }

  public boolean equals(Object obj) {
    boolean result = super.equals(obj);
    if (result)
      return ((HashPassStencil) obj).hashCount == hashCount;
    else
      return result;
  }
  
  public void render(Graphics2D g2d, RenderProperties props) {
    if(stroke != null)
      g2d.setStroke(stroke);
    g2d.draw(line);
    // The angle from end to start plus π/2 makes the local y axis point from start to end.
    double theta = Math.PI / 2 + Math.atan2(line.getY1() - line.getY2(), line.getX1() - line.getX2());
    AffineTransform at = g2d.getTransform();
    g2d.translate(line.getX2(), line.getY2());
    g2d.rotate(theta);
    // The cap is drawn only when getHead() is 0. A Line2D cap is stroked, and any other shape is
    // filled.
    if(getHead() == 0) {
      if(cap instanceof Line2D)
        g2d.draw(cap);
      else
        g2d.fill(cap);
    }
    // Steps back half the line length to reach the midpoint, then back half the stack. For length
    // 10 and 5 hashes this is -7, putting the marks at -2 through 2 around the midpoint.
    g2d.translate(0, -Math.hypot(line.getY1() - line.getY2(), line.getX1() - line.getX2()) / 2 - (hashCount - 1) / 2f);
    for(int i = 0; i < hashCount; i++) {
      g2d.fill(TEE);
      g2d.translate(0, 1);
    }
    g2d.setTransform(at);
  }

}
