/*
 * A curved stencil variant that passes 4 as the last argument to HashPassCurveStencil and reports
 * stencil code 185.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass4CurveStencil extends HashPassCurveStencil {

  private HashPass4CurveStencil() {
    this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
  }

  /**
   * Control points go to (x - defaultLength/2, y - defaultLength*4/3) and (x + defaultLength, y -
   * defaultLength), the same layout as the other curve variants.
   */
  public HashPass4CurveStencil(double x, double y) {
    this(
      x,
      y,
      x - (defaultLength / 2),
      y - (defaultLength * 4 / 3),
      x + defaultLength,
      y - defaultLength);
  }

  public HashPass4CurveStencil(
    double start_x,
    double start_y,
    double control1_x,
    double control1_y,
    double control2_x,
    double control2_y) {
    super(start_x, start_y, control1_x, control1_y, control2_x, control2_y, 4);
  }

  public short getStencilCode() {
    return 185;
  }
}
