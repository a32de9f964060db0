package com.wellarel.fastdraw.stencil;

/**
 * A cut route with an angular shape. The angular shapes have the same
 * behavior except for being rendered differently.
 */
public class AngledCutStencil extends AngleStencil {
  /**
   * This all-zero constructor exists only to be called by reflection, for example through
   * copyTypeOnly before the fields are set.
   */
  @SuppressWarnings("unused")
  private AngledCutStencil() {
    super(0, 0, 0, 0, 0, 0, defaultStroke, StraightStencil.ARROW);
  }

  public AngledCutStencil(double x1, double y1, double x2, double y2, double x3, double y3) {
    super(x1, y1, x2, y2, x3, y3, defaultStroke, StraightStencil.ARROW);
  }

  public AngledCutStencil(double x1, double y1) {
    // The default shape starts at the given point, goes up defaultLength, then runs right
    // defaultLength.
    this(x1, y1, x1, y1 - defaultLength, x1 + defaultLength, y1 - defaultLength);
  }

  @Override
  public short getStencilCode() {
    // This code identifies the type when saved; changing it breaks files already written.
    return 104;
  }
}
