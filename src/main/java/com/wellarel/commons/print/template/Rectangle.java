/*
 * Draws a box around a set of child primitives, with optional rounded corners, a solid or
 * two-colour gradient fill, a drop shadow and a border, and with the children inset by the
 * margins. A zero or negative width is taken relative to the width on offer. A zero or negative
 * height grows to fit the children plus the top and bottom insets. Validation parses margins into
 * insets, resolves colours through the template and builds the stroke, gradient and shadow shape;
 * render only reads them. Children lay out and draw in a space shifted by the rectangle's position
 * plus its left and top insets.
 */
package com.wellarel.commons.print.template;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import org.simpleframework.xml.Attribute;

public class Rectangle extends PrimitiveSet {
    /**
     * These are the gradient values that createGradientsAndShadow handles. Any other value leaves
     * gradientPaint null, so render fills with plain bgColor.
     */
    public static final String GRADIENT_NONE = "none";
    public static final String GRADIENT_HORIZONTAL = "horizontal";
    public static final String GRADIENT_VERTICAL = "vertical";

    /**
     * A value below 1 is relative to the width on offer: the result is available width minus x
     * plus this value. For example, 500 on offer with x 20 and width -10 gives 470.
     */
    @Attribute(required = false)
    public int width = 0;

    @Attribute(required = false)
    public int height = 0;

    /**
     * splitImpl divides the rectangle only when this is true or the split is forced, and validate
     * lets children treat themselves as alone only when it is true.
     */
    @Attribute(required = false)
    public boolean canSplit = false;

    //zero indicates no rounding
    @Attribute(required = false)
    public int rounded = 0;

    //zero indicates no line is drawn
    @Attribute(required = false)
    public float linewidth = 0.0f;

    //zero indicates no shadow is drawn
    @Attribute(required = false)
    public int shadowdepth = 0;

    @Attribute(required = false)
    public String linecolor;

    /**
     * Set from linecolor by template.getColor during validateImpl or resolve.
     */
    @CopyValidated
    public Color lineColor;

    @Attribute(required = false)
    public String bgcolor;

    @CopyValidated
    public Color bgColor;

    /**
     * The end colour of the gradient; the start colour is bgColor.
     */
    @Attribute(required = false)
    public String bg2color;

    @CopyValidated
    public Color bg2Color;

    //none, horizontal, vertical
    @Attribute(required = false)
    public String gradient = GRADIENT_NONE;

    /**
     * Non-null only for a horizontal or vertical gradient, and render then fills with it instead
     * of bgColor.
     */
    @CopyValidated
    GradientPaint gradientPaint;

    //top, left, bottom, right
    //"1,2,3,4"
    @Attribute(required = false)
    public String margins = "0,0,0,0";

    /**
     * Parsed from margins in validateImpl and resolve. Margins must hold at least four
     * comma-separated integers in top, left, bottom, right order, or Integer.parseInt or the array
     * index throws.
     */
    @CopyValidated
    public Insets insets = new Insets(0, 0, 0, 0);

    //if opaque is true the background is drawn with color or gradient paint
    @Attribute(required = false)
    public boolean opaque = true;

    /**
     * Built only when linewidth is above zero, which is also the only case in which render uses
     * it.
     */
    @CopyValidated
    private Stroke linestroke;

    /**
     * The rectangle's outline shrunk by shadowdepth in width and height, built only when
     * shadowdepth is above zero.
     */
    @CopyValidated
    private Shape shadowshape;

    /**
     * Captured before height is filled in from the children, so that recomputeBounds knows whether
     * to derive height again.
     */
    @CopyValidated
    private boolean fixedHeight = false;

    @CopyValidated
    private boolean fixedWidth = false;

    public Rectangle() {
        super();
    }

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    @Override
    public void validateImpl(LayoutTemplate template, Resolver resolver, int width) throws CancelledException {
        // The fixed flags must be read before width and height are overwritten below, since
        // afterwards both are always positive.
        fixedHeight = height > 0;
        fixedWidth = this.width > 0;

        String[] marg = margins.split(",");
        insets = new Insets(Integer.parseInt(marg[0]), Integer.parseInt(marg[1]), Integer.parseInt(marg[2]), Integer.parseInt(marg[3]));

        if (this.width < 1) {
            this.width = width - x + this.width;
        }

        //limit the size for sub elements to the insets of the rectangle
        super.validateImpl(template, resolver, this.width - insets.left - insets.right);

        if (height < 1) {
            height = super.getMaxY() + insets.top + insets.bottom - y;
        }

        if (linewidth > 0) {
            linestroke = new BasicStroke(linewidth);
        }

        //the next three lines are resolved in the template not in the resolver
        lineColor = template.getColor(linecolor, resolver);
        bgColor = template.getColor(bgcolor, resolver);
        bg2Color = template.getColor(bg2color, resolver);

        // Runs last because the gradient end point and the shadow size depend on the final width
        // and height.
        createGradientsAndShadow();
    }

