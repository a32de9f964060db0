package com.wellarel.commons.print.template;

import com.wellarel.commons.text.Renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;

import org.simpleframework.xml.Attribute;

/**
 * A text primitive. It will word-wrap if its width is positive. A zero or
 * negative width indicates how many pixels to deduct from the available width
 * inside the parent container. So a Text with width "-6" is the equivalent in
 * width to an HTML table with a width of 100% and left and right padding of 3
 * pixels each.
 */
public class Text extends Primitive {

	/**
	 * A font specification as a string. See the description in
	 * {@linkplain Renderer#setFont(String, LayoutTemplate, Resolver)}.
	 */
	@Attribute(required = true)
	public String font;

	/**
	 * Desired width of this text, in pixels. If 0 or less, the width of the
	 * parent container is used, reduced by this amount. If non-zero, text will
	 * be word-wrapped if it exits this width.
	 */
	@Attribute(required = false)
	public int width = 0;

	/**
	 * Desired height of this text, for purposes of vertically aligning
	 * children. If 0, the height is the height of the contents. If non-zero and
	 * contents do not fit within it, the contents are not clipped.
	 */
	@Attribute(required = false)
	public int height = 0;

	/**
	 * If non-zero, rotate by this many degrees.
	 */
	@Attribute(required = false)
	public double angle = 0.0;

	@CopyValidated
	private double angleRad;

	/**
	 * Optional color of the text.
	 */
	@Attribute(required = false)
	public String color;

	/**
	 * Optional background color of the text.
	 */
	@Attribute(required = false)
	public String bgcolor;

	/**
	 * One of: left, right, justify, center. These align the text within the
	 * allocated width.
	 */
	@Attribute(required = false)
	public String align = "left";

	/**
	 * If true, display the text in all-caps, even if the text is in mixed case.
	 */
	@Attribute(required = false)
	public boolean allcaps = false;

	/**
	 * The actual text or HTML, as supported by {@link Renderer}.
	 */
	@org.simpleframework.xml.Text(required = true)
	public String content;

	/**
	 * Insets to subtract from the content area.
	 */
	@Attribute(required = false)
	public String margins = "0,0,0,0";

	/**
	 * A symbolic identifier which may be used to find specific pieces of text.
	 */
	@Attribute(required = false)
	public String id;

	@NoCopy
	public Renderer renderer = new Renderer();

	@CopyValidated private Insets insets;

	@CopyValidated public Color textColor = Color.black;
	@CopyValidated public Color bgColor = null;

	@CopyValidated private Renderer origRenderer = null;
	@CopyValidated private float constraintScale = 1f;


	public Text() {
	}

	/**
	 * Initializes a text primitive with the given content, position and font.
	 * 
	 * @param content
	 *            text or HTML content to display
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 * @param font
	 *            font specification to use
	 */
	public Text(String content, int x, int y, String font) {
		this.content = content;
		this.x = x;
		this.y = y;
		this.font = font;
	}

	/**
	 * Initializes an already validated text primitive, wrapping it around the
	 * given renderer.
	 * 
	 * @param renderer
	 *            the renderer doing the rendering
	 * @param textColor
	 *            the color to render the text in
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 * @param width
	 *            desired and actual width
	 * @param height
	 *            desired and actual height
	 */
	public Text(Renderer renderer, Color textColor, int x, int y, int width,
			int height) {
		this.renderer = renderer;
		this.textColor = textColor;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		validated = true;
	}

	@Override
	public void validateImpl(LayoutTemplate template, Resolver resolver,
			int maxWidth) throws CancelledException {
		if (this.width < 1) {
			// A zero or negative width is an offset from the space left after x. With maxWidth
			// 500, x 20 and width -6, the text gets 474 pixels.
			this.width = maxWidth - x + this.width;
		}
		this.content = resolver.resolveText(this.content);
		if (this.color != null)
			textColor = template.getColor(this.color, resolver);
		renderer.setFont(font, template, resolver);
		// The margins string must hold four comma-separated integers in top, left, bottom, right
		// order, as java.awt.Insets takes them; fewer parts or a non-number throws at runtime.
		String[] mm = this.margins.split(",");
		this.insets = new Insets(Integer.parseInt(mm[0]), Integer.parseInt(mm[1]),
				Integer.parseInt(mm[2]), Integer.parseInt(mm[3]));
		renderer.setMargins(insets);
		renderer.setAlignment(this.align);
		renderer.setWidth(this.width);
		renderer.setHtml(this.content);
		renderer.setAllCaps(this.allcaps);
		// Layout here uses unbounded height, so the whole content is laid out and never reported
		// incomplete at this stage.
		renderer.layout(Integer.MAX_VALUE);
		updateHeight();
		// The angle is given in degrees but Graphics2D.rotate takes radians, so 90 becomes about
		// 1.5708.
		angleRad = angle * Math.PI / 180.0;
	}

