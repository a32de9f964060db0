/*
 * A FastAddSource that never supplies stencils or fast add: every query returns false or null, and
 * only the enabled flag is kept.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;

public class GenericFastAddSource implements FastAddSource {
  
  /**
   * Static, so enabling it on one instance enables it on all instances.
   */
  static boolean enabled = false;
  
  public boolean advance() {
    return false;
  }
  
  public boolean reset(Frame frame) {
    return false;
  }
  
  public boolean canFastAdd(Frame frame) {
    return false;
  }
  
  public List<Stencil> getCurrent(boolean isMove) {
    return null;
  }
  
  public boolean supportsBallPossession() {
    return false;
  }

  public boolean isFastAddEnabled() {
    return enabled;
  }

  public void setFastAddEnabled(boolean enabled) {
    GenericFastAddSource.enabled = enabled;
  }
}
