package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * Stencil for drawing a screen route. The operations are inherited from <code>PathStencil</code>.
 *
 * @see Stencil
 * @see PathStencil
 */
public class PathScreenStencil extends PathStencil {

    /**
     * Creates a default <code>PathScreenStencil</code> without points.
     */
    private PathScreenStencil() {
        // A screen route ends in a TEE cap instead of an arrow.
        this(null, null);
    }

    /**
     * Constructs a <code>PathScreenStencil</code> without points. The arguments are ignored.
     *
     * @param offset    Ignored.
     * @param direction Ignored.
     */
    public PathScreenStencil(double offset, double direction) {
        // The arguments are unused. The stencil has no points until read runs.
        this(null, null);
    }

    /**
     * Constructor for the segments in this stencil
     *
     * @param offset   The points of the route
     * @param segments The straight or curved portions of the segments
     */
    public PathScreenStencil(Point2D.Float[] offset, int[] segments) {
        // Unlike the other path routes, this one is capped by the TEE shape.
        super(offset, segments, defaultStroke, StraightStencil.TEE);
    }

    @Override
    public short getStencilCode() {
        // This code identifies screen routes in saved data, next after the pass code 0xa1.
        return 0x00a2;
    }
}
