package com.wellarel.fastdraw.stencil;

/**
 * Base of the translucent areas that shade part of the court. Shading lies under every other
 * stencil, and a motion can be drawn over it unless it is selected.
 */
public abstract class ShadingStencil extends Stencil {

    @Override
    public int getRenderLevel() {
        // Below the default level of 100, so shading is drawn first and lies underneath.
        return 10;
    }
}
