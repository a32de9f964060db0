/*
 * A printed content block that lays out one play frame and its description from a copy of the
 * template's frameElement primitives. The constructor finds the PlayFrame and the "description"
 * Text, configures frame rendering from the print style, and fills the resolver with frame label,
 * description, play name and field values. It then validates the block at the play box's frame
 * width and records the resulting height. A missing PlayFrame or a CancelledException marks the
 * element cancelled. Height constraints shrink the description first and the frame second, and the
 * block is never split.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.CancelledException;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.Text;
import com.wellarel.commons.util.Predicate;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.print.template.PlayFrame;

import java.awt.Rectangle;

/**
 * FrameElement: a printed element that shows a play frame
 * and its description.
 */
public class FrameElement extends ContentBlock
{
  @Primitive.NoCopy    PlayFrame playFrame;
  @Primitive.NoCopy    Text description;
  /**
   * Height after validation, kept as the reference for constrainHeight while height itself may
   * later be truncated.
   */
  @Primitive.CopyValidated    int baseHeight;

  boolean cancelled = false;

    public FrameElement()
    {
    }

  public FrameElement(PlayBox playBox, Frame frame, int frameNum, PrintStyle style,
    Resolver resolver)
  {
    // A copy is taken so that setting up this frame does not alter the template's shared
    // primitives.
    primitives = playBox.getTemplate().frameElement.copy();
    playFrame = findPlayFrame(primitives);
    if(playFrame != null)
    {
      RenderProperties properties = new RenderProperties();
      properties.fillColorBackground = style.hasFieldColor();
      properties.drawLineOfScrimmage = style.hasLineOfScrimmage();
      properties.drawBallLocation = true;
      playFrame.setup(frame, frameNum, properties);
      description = findDescription(primitives);

      DataTree toPutFrame = resolver.getDataTree("frame");
      // A frame number of 0 or less gives an empty default label.
      frame.setDefaultLabel(frameNum > 0? "Frame " + frameNum : "");
      toPutFrame.put("label", frame.getLabel());
      toPutFrame.put("description", frame.getDescription());

      if(style.hasCustomLabelAsPlayName())
        resolver.put(FrameField.PLAY_NAME, frame.getCustomLabel());
      else resolver.put(FrameField.PLAY_NAME, (Object)null);
      resolver.put("field", style.getPrintFieldValues(resolver));
      width = playBox.frameWidth;
      try
      {
        validate(playBox.getTemplate(), resolver, playBox.frameWidth);
      }
      catch(CancelledException cancel)
      { cancelled = true; }
      // Set after validation whether or not it was cancelled.
      baseHeight = height = primitives.getMaxY();
    }
    else cancelled = true;
  }

  private Text findDescription(PrimitiveSet primitives)
  {
    return (Text) find(primitives, new Predicate<Primitive>()
    {
      public boolean test(Primitive primitive)
      {
        if(primitive instanceof Text
          && ((Text)primitive).getId() != null
          && ((Text)primitive).getId().equals("description"))
        {
          return true;
        }
        return false;
      }
    });
  }