    private void createGradientsAndShadow() {
        // A horizontal ramp runs from bgColor at the left edge to bg2Color at the right edge; a
        // vertical ramp runs from the top edge to the bottom edge.
        if (GRADIENT_HORIZONTAL.equals(gradient)) {
            // The gradient coordinates are offset by x and y, so the colour ramp starts at the
            // rectangle's own corner.
            gradientPaint = new GradientPaint(x, y, bgColor, x + width, y, bg2Color);
        }
        if (GRADIENT_VERTICAL.equals(gradient)) {
            gradientPaint = new GradientPaint(x, y, bgColor, x, y + height, bg2Color);
        }
        if (shadowdepth > 0) {
            if (rounded > 0) {
                shadowshape = new RoundRectangle2D.Double(x, y, width - shadowdepth, height - shadowdepth, rounded, rounded);

            } else {
                // Without rounding the shadow still uses a RoundRectangle2D, with an arc of only
                // 0.25.
                shadowshape = new RoundRectangle2D.Double(x, y, width - shadowdepth, height - shadowdepth, 0.25, 0.25);
            }
        }
    }

    @Override
    public void resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
        // Re-parses margins and re-resolves colours and stroke, but sizes, gradient and shadow are
        // left as they were.
        super.resolve(template, resolver);
        String[] marg = margins.split(",");
        insets = new Insets(Integer.parseInt(marg[0]), Integer.parseInt(marg[1]), Integer.parseInt(marg[2]), Integer.parseInt(marg[3]));


        lineColor = template.getColor(linecolor, resolver);
        bgColor = template.getColor(bgcolor, resolver);
        bg2Color = template.getColor(bg2color, resolver);

