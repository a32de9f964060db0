/*
 * A placeholder court: a fixed 50 by 50 square drawn only as an outline, surrounded by a 3-unit
 * margin that serves as both the visible and the full court rectangle. It has no grid, background
 * or bounding box, sits at origin (0, 0), and is not meant to be written or read; its factory only
 * creates new instances.
 */
package com.wellarel.fastdraw.court;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EmptyCourt extends Court {

    private static final Rectangle2D.Double boundingBox = new Rectangle2D.Double(0, 0, 50, 50);
    /**
     * The square grown by 3 on every side, giving origin (-3, -3) and size 56 by 56.
     */
    private static final Rectangle2D.Double outerBox = new Rectangle2D.Double(boundingBox.getX()-3, boundingBox.getY()-3, boundingBox.getWidth()+6, boundingBox.getHeight()+6);

    @Override
    public void renderLines(Graphics2D g, RenderProperties props) {
        g.setStroke(strokeBoundingBox);
        g.draw(getSubCourtRectangle());
    }

    @Override
    public void renderGrid(Graphics2D g, RenderProperties props) {
    }

    @Override
    public void renderBackground(Graphics2D g, RenderProperties props) {
    }

    @Override
    public void renderBoundingBox(Graphics2D g, RenderProperties props) {
    }

    @Override
    public Rectangle2D.Double getSubCourtRectangle() {
        return boundingBox;
    }

    @Override
    public Rectangle2D.Double getVisibleRectangle() {
        return outerBox;
    }

    @Override
    public Rectangle2D.Double getFullCourtRectangle() {
        return outerBox;
    }

    @Override
    public Court copy() {
        // Returns the same object, so a change made through the copy also reaches the original.
        return this;
    }

    @Override
    public double getOriginX() {
        return 0;
    }

    @Override
    public double getOriginY() {
        return 0;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // With assertions disabled this writes nothing to the stream.
        assert (false) : "An EmptyCourt should never get written";
    }

    @Override
    public CourtFactory getFactory() {
        return new CourtFactory() {
            // With assertions disabled, both read methods ignore their input and return a new
            // EmptyCourt.
            public Court read(byte[] arr) {
                assert (false) : "An EmptyCourt should never get read";
                return new EmptyCourt();
            }

            public Court read(DataInputStream in) throws IOException {
                assert (false) : "An EmptyCourt should never get read";
                return new EmptyCourt();
            }

            // The requested court type is ignored.
            public Court create(CourtType type) {
                return new EmptyCourt();
            }
        };
    }
}
