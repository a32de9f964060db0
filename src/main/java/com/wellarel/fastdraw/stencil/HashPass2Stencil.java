/*
 * Passes 2 to HashPassStencil and reports code 165; given one point, the segment runs right to x +
 * defaultLength*5/4 at the same y.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass2Stencil extends HashPassStencil {

  private HashPass2Stencil() {
    this(0.0, 0.0, 0.0, 0.0);
  }

  public HashPass2Stencil(double x, double y) {
    this(x, y, x + (HashPassStencil.defaultLength * 5 / 4), y);
  }

  public HashPass2Stencil(double start_x, double start_y, double end_x, double end_y) {
    super(start_x, start_y, end_x, end_y, 2);
  }

  public short getStencilCode() {
    return 165;
  }
}
