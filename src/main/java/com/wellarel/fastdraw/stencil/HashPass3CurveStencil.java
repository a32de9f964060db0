/*
 * A curved stencil variant that passes 3 as the last argument to HashPassCurveStencil and reports
 * stencil code 184.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass3CurveStencil extends HashPassCurveStencil {

  private HashPass3CurveStencil() {
    this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
  }

  /**
   * Builds both control points from the start and defaultLength, the first at y -
   * defaultLength*4/3 and the second at y - defaultLength.
   */
  public HashPass3CurveStencil(double x, double y) {
    this(
      x,
      y,
      x - (defaultLength / 2),
      y - (defaultLength * 4 / 3),
      x + defaultLength,
      y - defaultLength);
  }

  public HashPass3CurveStencil(
    double start_x,
    double start_y,
    double control1_x,
    double control1_y,
    double control2_x,
    double control2_y) {
    super(start_x, start_y, control1_x, control1_y, control2_x, control2_y, 3);
  }

  public short getStencilCode() {
    return 184;
  }
}
