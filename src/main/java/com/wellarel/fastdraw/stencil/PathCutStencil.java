package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * Stencil for drawing a cut route. The operations are inherited from <code>PathStencil</code>.
 *
 * @see Stencil
 * @see PathStencil
 */
public class PathCutStencil extends PathStencil {

    /**
     * Creates a default <code>PathCutStencil</code> without points.
     */
    private PathCutStencil() {
        // A cut route draws with the default stroke and ends in an arrow head.
        this(null, null);
    }

    /**
     * Constructs a <code>PathCutStencil</code> without points. The arguments are ignored.
     *
     * @param offset    Ignored.
     * @param direction Ignored.
     */
    public PathCutStencil(double offset, double direction) {
        // offset and direction are unused. The stencil starts with null points, so it needs read
        // or the point constructor before rendering or bounds.
        this(null, null);
    }

    /**
     * Constructor for the segments in this stencil
     *
     * @param offset   The points of the route
     * @param segments The straight or curved portions of the segments
     */
    public PathCutStencil(Point2D.Float[] offset, int[] segments) {
        super(offset, segments, defaultStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        // This code identifies cut routes in saved data and must not collide with the other path
        // codes 0xa0 to 0xa2.
        return 0x009f;
    }
}
