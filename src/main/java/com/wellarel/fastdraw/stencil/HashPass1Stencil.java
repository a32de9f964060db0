/*
 * Passes 1 to HashPassStencil and reports code 164; given one point, it ends the segment at x +
 * defaultLength*5/4 on the same y.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass1Stencil extends HashPassStencil {

  private HashPass1Stencil() {
    this(0.0, 0.0, 0.0, 0.0);
  }

  public HashPass1Stencil(double x, double y) {
    this(x, y, x + (HashPassStencil.defaultLength * 5 / 4), y);
  }

  public HashPass1Stencil(double start_x, double start_y, double end_x, double end_y) {
    super(start_x, start_y, end_x, end_y, 1);
  }

  public short getStencilCode() {
    return 164;
  }
}
