package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * Stencil for drawing a pass route. The operations are inherited from <code>PathStencil</code>.
 *
 * @see Stencil
 * @see PathStencil
 */
public class PathPassStencil extends PathStencil {

    /**
     * Creates a default <code>PathPassStencil</code> without points.
     */
    private PathPassStencil() {
        // A pass route uses passStroke with an arrow head.
        this(null, null);
    }

    /**
     * Constructs a <code>PathPassStencil</code> without points. The arguments are ignored.
     *
     * @param offset    Ignored.
     * @param direction Ignored.
     */
    public PathPassStencil(double offset, double direction) {
        // The arguments are unused. Points and path stay null until read fills them.
        this(null, null);
    }

    /**
     * Constructor for the segments in this stencil
     *
     * @param offset   The points of the pass route
     * @param segments The straight or curved portions of the segments
     */
    public PathPassStencil(Point2D.Float[] offset, int[] segments) {
        super(offset, segments, passStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        // This code identifies pass routes in saved data; changing it breaks loading of existing
        // files.
        return 0x00a1;
    }
}
