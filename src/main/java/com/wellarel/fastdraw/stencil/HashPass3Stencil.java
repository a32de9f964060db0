/*
 * Passes 3 to HashPassStencil and reports code 166; the one-point constructor ends the segment
 * defaultLength*5/4 to the right at the same y.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass3Stencil extends HashPassStencil {

  private HashPass3Stencil() {
    this(0.0, 0.0, 0.0, 0.0);
  }

  public HashPass3Stencil(double x, double y) {
    this(x, y, x + (HashPassStencil.defaultLength * 5 / 4), y);
  }

  public HashPass3Stencil(double start_x, double start_y, double end_x, double end_y) {
    super(start_x, start_y, end_x, end_y, 3);
  }

  public short getStencilCode() {
    return 166;
  }
}
