/*
 * Places a play diagram frame on a printed page as a layout primitive, with measuring and drawing
 * done by a FrameRenderer that each instance owns. setup supplies the frame, its index and the
 * render properties. validateImpl or validate then resolves the ten labels (title, subtitle and
 * eight corner texts), fixes the width and lets the renderer size itself, storing its height and
 * the negative space it used in neg. resolve refreshes only the labels, and render draws at x,y
 * with neg as the vertical shift.
 */
package com.wellarel.fastdraw.print.template;

import com.wellarel.commons.print.template.CancelledException;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.simpleframework.xml.Attribute;

public class PlayFrame extends Primitive {
	/**
	 * Optional width expression; when present, each validation runs it through processWidth
	 * against the available width and it overrides width.
	 */
	@Attribute(required = false, name = "width")
	public String	widthSpec	= null;
	/**
	 * Fixed width, or, when below 1, an offset back from the right edge of the available space.
	 */
	@CopyValidated
	public int		width		= 0;
	@Attribute(required = false)
	public int		height		= 0;
	/**
	 * Height cap passed to the renderer when above zero; with zero, validate caps the height only
	 * at a page break.
	 */
	@Attribute(required = false)
	public int		heightLimit	= 0;

	/**
	 * Fallback font for every label whose own font attribute is absent.
	 */
	@Attribute(required = true)
	public String	font;
	@Attribute(required = false)
	public String	textColor;
	/**
	 * Colour of the four inner corner labels; textColor is used when it is absent.
	 */
	@Attribute(required = false)
	public String	innerColor;
	@Attribute(required = false)
	public String	title				= "${field.playTitle}";
	@Attribute(required = false)
	public String	titleFont;
	@Attribute(required = false)
	public String	subtitle			= "${field.playSubtitle}";
	@Attribute(required = false)
	public String	subtitleFont;
	@Attribute(required = false)
	public String	innerTopLeft		= "${field.innerTopLeft}";
	@Attribute(required = false)
	public String	itlFont;
	@Attribute(required = false)
	public String	innerTopRight		= "${field.innerTopRight}";
	@Attribute(required = false)
	public String	itrFont;
	@Attribute(required = false)
	public String	outerTopLeft		= "${field.outerTopLeft}";
	@Attribute(required = false)
	public String	otlFont;
	@Attribute(required = false)
	public String	outerTopRight		= "${field.outerTopRight}";
	@Attribute(required = false)
	public String	otrFont;
	@Attribute(required = false)
	public String	innerBottomLeft		= "${field.innerBottomLeft}";
	@Attribute(required = false)
	public String	iblFont;
	@Attribute(required = false)
	public String	innerBottomRight	= "${field.innerBottomRight}";
	@Attribute(required = false)
	public String	ibrFont;
	@Attribute(required = false)
	public String	outerBottomLeft		= "${field.outerBottomLeft}";
	@Attribute(required = false)
	public String	oblFont;
	@Attribute(required = false)
	public String	outerBottomRight	= "${field.outerBottomRight}";
	@Attribute(required = false)
	public String	obrFont;

	@CopyValidated
	private Frame			frame;
	@CopyValidated
	private int				index;
	@CopyValidated
	private RenderProperties renderProps;
	/**
	 * Negative space the renderer reported using, kept in step with height and used as the
	 * vertical shift when drawing.
	 */
	@CopyValidated
	private float			neg			= 0f;

	/**
	 * Marked as not copied; copy() expects the copy to hold a different renderer and, when this
	 * frame is validated, sets it up from this one.
	 */
	@NoCopy
	private FrameRenderer	renderer	= new FrameRenderer();

	public PlayFrame() {
		super();
	}

	public PlayFrame(int x, int y, String font) {
		super();
		this.x = x;
		this.y = y;
		this.font = font;
	}

	public void setup(Frame frame, int index, RenderProperties renderProps) {
		this.frame = frame;
		this.index = index;
		this.renderProps = renderProps;
		renderer.setFrame(frame);
	}

	public float getNeg() {
		return neg;
	}

	/**
	 * Height moves by the change in neg, truncated to int: going from neg 10 to neg 25 adds 15.
	 */
	public void setNeg(float neg) {
		height += (int) (neg - this.neg);
		this.neg = neg;
	}

	public double getFrameScale() {
		return renderer.getConstrainedScale();
	}

	/**
	 * Height becomes the renderer's constrained height plus the part of neg the renderer did not
	 * use at this scale.
	 */
	public void setFrameScale(double scale) {
		renderer.setConstrainedScale(scale);
		height = renderer.getConstrainedHeight() + (int) (this.neg - renderer.getNegativeSpaceUsed());
	}

