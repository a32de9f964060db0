package com.wellarel.commons.print.template;

import com.wellarel.commons.print.Page;

import java.awt.Graphics2D;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Transient;

/**
 * <p>A content block is the contents of a template section; it may contain a number of primitives that
 * are laid out relative to the top of the content block. It is a primitive and can be moved and nested within content
 * blocks. Rendering does not do clipping.</p>
 */
public class ContentBlock extends Primitive {

  public ContentBlock() {
    super();
  }
  
  public ContentBlock(int x, int y) {
    super();
    this.x = x;
    this.y = y;
  }

  public ContentBlock(int x, int y, int width, int height) {
    super();
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public ContentBlock(String widthSpec) {
    super();
    this.widthSpec = widthSpec;
  }

  /*
   * The following parameters are persisted
   */

  @Attribute(required = false, name = "width")
  public String widthSpec = null;
  /**
   * The numeric width is derived from widthSpec during validation, or set by code.
   */
  @CopyValidated
  public int width = 0;

  @Attribute(required = false)
  public int height = 0;

  //OPTIONAL: The ID of the block
  @Attribute(required = false)
  public String id;

  //The following are not persisted

  /**
   * The primitives contained and laid out within this block. 
   */
  @NoCopy
  @Transient
  public PrimitiveSet primitives;

  /**
   * When non-null, the block's rectangle is filled with this color before its contents are rendered.
   */
  @NoCopy
  @Transient
  private java.awt.Color highlightColor;

  public List<Primitive> getPrimitives() {
    return primitives.primitives;
  }

  public java.awt.Color getHighlightColor() {
    return this.highlightColor;
  }

  public void setHighlightColor(java.awt.Color color) {
    this.highlightColor = color;
  }

  // Methods that detail how primitives interact

  /**
   * Instructs the block to perform validation on its contained primitives.
   *
   * @param template The template containing the block.
   * @param resolver A resolver used in variable substitution.
   * @param availableWidth The available width to fit the block.
   *
   * @throws CancelledException Thrown if validation is canceled by the host.
   */
  public void validateImpl(LayoutTemplate template, Resolver resolver, int availableWidth) throws CancelledException {
    // A zero or negative width or height is relative to the remaining space. For example, a width
    // of -10 at x=20 in 500 available gives 500-20-10=470.
    if (this.widthSpec != null) {
      this.width = processWidth(this.widthSpec, availableWidth);
    }
    if (this.width < 1) {
      this.width = availableWidth - x + width;
    }
    if (this.height < 1) {
      // The height is measured against the whole page height, not an available height.
      this.height = template.pageheight - y + this.height;
    }
    if (primitives != null) {
      primitives.validate(template, resolver, this.width);
    }
  }

  public void resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
    super.resolve(template, resolver);
    if (primitives != null) {
      primitives.resolve(template, resolver);
    }
  }

  /*
   * The following are the implementations of performance metrics, used to determine without duplicating the
   * work whether the primitive is going to fit in the space allocated for it by the layout engine, and how big it
   * is going to be.
   */

  public Validation<? extends ContentBlock> validate(int availableWidth, int availableHeight, boolean top, boolean bottom) {
    if (this.widthSpec != null) {
      this.width = processWidth(this.widthSpec, availableWidth);
    }
    int width = this.width;
    if (this.width < 1) {
      width = availableWidth - x + this.width;
    }

    // Without primitives, the block takes all remaining height below y, reduced by a negative
    // height. Zero height does not mean "empty" here.
    int height = availableHeight - y;
      if (this.height < 0) {
        height = availableHeight - y + this.height;
      }
      
    if (primitives != null) {
      // Only a block sitting at y=0 passes "top" down to its contents.
      Validation<? extends PrimitiveSet> v = primitives.validate(width, height, top && y == 0, bottom);
      if (v.isEmpty()) {
        return new Validation<ContentBlock>(null, v);
      } else if (v.isComplete()) {
        // When everything fits, this instance itself is marked validated and resized rather than
        // copied.
        ContentBlock out = this;
        out.validated = true;
        out.height = out.primitives.getHeight();
        out.width = width;
        return new Validation<ContentBlock>(out, v);
      } else {
        // On a partial fit, a copy holds only the part that fit, leaving this block unchanged for
        // the remainder.
        ContentBlock out = (ContentBlock) this.autoCopyFields(true);
        out.primitives = v.getResult();
        out.validated = true;
        out.height = out.primitives.getHeight();
        out.width = width;
        return new Validation<ContentBlock>(out, v);
      }
    } 
    
    this.width = width;
    this.height = height;
    this.validated = true;
    return new Validation<ContentBlock>(this);
  }

