/*
 * A curved stencil variant that passes 1 as the last argument to HashPassCurveStencil and reports
 * stencil code 182.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass1CurveStencil extends HashPassCurveStencil {

  private HashPass1CurveStencil() {
    this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
  }

  /**
   * Puts the first control point at (x - defaultLength/2, y - defaultLength*4/3) and the second at
   * (x + defaultLength, y - defaultLength).
   */
  public HashPass1CurveStencil(double x, double y) {
    this(
      x,
      y,
      x - (defaultLength / 2),
      y - (defaultLength * 4 / 3),
      x + defaultLength,
      y - defaultLength);
  }

  public HashPass1CurveStencil(
    double start_x,
    double start_y,
    double control1_x,
    double control1_y,
    double control2_x,
    double control2_y) {
    super(start_x, start_y, control1_x, control1_y, control2_x, control2_y, 1);
  }

  public short getStencilCode() {
    return 182;
  }
}