	@Override
	public void validateImpl(LayoutTemplate template, Resolver resolver, int width) throws CancelledException {
		Color tc = template.getColor(textColor, resolver);
		// Outer labels and the title use textColor; inner labels use innerColor, which falls back
		// to textColor.
		Color ic = template.getColor(innerColor == null ? textColor : innerColor, resolver);
		renderer.setTitle(resolver.resolveText(title), template.getFont(titleFont == null ? font : titleFont, resolver), tc, template);
		renderer.setSubtitle(resolver.resolveText(subtitle), template.getFont(subtitleFont == null ? font : subtitleFont, resolver), tc, template);
		renderer.setOuterTopLeft(resolver.resolveText(outerTopLeft), template.getFont(otlFont == null ? font : otlFont, resolver), tc, template);
		renderer.setInnerTopLeft(resolver.resolveText(innerTopLeft), template.getFont(itlFont == null ? font : itlFont, resolver), ic, template);
		renderer.setOuterTopRight(resolver.resolveText(outerTopRight), template.getFont(otrFont == null ? font : otrFont, resolver), tc, template);
		renderer.setInnerTopRight(resolver.resolveText(innerTopRight), template.getFont(itrFont == null ? font : itrFont, resolver), ic, template);
		renderer.setOuterBottomLeft(resolver.resolveText(outerBottomLeft), template.getFont(oblFont == null ? font : oblFont, resolver), tc,
				template);
		renderer.setInnerBottomLeft(resolver.resolveText(innerBottomLeft), template.getFont(iblFont == null ? font : iblFont, resolver), ic, template);
		renderer.setOuterBottomRight(resolver.resolveText(outerBottomRight), template.getFont(obrFont == null ? font : obrFont, resolver), tc,
				template);
		renderer.setInnerBottomRight(resolver.resolveText(innerBottomRight), template.getFont(ibrFont == null ? font : ibrFont, resolver), ic,
				template);

		if (widthSpec != null)
			this.width = processWidth(widthSpec, width);
		// Example: available width 600, x 40 and width -20 give 540; width 0 fills to the right
		// edge with 560.
		if (this.width < 1)
			this.width = width - x + this.width;

		// The width is given with a height of 1 before the preferred size is asked for; the
		// preferred size then sets the final bounds, height and neg.
		renderer.setSize(this.width, 1);
		renderer.setPreferredWidth(this.width);
		if (heightLimit > 0)
			renderer.constrainHeight(heightLimit);
		renderer.setSize(renderer.getPreferredSize());
		height = renderer.getHeight();
		neg = renderer.getNegativeSpaceUsed();
	}

	@Override
	public void resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
		super.resolve(template, resolver);
		Color tc = template.getColor(textColor, resolver);
		Color ic = template.getColor(innerColor == null ? textColor : innerColor, resolver);
		renderer.setTitle(resolver.resolveText(title), template.getFont(titleFont == null ? font : titleFont, resolver), tc, template);
		renderer.setSubtitle(resolver.resolveText(subtitle), template.getFont(subtitleFont == null ? font : subtitleFont, resolver), tc, template);
		renderer.setOuterTopLeft(resolver.resolveText(outerTopLeft), template.getFont(otlFont == null ? font : otlFont, resolver), tc, template);
		renderer.setInnerTopLeft(resolver.resolveText(innerTopLeft), template.getFont(itlFont == null ? font : itlFont, resolver), ic, template);
		renderer.setOuterTopRight(resolver.resolveText(outerTopRight), template.getFont(otrFont == null ? font : otrFont, resolver), tc, template);
		renderer.setInnerTopRight(resolver.resolveText(innerTopRight), template.getFont(itrFont == null ? font : itrFont, resolver), ic, template);
		renderer.setOuterBottomLeft(resolver.resolveText(outerBottomLeft), template.getFont(oblFont == null ? font : oblFont, resolver), tc, template);
		renderer.setInnerBottomLeft(resolver.resolveText(innerBottomLeft), template.getFont(iblFont == null ? font : iblFont, resolver), ic, template);
		renderer.setOuterBottomRight(resolver.resolveText(outerBottomRight), template.getFont(obrFont == null ? font : obrFont, resolver), tc, template);
		renderer.setInnerBottomRight(resolver.resolveText(innerBottomRight), template.getFont(ibrFont == null ? font : ibrFont, resolver), ic, template);
	}

	@Override
	public Validation<PlayFrame> validate(int width, int height, boolean pageBreak, boolean fullPage) {
		if (widthSpec != null)
			this.width = processWidth(widthSpec, width);
		if (this.width < 1)
			this.width = width - x + this.width;

		renderer.setSize(this.width, 1);
		renderer.setPreferredWidth(this.width);
		// At a page break with no heightLimit, the frame is squeezed into the space left below y:
		// page height 700 and y 100 cap it at 600.
		if (heightLimit > 0 || pageBreak)
			renderer.constrainHeight(heightLimit > 0 ? heightLimit : height - y);
		renderer.setSize(renderer.getPreferredSize());
		this.height = renderer.getHeight();
		this.neg = renderer.getNegativeSpaceUsed();

		// The frame counts as placed only when its bottom fits the page: height 580 at y 100 fits
		// 700. Otherwise the Validation carries null.
		this.validated = this.height + y <= height;
		return new Validation<>(validated ? this : null);
	}

	@Override
	public void render(Graphics2D g, LayoutTemplate template, int page) {
		AffineTransform txf = g.getTransform();
		// Moves the renderer's origin to the primitive's position; restoring the saved transform
		// afterwards keeps later primitives unshifted.
		g.translate(x, y);
		// render dereferences renderProps, which setup provides.
		renderProps.yTranslation = neg;
		renderer.render(g, renderProps);
		g.setTransform(txf);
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
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setHeight(int height) {
		if (height < this.height)
			constrainHeight(height);
		else
			this.height = height;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
		renderer.setPreferredWidth(this.width);
		renderer.setSize(renderer.getPreferredSize());
		height = renderer.getHeight();
		neg = renderer.getNegativeSpaceUsed();
	}

	public Frame getFrame() {
		return frame;
	}

	public int getIndex() {
		return index;
	}

	public FrameRenderer getComponent() {
		return renderer;
	}

	@Override
	public PlayFrame copy() {
		PlayFrame f = (PlayFrame) super.copy();
		assert (f.renderer != this.renderer);
		if (validated) {
			f.renderer.setFrame(this.renderer);
		}
		return f;
	}

	@Override
	public boolean constrainHeight(int height) {
		if (this.height > height) {
			renderer.constrainHeight(height);
			renderer.setSize(renderer.getPreferredSize());
			this.height = renderer.getHeight();
			this.neg = renderer.getNegativeSpaceUsed();
		}
		return this.height <= height;
	}
}