  /**
   * <p>This method is called during page layout. It instructs the block to add its contained primitives to the
   * page.</p>
   *
   * @param page The page onto which the primitives should be placed.
   */
  public void place(Page page) {
    if (primitives != null) {
      primitives.place(page);
    }
  }

  /**
   * Sets/replaces the primitives contained within this block.
   *
   * @param primitives The primitives to set within the block.
   */
  public void setContents(PrimitiveSet primitives) {
    this.primitives = primitives;
    // The incoming set must already be validated, since its height is taken as final.
    assert primitives.validated;
    this.height = primitives.getHeight();
  }

  /**
   * Recomputes the extents of the contained primitives, updating the block's height.
   */
  public void recomputeBounds() {
    if (this.primitives != null) {
      this.primitives.recomputeBounds();
      this.height = primitives.getHeight();
    }
  }
  
  public void render(Graphics2D g, LayoutTemplate template, int maxWidth) {
    if (this.primitives != null) {
      if (this.highlightColor != null) {
        java.awt.Color oldColor = g.getColor();
        g.setColor(this.highlightColor);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(oldColor);
      }
      // Children are rendered in block-local coordinates. The translation is undone afterwards so
      // later siblings are unaffected.
      g.translate(this.x, this.y);
      this.primitives.render(g, template, maxWidth - this.x);
      g.translate(-this.x, -this.y);
    }
  }

  // Utilities

  @Override
  public int getMaxX() {
    return primitives == null ? x : x + primitives.getMaxX();
  }

  @Override
  public int getMaxY() {
    return primitives == null ? y : y + primitives.getMaxY();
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
    if (this.primitives != null) {
      this.primitives.setHeight(height);
    }
    this.height = height;
  }

  @Override
  public void setWidth(int width) {
    if (this.primitives != null) {
      this.primitives.setWidth(width);
    }
    this.width = width;
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public ContentBlock copy() {
    ContentBlock out = (ContentBlock) super.copy();
    // Only validated blocks get their own copy of the primitives. Otherwise the copy holds
    // whatever super.copy leaves there.
    if (validated) {
      if (this.primitives != null) {
        out.primitives = this.primitives.copy();
      }
    }
    return out;
  }

  public void copyContentsFrom(ContentBlock other) {
    this.width = other.width;
    this.height = other.height;
    // The primitives are shared with the other block, not copied.
    this.primitives = other.primitives;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected SplitResult<? extends ContentBlock> splitImpl(int y, LayoutTemplate template, boolean top) {
    this.height = primitives.getHeight();

    // Orphan control is on unless the template sets it to exactly "false". Blocks under 126 points
    // are never split, and each part must keep at least 54 points.
    if (!"false".equals(template.orphanControl)) {
      if (this.height < 126) { return new SplitResult<ContentBlock>(this); }

      // If the split leaves fewer than 54 points below, it moves up. For example, a 200-point
      // block at y=0 split at 180 is moved to split at 146.
      if (this.height - (y - this.y) < 54) {
        y = this.y + this.height - 54;
      }
    }

    SplitResult<? extends PrimitiveSet> splitResult = primitives.split(y - this.y, template, top);

    ContentBlock part1 = null;
    ContentBlock part2 = null;
    if (splitResult.getPart1() != null) {
      part1 = (ContentBlock) super.copy();
      part1.primitives = splitResult.getPart1();
      part1.height = part1.primitives.getHeight();

      if (!"false".equals(template.orphanControl) && part1.height < 54) {
        return new SplitResult<ContentBlock>(this);
      }
    }
    if (splitResult.getPart2() != null) {
      part2 = (ContentBlock) super.copy();
      part2.primitives = splitResult.getPart2();
      // The second part is re-anchored so its primitives start at 0 and the block's y absorbs the
      // offset.
      part2.y = this.y + part2.primitives.getY();
      part2.primitives.setY(0);
      part2.recomputeBounds();
    }

    return new SplitResult<ContentBlock>(part1, part2);
  }

  public void add(Primitive primitive) {
    this.primitives.add(primitive);
  }

}
