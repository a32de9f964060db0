/*
 * Quadratic-curve pass stencil that draws the curve through its superclass, then a column of
 * hashCount hash marks centered on the curve's midpoint. The hash count is carried through copy
 * and equals.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public abstract class HashPassCurveStencil extends CurveStencil {
  private int hashCount;

  public HashPassCurveStencil(double x1, double y1, double ctrlX, double ctrlY, double x2, double y2, int hashCount) {
    super(x1, y1, ctrlX, ctrlY, x2, y2, defaultStroke, ARROW);
    this.hashCount = hashCount;
  }

  public Stencil copy() {
    HashPassCurveStencil result = (HashPassCurveStencil) super.copy();
    result.hashCount = hashCount;
    return result;
  }

  public boolean equals(Object obj) {
    boolean result = super.equals(obj);
    if (result)
      return ((HashPassCurveStencil) obj).hashCount == hashCount;
    else
      return result;
  }
  
  public void render(Graphics2D g2d, RenderProperties props) {
    super.render(g2d, props);
    // The angle points from end to start plus π/2, so after the rotation the local y axis runs
    // along the chord from start to end.
    double theta = Math.PI / 2 + Math.atan2(curve.getY1() - curve.getY2(), curve.getX1() - curve.getX2());
    AffineTransform at = g2d.getTransform();
    // The point (ctrl + (p1 + p2)/2)/2 equals 0.25·p1 + 0.5·ctrl + 0.25·p2, which is the quadratic
    // curve at t = 0.5.
    g2d.translate((curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2d) / 2d, (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2d) / 2d);
    g2d.rotate(theta);
    // Shifts back half the stack so the marks sit symmetrically; for example, 5 hashes at unit
    // spacing land at -2 through 2.
    g2d.translate(0, -(hashCount - 1) / 2f);
    for(int i = 0; i < hashCount; i++) {
      g2d.fill(TEE);
      g2d.translate(0, 1);
    }
    // Restores the caller's transform so the translations and rotation don't affect later drawing.
    g2d.setTransform(at);
  }

}
