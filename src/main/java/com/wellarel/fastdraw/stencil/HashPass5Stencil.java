/*
 * Straight hash pass with five hash marks, reporting stencil code 180.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass5Stencil extends HashPassStencil {
  private HashPass5Stencil() {
    this(0, 0, 0, 0);
  }

  public HashPass5Stencil(double x, double y) {
    // The default end lies on the same y, defaultLength * 5/4 to the right.
    this(x, y, x + defaultLength * 5 / 4f, y);
  }

  public HashPass5Stencil(double x1, double y1, double x2, double y2) {
    super(x1, y1, x2, y2, 5);
  }

  public short getStencilCode() {
    return 180;
  }
}
