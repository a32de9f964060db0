package com.wellarel.fastdraw.stencil;

/**
 * A screen route with an angular shape. The angular shapes have the same
 * behavior except for being rendered differently.
 */
public class AngledScreenStencil extends AngleStencil {

  /**
   * This all-zero constructor exists only to be called by reflection. It uses the TEE cap instead
   * of an arrow.
   */
  @SuppressWarnings("unused")
  private AngledScreenStencil() {
    super(0, 0, 0, 0, 0, 0, defaultStroke, StraightStencil.TEE);
  }

  public AngledScreenStencil(double x1, double y1, double x2, double y2, double x3, double y3) {
    super(x1, y1, x2, y2, x3, y3, defaultStroke, StraightStencil.TEE);
  }

  public AngledScreenStencil(double x1, double y1) {
    // The default shape starts at the given point, goes up defaultLength, then runs right
    // defaultLength.
    this(x1, y1, x1, y1 - defaultLength, x1 + defaultLength, y1 - defaultLength);
  }

  @Override
  public short getStencilCode() {
    // This code identifies the type when saved; changing it breaks files already written.
    return 106;
  }
}
