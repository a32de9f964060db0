/*
 * Paints a court scaled to fit the component, optionally with a frame's stencils drawn over it,
 * and maps mouse points back into court coordinates. Each paint rebuilds an AffineTransform step
 * for step with the graphics transform, so toFeet inverts whatever the last paint used. setCourt
 * and setFrame only store state and repaint. A court must be set before the first paint.
 */
package com.wellarel.fastdraw.court;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * <p>
 * A preview component designed for showing rendered court images.
 * 
 * </p>
 **/
public class CourtPreview extends JComponent {

    Court court;

    Frame frame;

    /**
     * Offset in court units applied only to the stencils, after the court has been drawn.
     */
    double tx, ty;

    /**
     * Pixels per court unit, as computed by the most recent paint.
     */
    double scale;

    RenderProperties renderProps = new RenderProperties();

    /**
     * Mirrors the rotation, scale and translations applied to the graphics, except the stencil
     * offset; toFeet inverts it.
     */
    AffineTransform transform = new AffineTransform();

    /** Creates a new CourtPreview */
    public CourtPreview() {
        this.setBackground(Color.white);
    }

    public CourtPreview(Court court) {
        this.court = court;
        this.setBackground(Color.white);
    }

    public Court getCourt() {
        return court;
    }

    public void setCourt(Court court) {
        this.court = court;
        repaint();
    }

    public RenderProperties getRenderProperties() {
        return renderProps;
    }

    /**
     * Set the frame to render in the preview.
     * 
     * @param offsetX
     *            An additional offset to apply to the frame
     * @param offsetY
     *            An additional offset to apply to the frame
     */
    public void setFrame(Frame f, double offsetX, double offsetY) {
        this.frame = f;
        tx = offsetX;
        ty = offsetY;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        transform.setToIdentity();
        Graphics2D g2 = (Graphics2D) g;
        g.setColor(Color.white);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(Color.black);

        g2.translate(0, 0);
        transform.translate(0, 0);

        // Per-axis fit factors; taking the smaller one keeps the whole court visible. For a 250 by
        // 400 component and a 50 by 94 court, sx is 5 and sy about 4.26, so the scale is 4.26.
        double sx = getSize().width / court.getFullCourtRectangle().getWidth();
        double sy = getSize().height / court.getFullCourtRectangle().getHeight();

        // A horizontal court is turned a quarter turn counter-clockwise, so the component width
        // now spans the court's height and the factors are recomputed with the sides swapped.
        if (court.getOrientation() == Court.Orientation.Horizontal) {
            g2.rotate(-Math.PI / 2.0);
            transform.rotate(-Math.PI / 2.0);
            sx = getSize().width / court.getFullCourtRectangle().getHeight();
            sy = getSize().height / court.getFullCourtRectangle().getWidth();
        }

        scale = Math.min(sx, sy);
        g2.scale(scale, scale);
        transform.scale(scale, scale);

        if (court.getOrientation() == Court.Orientation.Horizontal) {
            // After the rotation, court x maps to negative screen y; shifting by the court width
            // moves the court back below the top edge.
            g2.translate(-court.getFullCourtRectangle().getWidth(), 0);
            transform.translate(-court.getFullCourtRectangle().getWidth(), 0);
        }

        // The rendering hints pushed here are restored by the matching pop at the end of the
        // method.
        Rendering.push(g, Rendering.normalRenderingHints);

        renderProps.court = court;
        // When a frame is shown, the frame's own court decides which corner of the drawing lands
        // at the component origin.
        Rectangle2D.Double r = (frame != null ? frame.getCourt() : court).getFullCourtRectangle();

        g2.translate(-r.x, -r.y);
        transform.translate(-r.x, -r.y);
        court.render(g2, renderProps, false);

        if (frame != null) {
            g2.translate(tx, ty);

            for (Stencil st : frame) {
                st.renderImpl(g2, renderProps);
            }
        }

        Rendering.pop(g);
    }

    public Point2D.Double toFeet(Point clickPoint) {
        Point2D.Double ret = new Point2D.Double();
        try {
            // If the transform cannot be inverted, for example when a zero-sized component made
            // the scale zero, the trace is printed and the point (0, 0) is returned.
            transform.inverseTransform(clickPoint, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public Dimension getPreferredSize() {
        // Football, soccer and volleyball get a 300 by 300 square; every other sport gets 250 wide
        // by 400 tall.
        switch (Project.getCurrent().getSport()) {
            case FOOTBALL:
            case SOCCER:
            case VOLLEYBALL:
                return new Dimension(300, 300);
        }
        return new Dimension(250, 400);
    }

}