        if (linewidth > 0) {
            linestroke = new BasicStroke(linewidth);
        }

    }

    @Override
    public Validation<? extends Rectangle> validate(int width, int height, boolean atTop, boolean alone) {
        // After a completed validation the rectangle returns itself unchanged.
        if (validated) {
            return new Validation(this);
        }
        fixedHeight = this.height > 0;
        fixedWidth = this.width > 0;

        //If we have a relative width then the absolute width will be wrong afterwards.
        int cWidth = this.width;
        if (this.width < 1) {
            this.width = width - x + this.width;
        }

        // Children get the width and height less the insets, are at top only if this rectangle
        // sits at y 0, and are alone only if it can split.
        Validation ret = super.validate(x + this.width - insets.left - insets.right, height - insets.top - insets.bottom, atTop && y == 0, alone && canSplit);

        if (!ret.isComplete()) {
            // Putting back the relative value lets a later retry recompute against a different
            // available width. For example, -10 that became 470 reverts to -10.
            this.width = cWidth;
        }

        if (ret.getResult() != null) {
            // The result may be only the part that fit. Its height is filled in from the inner
            // height plus the vertical insets, and its gradient and shadow are rebuilt for that
            // size before it is marked validated.
            Rectangle rect = (Rectangle) ret.getResult();
            if (rect.height < 1) {
                rect.height = rect.getInnerHeight() + insets.top + insets.bottom;
            }
            rect.createGradientsAndShadow();

            rect.validated = true;
        }
        return new Validation(ret.getResult(), ret);
    }

    /**
     * Recompute this objects bounds
     */
    @Override
    public void recomputeBounds() {
        super.recomputeBounds();
        // Only a height that was not set explicitly is recomputed; the shadow is rebuilt because
        // its size follows the height.
        if (!fixedHeight) {
            height = super.getMaxY() + insets.top + insets.bottom - y;
        }
        if (shadowdepth > 0) {
            if (rounded > 0) {
                shadowshape = new RoundRectangle2D.Double(x, y, width - shadowdepth, height - shadowdepth, rounded, rounded);

            } else {
                shadowshape = new RoundRectangle2D.Double(x, y, width - shadowdepth, height - shadowdepth, 0.25, 0.25);
            }
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
        // Children get the height less the top and bottom insets.
        super.setHeight(height - insets.top - insets.bottom);
    }


    @Override
    public void setWidth(int width) {
        this.width = width;
        // An explicit width counts as fixed, and children get it less the side insets.
        this.fixedWidth = true;
        super.setWidth(width - insets.left - insets.right);
    }

    @Override
    public void render(Graphics2D g, LayoutTemplate template, int width) {
        // Nothing at all is drawn when either dimension is zero or negative. Drawing order is
        // shadow, fill, children, then border, so the border lies over the children.
        if (height > 0 && this.width > 0) {
            //render the background shadow
            if (opaque) {
                if (shadowdepth > 0) {
                    paintBorderShadow(g, shadowdepth, shadowshape);
                }

                if (gradientPaint != null) {
                    g.setPaint(gradientPaint);
                } else {
                    g.setColor(bgColor);
                }
                if (rounded > 0) {
                    g.fillRoundRect(x, y, this.width, height, rounded, rounded);
                } else {
                    g.fillRect(x, y, this.width, height);
                }
            }

            // Children draw relative to the inner top-left corner, and the reverse translate
            // restores the origin for whatever draws next.
            g.translate(x + insets.left, y + insets.top);
            for (Primitive p : primitives) {
                p.render(g, template, this.width - insets.left - insets.right);
            }
            g.translate(-x - insets.left, -y - insets.top);

            //render the border
            if (linewidth > 0) {
                g.setColor(lineColor);
                g.setStroke(linestroke);
                if (rounded > 0) {
                    g.drawRoundRect(x, y, this.width, height, rounded, rounded);
                } else {
                    g.drawRect(x, y, this.width, height);
                }
            }

        }

    }

    public static Color getMixedColor(Color c1, float pct1, Color c2, float pct2) {
        // Mixes each component, alpha included, as c1 times pct1 plus c2 times pct2. The weights
        // should total 1 to stay inside the 0 to 1 range that Color accepts. For example, darkGray
        // red (about 0.25) at 0.25 with white at 0.75 gives about 0.81.
        float[] clr1 = c1.getComponents(null);
        float[] clr2 = c2.getComponents(null);
        for (int i = 0; i < clr1.length; i++) {
            clr1[i] = (clr1[i] * pct1) + (clr2[i] * pct2);
        }
        return new Color(clr1[0], clr1[1], clr1[2], clr1[3]);
    }

    //Paint a drop-shadow on the 2D graphics object below
    public static void paintBorderShadow(Graphics2D g2d, int shadowSize, Shape shadowShape) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Draws the shape repeatedly, shifted down and right by offset, from the widest and
        // lightest stroke to the narrowest and darkest. For shadowSize 5 the width is 10 and the
        // offset 4. Strokes are 10, 8, 6, 4 and 2, with dark-gray shares 0, 2/9, 4/9, 6/9 and 8/9.
        // Antialiasing, colour and stroke stay set on g2d afterwards.
        int width = shadowSize * 2;
        int offset = (shadowSize * 4) / 5;
        for (int i = width; i >= 2; i -= 2) {
            float pct = (float) (width - i) / (width - 1);
            Color mixHint = getMixedColor(Color.darkGray, pct, Color.white, 1.0f - pct);
            g2d.setColor(mixHint);
            g2d.setStroke(new BasicStroke(i));
            g2d.translate(offset, offset);
            g2d.draw(shadowShape);
            g2d.translate(-offset, -offset);
        }
    }

    @Override
    public int getMaxX() {
        return x + width;
    }

    @Override
    public int getMaxY() {
        return y + height;
    }

    @Override
    protected SplitResult<? extends PrimitiveSet> splitImpl(int maxh, LayoutTemplate template, boolean force) {
        // A rectangle that cannot split, or has zero height, goes whole into the result.
        if ((!canSplit && !force) || height == 0) {
            return new SplitResult(this);
        }
        if (size() == 0) {
            // An empty rectangle is cut into two copies. For example, height 300 at maxh 200 gives
            // one of height 200 and one of height 100 at y 200.
            Rectangle r = (Rectangle) super.copy();
            Rectangle r2 = (Rectangle) super.copy();
            r.height = maxh;
            r2.height = r2.height - maxh;
            r2.y = maxh;
            return new SplitResult(r, r2);
        }

        // Splitting the children uses the limit less the top and bottom insets.
        return super.splitImpl(maxh - insets.top - insets.bottom, template, force);
    }
}