	@Override
	public void resolve(LayoutTemplate template, Resolver resolver)
			throws CancelledException {
		super.resolve(template, resolver);
		this.content = resolver.resolveText(this.content);
		if (this.color != null)
			textColor = template.getColor(this.color, resolver);
		if (this.bgcolor != null)
			bgColor = template.getColor(this.bgcolor, resolver);
		renderer.setFont(font, template, resolver);
		angleRad = angle * Math.PI / 180.0;
	}

	@Override
	public Validation<? extends Text> validate(int availWidth, int availHeight,
			boolean allowSplit, boolean mustSplit) {
		if (!validated) {
			// The configured width is kept so it can be restored when this primitive is not
			// placed, letting a later validate derive the width again from new space.
			int actualWidth = width;
			if (this.width < 1) {
				this.width = availWidth - x + this.width;
			}
			String[] mm = this.margins.split(",");
			this.insets = new Insets(Integer.parseInt(mm[0]),
					Integer.parseInt(mm[1]), Integer.parseInt(mm[2]),
					Integer.parseInt(mm[3]));
			renderer.setMargins(insets);
			renderer.setAlignment(this.align);
			renderer.setWidth(this.width);
			renderer.setHtml(this.content);
			renderer.setAllCaps(this.allcaps);
			// Layout is limited to the height left below y, so the renderer can report that some
			// content did not fit.
			renderer.layout(availHeight - y);
			updateHeight();
			if (actualWidth == 0) {
				// With a width of exactly 0, the text shrinks to the widest line actually laid
				// out, rounded up.
				this.width = (int) Math.ceil(renderer.getMaxX());
			}
			// Both the height and the renderer's completeness must hold; text that fits in height
			// but was cut short still counts as not fitting.
			validated = height < availHeight && !renderer.isIncomplete();
			if (!validated) {
				if ((allowSplit || mustSplit) && !renderer.isEmptyRender()) {
					// The copy takes the part that fits, and this object keeps the rest through a
					// new renderer, so it can be validated again on the next page.
					Text copy = (Text) autoCopyFields(true);
					copy.renderer = renderer;
					renderer = renderer.split(availHeight);
					// If the renderer cannot be split, this object itself becomes the placed piece
					// and keeps its original renderer.
					if (renderer == null) {
						renderer = copy.renderer;
						copy = this;
					}
					copy.updateHeight();
					copy.validated = true;
					// Height and width are reset so the remaining part is measured again from
					// scratch on its next validate.
					if (copy != this) {
						this.height = 0;
						this.width = actualWidth;
					}
					return new Validation<Text>(copy, false);
				} else {
					this.height = 0;
					this.width = actualWidth;
					return new Validation<Text>(null, false);
				}
			}
		}
		return new Validation<Text>(this);
	}

	public void invalidate() {
		super.invalidate();
	}

