/*
 * Passes 4 to HashPassStencil and reports code 179; given one point, the end lands at x +
 * defaultLength*5/4 with y unchanged.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass4Stencil extends HashPassStencil {

  private HashPass4Stencil() {
    this(0.0, 0.0, 0.0, 0.0);
  }

  public HashPass4Stencil(double x, double y) {
    this(x, y, x + (HashPassStencil.defaultLength * 5 / 4), y);
  }

  public HashPass4Stencil(double start_x, double start_y, double end_x, double end_y) {
    super(start_x, start_y, end_x, end_y, 4);
  }

  public short getStencilCode() {
    return 179;
  }
}
