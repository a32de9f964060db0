package com.wellarel.fastdraw.stencil;

/**
 * A straight cut route.
 */
public class StraightCutStencil extends StraightStencil {

  /**
   * This all-zero constructor exists only to be called by reflection before the fields are set.
   */
  @SuppressWarnings("unused")
  private StraightCutStencil() {
    this(0, 0, 0, 0);
  }

  public StraightCutStencil(double x1, double y1, double x2, double y2) {
    // The plain stroke with the arrow cap is read as CUT. With defaultLength 6, a line from (10,
    // 5) ends at (16, 5).
    super(x1, y1, x2, y2, defaultStroke, ARROW);
  }

  public StraightCutStencil(double x1, double y1) {
    // The default line runs defaultLength to the right of the given point.
    this(x1, y1, x1 + defaultLength, y1);
  }

  @Override
  public short getStencilCode() {
    // This code identifies the type when saved; changing it breaks files already written.
    return 119;
  }
}