  private PlayFrame findPlayFrame(PrimitiveSet primitives)
  {
    return (PlayFrame) find(primitives, new Predicate<Primitive>()
    {
      public boolean test(Primitive primitive)
      {
        return primitive instanceof PlayFrame;
      }
    });
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  public PlayFrame getPlayFrame()
  {
    return playFrame;
  }

  /**
   * Constrain the vertical size of the block to the given height.
   * This performs a best-effort to fit the requested area, but it may not be possible
   * to reach the requested size.
   *
   * @param requestedHeight the requested height of the block.
   * @return true if the height was adjusted to fit the request, otherwise false.
   */
  @Override
  public boolean constrainHeight(int requestedHeight)
  {
    if(baseHeight > requestedHeight)
    {
      int excess = baseHeight - requestedHeight;

      // A description that sits above or below the frame is cut by the excess but not below a
      // third of its height: 90 with excess 20 gives 70, and with excess 80 gives 30. An
      // overlapping description that extends past the limit is cut by its overhang: height 50
      // ending at 300 with a limit of 280 gives 30.
      if(description != null && description.getHeight() > 0)
      {
        int pdesc = description.getHeight();
        Rectangle framePos = primitives.getBoundsOf(playFrame);
        Rectangle descPos = primitives.getBoundsOf(description);
        int minHeightForDesc;
        if(descPos.getMaxY() <= framePos.getY()
          || framePos.getMaxY() <= descPos.getY())
        {
          minHeightForDesc = Math.max(pdesc - excess, pdesc / 3);
        }
        else if(descPos.getMaxY() > requestedHeight)
        {
          minHeightForDesc =
            (int)(descPos.height - (descPos.getMaxY() - requestedHeight));
        }
        else minHeightForDesc = 0;

        if(minHeightForDesc > 0)
        {
          description.constrainHeight(minHeightForDesc);
          recomputeBounds();
          // Excess is recomputed from the real height, because the description may not shrink as
          // far as asked.
          excess = getHeight() - requestedHeight;
        }
      }

      // Whatever excess remains is taken from the play frame, and the result reports whether it
      // fitted.
      if(excess > 0)
      {
        boolean result =
          playFrame.constrainHeight(playFrame.getHeight() - excess);
        recomputeBounds();
        return result;
      }
      else return true;
    }
    else // baseHeight <= requestedHeight
    {
      // The base height fits, but an earlier change may have grown the block, so it is truncated
      // to the request.
      if(height > requestedHeight)
      {
        primitives.setHeight(requestedHeight);
        height = requestedHeight; // truncate below basic height
      }
      return true;
    }
  }

  public void setScale(Scaling scale)
  {
    playFrame.setNeg(scale.getNeg());
    playFrame.setFrameScale(scale.getFrameScale());
    // Text scale is applied only to a validated description.
    if(description != null && description.isValidated())
      description.setConstraintScale(scale.getTextScale());
    recomputeBounds();
  }

  public Scaling getScale()
  {
    // With no description, the text scale is reported as Float.MAX_VALUE so it never lowers a
    // minimum in accumulate.
    return new Scaling(playFrame.getNeg(),
      playFrame.getFrameScale(),
      description != null? description.getConstraintScale() : Float.MAX_VALUE);
  }

    @Override
    protected Primitive.SplitResult<? extends ContentBlock> splitImpl(int minFirstSize, LayoutTemplate template, boolean forceSplit)
    {
	// Frame elements are not divided. Both branches return this block whole, the forced case
	// passing null explicitly as the second part.
	if( forceSplit )
	{
	    // Don't try to split.
	    return new Primitive.SplitResult<FrameElement>(this, null );
	}
	else
	{
	    // Don't try to split.
	    return new Primitive.SplitResult<FrameElement>(this);
	}
    }

  @Override
  public FrameElement copy()
  {
    // The NoCopy fields are not copied by super, so they are relocated inside the copied
    // primitives.
    FrameElement that = (FrameElement)super.copy();
    that.playFrame = findPlayFrame(that.primitives);
    that.description = findDescription(that.primitives);
    return that;
  }

  /**
   * Collects scale settings across elements: accumulate keeps the largest neg and the smallest
   * frame and text scales. The default constructor's sentinels give a neutral starting point for
   * that fold.
   */
  public static class Scaling
  {
    private float neg;
    private double frameScale;
    private float textScale;

    private static final int NO_NEG = 0; 
    private static final double NO_FRAME = Double.MAX_VALUE;
    private static final float NO_TEXT = Float.MAX_VALUE;

    public Scaling() 
    {
      neg = NO_NEG;
      frameScale = NO_FRAME;
      textScale = NO_TEXT;
    }

    private Scaling(float neg, double frameScale, float textScale)
    {
      this.neg = neg;
      this.frameScale = frameScale;
      this.textScale = textScale;
    }

    public float getNeg()
    {
      return neg;
    }

    public double getFrameScale()
    {
      return frameScale;
    }

    public float getTextScale()
    {
      return textScale;
    }

    void accumulate(Scaling that)
    {
      neg = Math.max(neg, that.neg);
      frameScale = Math.min(frameScale, that.frameScale);
      textScale = Math.min(textScale, that.textScale);
    }
  }
}
