package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * Stencil for drawing a dribble route. The operations are inherited from <code>PathStencil</code>.
 *
 * @see Stencil
 * @see PathStencil
 */
public class PathDribbleStencil extends PathStencil {

    /**
     * Creates a default <code>PathDribbleStencil</code> without points.
     */
    private PathDribbleStencil() {
        // A dribble route uses the sinusoid stroke to draw a wavy line, with an arrow head.
        this(null, null);
    }

    /**
     * Constructs a <code>PathDribbleStencil</code> without points. The arguments are ignored.
     *
     * @param offset    Ignored.
     * @param direction Ignored.
     */
    public PathDribbleStencil(double offset, double direction) {
        // The arguments are unused. Points stay null until read supplies them.
        this(null, null);
    }

    /**
     * Constructor for the segments in this stencil
     *
     * @param offset   The points of the route
     * @param segments The straight or curved portions of the segments
     */
    public PathDribbleStencil(Point2D.Float[] offset, int[] segments) {
        super(offset, segments, sinusoidStroke, StraightStencil.ARROW);
    }

    @Override
    public short getStencilCode() {
        // This code identifies dribble routes in saved data and sits between the cut code 0x9f and
        // the pass code 0xa1.
        return 0x00a0;
    }
}