	public void render(Graphics2D g, LayoutTemplate template, int maxWidth) {
		if (angleRad != 0.0)
			g.rotate(angleRad, x, y);
		if (bgColor != null) {
			g.setColor(bgColor);
			g.fillRect(x, y, width, height);
		}
		g.setColor(textColor);
		renderer.draw(g, x, y);
		if (angleRad != 0.0)
			g.rotate(-angleRad, x, y);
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

	/**
	 * Returns the factor that the text was scaled down by to fit into a
	 * constraining height using {@link #constrainHeight(int)}.
	 */
	public float getConstraintScale() {
		return constraintScale;
	}

	/**
	 * Rescales the text to a level that was derived previously by {@link #constrainHeight(int)}.
	 * @param scale a value as returned by {@link #getConstraintScale()}.
	 */
	public void setConstraintScale(float scale) {
		assert validated;
		this.constraintScale = scale;
		// The unscaled renderer is kept on first use, so each rescale starts from the original and
		// scales do not compound.
		if (origRenderer == null)
			origRenderer = renderer;
		rerenderUsingScale(scale);
		updateHeight();
	}

	/**
	 * Scales the text if necessary so that the height of the content fits
	 * within the indicated height, but not smaller than 40% of the original or
	 * a 6 point font. If the text cannot fit within those bounds, it is scaled
	 * to that minimum and the method returns false; otherwise it returns true.
	 * 
	 * @param maxHeight
	 *            the maximum height available
	 * @return true if the text can fit within the height specified; false if it
	 *         cannot.
	 */
	public boolean constrainHeight(int maxHeight) {
		assert validated;
		// Repeated calls restart from the original renderer, so earlier scaling does not carry
		// over.
		if (origRenderer == null)
			origRenderer = renderer;
		else
			renderer = origRenderer;
		float inc = 0.5f;
		float scale = 1f;
		// The loop tries to land the height between 90% and 100% of maxHeight. Too tall shrinks by
		// the overflow ratio, with a floor of 0.001 so it always moves. Too short grows by half
		// the last step, and stops once the step falls below 0.01.
		while (renderer.getAdjustedHeight() > maxHeight
				|| renderer.getAdjustedHeight() < maxHeight * 0.90f) {
			if (renderer.getAdjustedHeight() > maxHeight) {
				inc = Math.max(1f - (maxHeight / renderer.getAdjustedHeight()),
						0.001f);
				scale -= inc;
			} else {
				inc /= 2f;
				if (inc < 0.01)
					break;
				scale += inc;
			}
			rerenderUsingScale(scale);
		}
		boolean res = true;
		// failed, we couldn't get all the text in
		if (scale < 0.4 || renderer.getRegular().getSize() < 6) {
			// The fallback is the larger of 40% and the scale that brings the base font to 6
			// points; for a 10-point font that is max(0.4, 0.6) = 0.6.
			scale = Math.max(0.4f, 6.0f / origRenderer.getRegular().getSize2D());
			rerenderUsingScale(scale);
			res = false;
		}
		updateHeight();
		constraintScale = scale;
		return res;
	}

	private void rerenderUsingScale(float scale) {
		renderer = origRenderer.copy();
		renderer.scaleFonts(scale);
		renderer.layout(Integer.MAX_VALUE);
	}

	private void updateHeight() {
		// One pixel is added to the fractional height so truncation never makes the box shorter
		// than the content.
		this.height = 1 + (int) renderer.getAdjustedHeight();
	}

	@Override
	public void setHeight(int height) {
		if (this.renderer != null) {
			// A requested height only takes effect when it is taller than the laid-out content;
			// otherwise the height goes back to the content's own.
			if (height > this.renderer.getHeight())
				this.height = height;
			else
				updateHeight();
		} else {
			this.height = height;
		}
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
		if (validated) {
			renderer.setWidth(width);
			renderer.layout(Integer.MAX_VALUE);
			updateHeight();
		}
	}

	/**
	 * Replaces the text in this object.
	 * 
	 * @param text
	 *            text or HTML.
	 */
	public void setText(String text) {
		this.content = text;
		if (validated) {
			renderer.setHtml(this.content);
			renderer.layout(Integer.MAX_VALUE);
			updateHeight();
		}
	}

	public Text copy() {
		Text text = (Text)super.copy();
		text.renderer = renderer.copy();
		return text;
	}

	@Override
	protected SplitResult<Text> splitImpl(int availHeight, LayoutTemplate template,
			boolean preserveOrder) {
		Text first = copy();
		// The second part uses the base copy and gets its renderer from the split, so it does not
		// share the first part's renderer.
		Text second = (Text) super.copy();
		second.textColor = this.textColor;
		second.renderer = first.renderer.split(availHeight);
		if (second.renderer != null) {
			second.updateHeight();
			// The first part keeps only the height above the split, and the second part starts
			// directly below it.
			first.height -= second.height;
			second.y += first.height;
			second.insets = second.renderer.getMargins();
		} else
			second.height = 0;
		if (first.height <= 0)
			first = null;
		// An empty second part is still kept when the renderer reports incomplete content, so the
		// leftover is not dropped.
		if (second.height <= 0 && !this.renderer.isIncomplete())
			second = null;
		return new SplitResult<Text>(first, second);
	}

	public String getId() {
		return id;
	}

}
