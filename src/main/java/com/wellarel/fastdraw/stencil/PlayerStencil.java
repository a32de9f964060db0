package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * A stencil that stands for a player: it has a centre, a size, and a place beside it where the
 * ball is drawn when the player holds it.
 */
public interface PlayerStencil {

    /**
     * isPlayer tests for this interface, so implementing it makes a stencil count as a player.
     */
    Point2D.Double getPoint();

    void setPoint(Point2D point);

    /**
     * Offset from the centre to where the player's ball is drawn.
     */
    Point2D.Double getBallOffset();

    /**
     * Diameter of a round player, or 0 for one that is not round.
     */
    double getDiameter();
}
