package com.wellarel.fastdraw.stencil;

/**
 * A screen route made of a straight lead and an S curve, ending in a tee.
 */
public class AngleDoubleCurveScreenStencil extends AngleDoubleCurveStencil {

  /**
   * This all-zero constructor exists only to be called by reflection before the fields are set.
   */
  @SuppressWarnings("unused")
  private AngleDoubleCurveScreenStencil() {
    this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  public AngleDoubleCurveScreenStencil(double x1, double y1, double x2, double y2, double ctrlx1,
      double ctrly1, double ctrlx2, double ctrly2, double x3, double y3) {
    // The plain stroke with the TEE cap is what getMotionType reads as SCREEN when the route has
    // no type of its own.
    super(x1, y1, x2, y2, ctrlx1, ctrly1, ctrlx2, ctrly2, x3, y3, defaultStroke, StraightStencil.TEE);
  }

  /**
   * With defaultLength 6, from (0, 0) the lead ends at (4, 0) and the curve ends at (14, -6).
   */
  public AngleDoubleCurveScreenStencil(double x1, double y1) {
    // A lead of two thirds of defaultLength to the right, then the S curve of the double curved
    // routes from its end.
    this(x1, y1, x1 + 2 * defaultLength / 3, y1,
         x1 + 2 * defaultLength / 3 + 2 * defaultLength, y1 + 2 * defaultLength / 3,
         x1 + 2 * defaultLength / 3 - defaultLength / 2, y1 - 5 * defaultLength / 3,
         x1 + 2 * defaultLength / 3 + 5 * defaultLength / 3, y1 - defaultLength);
  }

  @Override
  public short getStencilCode() {
    // This code identifies the type when saved; changing it breaks files already written.
    return 189;
  }
}
