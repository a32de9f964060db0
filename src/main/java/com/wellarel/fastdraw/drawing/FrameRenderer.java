/*
 * Draws a frame's court into a Swing component, with up to ten HTML labels above, inside and below
 * it, scaled so the court width fills the preferred width minus the borders. Layout is measured in
 * court units: computeHeight adds up the space above the court top (negativeSpaceUsed) and from
 * the court top down (positiveSpaceUsed), and getScale turns these into pixels. render recomputes
 * the same sums while drawing, and coordinateTransform keeps the court transform it built, for
 * transform and inverseTransform. constrainHeight and setConstrainedScale shrink only the court
 * and center it with courtOffset. paint draws into a cached image that is dropped when the frame,
 * the width or the component size changes.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

/**
 * Renderer for frames. This component renders the frame with a border and
 * optionally a drag handle and/or a focus rectangle. The frame
 * contents can then be constrained in size to fit in the associated component;
 * a scaling factor is then applied to the rendering.
 * 
 * <p>This class is not thread safe.
 */
public class FrameRenderer extends JComponent {

  /**
   * Widest focus-rectangle stroke; strokes and colors are precomputed for even widths 2 to 8, and
   * the drag handle uses the odd offsets 1 to 7.
   */
  private static final int GRAD_WIDTH = 8;
  
  /**
   * Starting margins in court units, restored at the start of every render and computeHeight
   * before label heights are added.
   */
  private static final float INIT_NEG_SPACE = 0.5f;
  private static final float INIT_POS_SPACE = 1f;
  private static final int MIN_POSITIVE_SPACE = 25;
  /**
   * Gap in court units between inner labels and the court edge, and between two labels that share
   * a row.
   */
  private static final int INNER_LABEL_SPACE = 1;

  protected Frame frame;
  
  /**
   * Pixels on each side; subtracted twice in getScale and added twice to every computed height.
   */
  protected int borderWidth = 0;

  protected int preferredWidth;
  /**
   * Height in pixels; 0 means not yet computed, which makes getPreferredHeight recompute it.
   */
  protected int constrainedHeight;
  /**
   * Factor applied to the court only, below 1 once a height constraint is in force; labels keep
   * the unconstrained scale.
   */
  protected double constrainingScale = 1;
  /**
   * Pixel shift that centers a shrunken court horizontally.
   */
  protected int courtOffset;

  /**
   * Court units above the court top; paint uses it, scaled, as the vertical translation, so it
   * must be current before painting.
   */
  protected float negativeSpaceUsed;
  /**
   * Court units from the court top down: the margin, the (possibly shrunken) court length and the
   * bottom outer labels.
   */
  protected float positiveSpaceUsed;

  /**
   * Each label is null when its text is null or empty.
   */
  private FrameLabel title;
  private FrameLabel subtitle;
  private FrameLabel innerTopLeft;
  private FrameLabel innerTopRight;
  private FrameLabel innerBottomLeft;
  private FrameLabel innerBottomRight;
  private FrameLabel outerTopLeft;
  private FrameLabel outerTopRight;
  private FrameLabel outerBottomLeft;
  private FrameLabel outerBottomRight;
  
  /**
   * Extra factor used only for labels whose font is an integer point size.
   */
  private float labelScale = 1;
  
  private AffineTransform coordinateTransform = new AffineTransform();

  /**
   * Off-screen image reused between paints; set to null to force a new one of the current size.
   */
  private Image doubleBuffer = null;

  public FrameRenderer()
  {
    addComponentListener(componentAdapter);
  }

  public int getBorderWidth()
  {
    return borderWidth;
  }
  
  public void setBorderWidth(int borderWidth)
  {
    this.borderWidth = borderWidth;
  }
  
  /**
   * Reflects the transform built by the most recent render, so results are stale until the frame
   * has been drawn.
   */
  public Point2D transform(Point2D src, Point2D dst)
  {
    return coordinateTransform.transform(src, dst);
  }

  public Point2D inverseTransform(Point2D src, Point2D dst) throws NoninvertibleTransformException
  {
    return coordinateTransform.inverseTransform(src, dst);
  }
  
  public String getTitle()
  {
    return title == null ? null : title.getText();
  }

  public void setTitle(String title)
  {
    // An Integer font is read by FrameLabel as a SansSerif point size.
    setTitle(title, 24, null, null);
  }

  public String getTeamLabel()
  {
    return subtitle == null ? null : subtitle.getText();
  }

  public void setTeamLabel(String teamLabel)
  {
    setSubtitle(teamLabel, 14, null, null);
  }

  /**
   * Joins the parts enabled in the export preferences with " - ", in the order season, team,
   * category, series, notes. With team name and category enabled and the rest off, the result is
   * "Team - Category"; a null category is skipped, and empty notes add no separator.
   */
  public void setTeamLabel(Play play)
  {
    Preferences prefs = ProgramSettings.getPreferences();
    boolean season = prefs.getBoolean("export.season", false);
    boolean teamName = prefs.getBoolean("export.teamName", true);
    boolean seriesName = prefs.getBoolean("export.seriesName", false);
    boolean playNotes = prefs.getBoolean("export.playNotes", false);
    boolean category = prefs.getBoolean("export.category", false);

    StringBuffer label = new StringBuffer();
    if(season)
      label.append(SeasonComboBox.getLabel(play.getSeason()));

    if(teamName)
      label.append(label.length() > 0 ? " - " : "").append(play.getTeam().getText());

    if(category && play.getCategory() != null)
      label.append(label.length() > 0 ? " - " : "").append(play.getCategory().getText());

    if(seriesName)
      label.append(label.length() > 0 ? " - " : "").append(play.getSeries().getText());

    if(playNotes)
      label.append(label.length() > 0 && play.getNotes().length() > 0 ? " - " : "").append(play.getNotes());

    setTeamLabel(label.toString());
  }
  
  public Frame getFrame()
  {
    return frame;
  }

  public void setFrame(Frame frame)
  {
    this.frame = frame;
    // The cached image showed the old frame, so it must be rebuilt.
    this.doubleBuffer = null;
    
    setDescription(frame);
  }
  
  /**
   * Copies the other renderer's layout and label objects; the labels are shared by reference, so
   * setWidth on one renderer relays out the other's too.
   */
  public void setFrame(FrameRenderer renderer)
  {
    setFrame(renderer.frame);
    this.title = renderer.title;
    this.subtitle = renderer.subtitle;
    this.innerTopLeft = renderer.innerTopLeft;
    this.innerTopRight = renderer.innerTopRight;
    this.innerBottomLeft = renderer.innerBottomLeft;
    this.innerBottomRight = renderer.innerBottomRight;
    this.outerTopLeft = renderer.outerTopLeft;
    this.outerTopRight = renderer.outerTopRight;
    this.outerBottomLeft = renderer.outerBottomLeft;
    this.outerBottomRight = renderer.outerBottomRight;
    this.negativeSpaceUsed = renderer.negativeSpaceUsed;
    this.positiveSpaceUsed = renderer.positiveSpaceUsed;
    this.preferredWidth = renderer.preferredWidth;
    this.constrainedHeight = renderer.constrainedHeight;
    this.constrainingScale = renderer.constrainingScale;
    this.courtOffset = renderer.courtOffset;
    // constrainedHeight is non-zero after the copy, so getPreferredSize returns the copied height
    // without recomputing.
    this.setSize(renderer.getPreferredSize());
  }
  
  ComponentAdapter componentAdapter = new ComponentAdapter() {

    public void componentResized(ComponentEvent e)
    {
      doubleBuffer = null;
    }
  };

  public void setDescription(Frame frame)
  {
    // A null frame throws at getDescription before anything changes, and the exception is caught,
    // so labels and heights stay as they were.
    try {
      setOuterBottomLeft(frame.getDescription(), 10, null, null);
      computeHeight();
    }
    catch(NullPointerException e) {}
  }
  
  public void setAlternateDescription()
  {
    // Puts placeholder text only where no description exists, and relays out because the bottom
    // space grows.
    if(outerBottomLeft == null) {
      setOuterBottomLeft("<html>\n  <head>\n    \n  </head>\n  <body>\n    <p style=\"margin-top: 0in; margin-right: 0in; margin-left: 0in; margin-bottom: 0in\">\n      Double-click here to edit\n    </p>\n    <p style=\"margin-top: 0in; margin-right: 0in; margin-left: 0in; margin-bottom: 0in\">\n      Frame Description\n    </p>\n  </body>\n</html>", 10, null, null);
      computeHeight();
    }
  }
  
  public void setInnerBottomLeft(String html, Object font, Color color, LayoutTemplate lt)
  {
    // A new label has no width and no text renderer until setWidth runs; computeHeight sizes
    // title, subtitle and outer labels, render sizes the inner ones.
    if(html != null && !html.equals("")) {
      innerBottomLeft = new FrameLabel(html, font, color, "left", lt);
    } else {
      innerBottomLeft = null;
    }
  }
  
  public void setInnerBottomRight(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      innerBottomRight = new FrameLabel(html, font, color, "right", lt);
    } else {
      innerBottomRight = null;
    }
  }
  
  public void setInnerTopLeft(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      innerTopLeft = new FrameLabel(html, font, color, "left", lt);
    } else {
      innerTopLeft = null;
    }
  }
  
  public void setInnerTopRight(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      innerTopRight = new FrameLabel(html, font, color, "right", lt);
    } else {
      innerTopRight = null;
    }
  }
  
  public void setOuterBottomLeft(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      outerBottomLeft = new FrameLabel(html, font, color, "left", lt);
    } else {
      outerBottomLeft = null;
    }
  }
  
  public void setOuterBottomRight(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      outerBottomRight = new FrameLabel(html, font, color, "right", lt);
    } else {
      outerBottomRight = null;
    }
  }
  
  public void setOuterTopLeft(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      outerTopLeft = new FrameLabel(html, font, color, "left", lt);
    } else {
      outerTopLeft = null;
    }
  }
  
  public void setOuterTopRight(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      outerTopRight = new FrameLabel(html, font, color, "right", lt);
    } else {
      outerTopRight = null;
    }
  }
  
  public void setSubtitle(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      subtitle = new FrameLabel(html, font, color, "center", lt);
    } else {
      subtitle = null;
    }
  }
  
  public void setTitle(String html, Object font, Color color, LayoutTemplate lt)
  {
    if(html != null && !html.equals("")) {
      title = new FrameLabel(html, font, color, "center", lt);
    } else {
      title = null;
    }
  }
  
  public float getLabelScale() {
    return labelScale;
  }

  public void setLabelScale(float labelAdjust) {
    this.labelScale = labelAdjust;
  }

  /**
   * Pixels per court unit: with preferredWidth 520, borderWidth 10 and court width 50 the scale is
   * 10.
   */
  public double getScale()
  {
    if(frame == null)
      return 1;
    else
      return (preferredWidth - 2 * borderWidth) / frame.getCourt().getWidth();
  }

  /**
   * Whether the current focus rectangle should be drawn.
   */
  protected boolean isFocusRectanglePainted()
  {
    return false;
  }

  /**
   * Whether the drag handle should be drawn.
   */
  protected boolean isDragHandlePainted()
  {
    return false;
  }

  /**
   * Whether this frame is being dragged.
   */
  protected boolean isBeingDragged()
  {
    return false;
  }

  /**
   * Test whether a point is in the drag handle area.
   */
  protected boolean isPointInDragHandle(Point p)
  {
    // Pixel area x < 32, y < 15, covering the handle lines paint draws from x 6 to 30 and y 6 to
    // 12.
    return p.x < 6 + 26 && p.y < 5 + 10;
  }

  private static Rectangle2D focusRectangle = new Rectangle2D.Double();
  private static BasicStroke[] gradStrokes = new BasicStroke[GRAD_WIDTH + 1];
  private static Color[] gradColors = new Color[GRAD_WIDTH + 1];
  static {
    // Only even indices are filled. At i = 8 the weight of white is 0, giving pure dark blue; at i
    // = 2 it is 6/7, nearly white, so the widest stroke is darkest.
    for(int i = GRAD_WIDTH; i >= 2; i -= 2) {
      float s = (GRAD_WIDTH - i) / (float) (GRAD_WIDTH - 1);
      gradColors[i] = getMixedColor(Color.WHITE, s, JTitledPanel.darkBlue, 1 - s);
      gradStrokes[i] = new BasicStroke(i, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }
  }

  private static Color getMixedColor(Color c1, float s1, Color c2, float s2)
  {
    // Weighted sum of the RGBA components; weights that add to 1 keep each component within 0 to
    // 1.
    float[] c1Components = c1.getComponents(null);
    float[] c2Components = c2.getComponents(null);
    for(int i = 0; i < c1Components.length; ++i)
      c1Components[i] = c1Components[i] * s1 + c2Components[i] * s2;
    return new Color(c1Components[0], c1Components[1], c1Components[2], c1Components[3]);
  }

  public void paint(Graphics g)
  {
    if(doubleBuffer == null) {
      doubleBuffer = createImage(getWidth(), getHeight());
    }

    Graphics2D g2 = (Graphics2D) doubleBuffer.getGraphics();
    g2.setRenderingHints(Rendering.fractionalRenderingHints);
    g2.setColor(Color.white);
    g2.fillRect(0, 0, getWidth(), getHeight());

    //Draw the drag handle.
    if(isDragHandlePainted()) {
      // Index 4 mixes 4/7 white with 3/7 dark blue.
      g2.setColor(gradColors[4]);
      for(int i = 1; i < GRAD_WIDTH; i += 2)
        g2.drawLine(6, 5 + i, 6 + 24, 5 + i);
    }

    if(isFocusRectanglePainted()) {
      focusRectangle.setRect(0, 0, getWidth() - 1, getHeight() - 1);
      // Widest stroke first, each narrower and lighter one drawn over it, giving a fade toward the
      // inside.
      for(int i = GRAD_WIDTH; i >= 2; i -= 2) {
        g2.setColor(gradColors[i]);
        g2.setStroke(gradStrokes[i]);
        g2.draw(focusRectangle);
      }
    }

    // These translations are written into the current play editor's shared render properties and
    // read back by render. negativeSpaceUsed here is left over from the previous render or
    // computeHeight, because render resets it only after this point.
    FastDrawGUI.currentPlayEditor().renderProps.xTranslation = borderWidth;
    FastDrawGUI.currentPlayEditor().renderProps.yTranslation = borderWidth + negativeSpaceUsed * getScale();

    g2.setColor(Color.black);
    // While dragging, only the background, handle and focus rectangle are drawn.
    if(!isBeingDragged())
      render(g2, FastDrawGUI.currentPlayEditor().renderProps);

    g2.dispose();
    g.drawImage(doubleBuffer, 0, 0, null);
  }

  /**
   * Render an overlay. Subclasses override this to render additional content
   * over the court.
   */
  public void renderOverlay(Graphics2D g2, RenderProperties props)
  {
  }

  /**
   * Render the frame.
   */
  public void render(Graphics2D g2, RenderProperties props)
  {
    // With no frame the sums stay at these margins and nothing is drawn.
    negativeSpaceUsed = INIT_NEG_SPACE;
    positiveSpaceUsed = INIT_POS_SPACE;

    // don't do the rest if we don't have a frame!
    if(frame == null)
      return;

    props.frame = frame;
    props.court = frame.getCourt();

    // Built in the same order as the changes applied to g2, so it maps court coordinates to the
    // image's coordinates.
    coordinateTransform.setToIdentity();
    coordinateTransform.translate(props.xTranslation, props.yTranslation);
    props.scale = getScale();
    coordinateTransform.scale(props.scale, props.scale);
    g2.transform(coordinateTransform);

    float width = (float) frame.getCourt().getWidth();

    // The court top is at y = 0, so top labels go at negative y: outer top labels sit right above
    // the court, then the subtitle, then the title above that. Their widths come from
    // computeHeight, which must have run first.
    if(outerTopLeft != null) {
      if(outerTopRight != null) {
    	  negativeSpaceUsed += Math.max(outerTopLeft.getHeight(), outerTopRight.getHeight());
        outerTopRight.draw(g2, width - outerTopRight.getWidth(), -(outerTopRight.getHeight() + 0.5f));
      } else	
    	  negativeSpaceUsed += outerTopLeft.getHeight();
      
      outerTopLeft.draw(g2, 0, -(outerTopLeft.getHeight() + 0.5f));
    } else if(outerTopRight != null) {
      negativeSpaceUsed += outerTopRight.getHeight();
      outerTopRight.draw(g2, width - outerTopRight.getWidth(), -(outerTopRight.getHeight() + 0.5f));
    }

    if(subtitle != null) {
      negativeSpaceUsed += subtitle.getHeight();
      subtitle.draw(g2, 0, -negativeSpaceUsed);
    }

    if(title != null) {
      negativeSpaceUsed += title.getHeight();
      title.draw(g2, 0, -negativeSpaceUsed);
    }

    // Clip and transform are saved so that labels below are drawn without the court's constraint,
    // rotation or clip.
    Shape originalClip = g2.getClip();
    if(originalClip != null)
      originalClip = new Area(originalClip);
    AffineTransform originalTransform = new AffineTransform(g2.getTransform());
    // courtOffset is in pixels but g2 is already scaled, so it is divided back into court units:
    // 50 pixels at scale 10 is 5 units.
    g2.translate(courtOffset / props.scale, 0);
    g2.scale(constrainingScale, constrainingScale);
    coordinateTransform.translate(courtOffset / props.scale, 0);
    coordinateTransform.scale(constrainingScale, constrainingScale);
    // A horizontal court is turned a quarter turn and shifted by its length so it lands in
    // positive coordinates.
    if(props.court.getOrientation() == Court.Orientation.Horizontal) {
      g2.rotate(-Math.PI / 2);
      g2.translate(-props.court.getLength(), 0);
      coordinateTransform.rotate(-Math.PI / 2);
      coordinateTransform.translate(-props.court.getLength(), 0);
    }

    // Shifts so the visible rectangle's corner meets the origin.
    Rectangle2D.Double vis = frame.getCourt().getVisibleRectangle();
    g2.translate(-vis.x, -vis.y);
    coordinateTransform.translate(-vis.x, -vis.y);
    frame.render(g2, props);

    renderOverlay(g2, props);

    g2.setTransform(originalTransform);
    g2.setClip(originalClip);
    // Only the shrunken court length counts toward the space used.
    positiveSpaceUsed += frame.getCourt().getLength() * constrainingScale;

    if(innerTopLeft != null) {
      if(innerTopRight != null) {
        // Two labels in a row each get half the width less the gap; a single label gets the full
        // width less both gaps.
        innerTopLeft.setWidth(width / 2 - INNER_LABEL_SPACE);
        innerTopRight.setWidth(width / 2 - INNER_LABEL_SPACE);
      } else {
        innerTopLeft.setWidth(width - 2 * INNER_LABEL_SPACE);
      }

      innerTopLeft.draw(g2, INNER_LABEL_SPACE, INNER_LABEL_SPACE);
    }

    if(innerTopRight != null) {
      if(innerTopLeft == null) {
        innerTopRight.setWidth(width - 2 * INNER_LABEL_SPACE);
      }

      innerTopRight.draw(g2, width - INNER_LABEL_SPACE - innerTopRight.getWidth(), INNER_LABEL_SPACE);
    }
    
    if(innerBottomLeft != null) {
      if(innerBottomRight != null) {
        innerBottomLeft.setWidth(width / 2 - INNER_LABEL_SPACE);
        innerBottomRight.setWidth(width / 2 - INNER_LABEL_SPACE);
      } else {
        innerBottomLeft.setWidth(width - 2 * INNER_LABEL_SPACE);
      }

      // At this point positiveSpaceUsed is the margin plus the scaled court length, so the label
      // ends two gaps above the court bottom.
      innerBottomLeft.draw(g2, INNER_LABEL_SPACE, positiveSpaceUsed - innerBottomLeft.getHeight() - INNER_LABEL_SPACE - INNER_LABEL_SPACE);
    }

    if(innerBottomRight != null) {
      if(innerBottomLeft == null) {
        innerBottomRight.setWidth(width - 2 * INNER_LABEL_SPACE);
      }

      innerBottomRight.draw(g2, width - INNER_LABEL_SPACE - innerBottomRight.getWidth(), positiveSpaceUsed - innerBottomRight.getHeight() - INNER_LABEL_SPACE - INNER_LABEL_SPACE);
    }

    if(outerBottomLeft != null) {
      // Bottom outer labels are placed before their heights are added, so they start at the
      // court's lower edge.
      outerBottomLeft.draw(g2, 0, positiveSpaceUsed);
    }

    if(outerBottomRight != null) {
      outerBottomRight.draw(g2, width - outerBottomRight.getWidth(), positiveSpaceUsed);
    }

    if(outerBottomLeft != null) {
      if(outerBottomRight != null)
        positiveSpaceUsed += Math.max(outerBottomLeft.getHeight(), outerBottomRight.getHeight());
      else
        positiveSpaceUsed += outerBottomLeft.getHeight();
    } else if(outerBottomRight != null) {
      positiveSpaceUsed += outerBottomRight.getHeight();
    }
  }

  public void setPreferredWidth(int preferredWidth)
  {
    this.preferredWidth = preferredWidth;
    doubleBuffer = null;
    // Forces getPreferredHeight to recompute for the new width.
    constrainedHeight = 0;
  }

  /**
   * Recomputing through computeHeight drops any height constraint, resetting constrainingScale to
   * 1 and courtOffset to 0.
   */
  public int getPreferredHeight(int width)
  {
    if(frame == null)
      return 1;

    if(constrainedHeight == 0 || width != preferredWidth) {
      setPreferredWidth(width);
      computeHeight();
    }

    return constrainedHeight;
  }

  /**
   * Requires a frame. Sets label widths, which lays the labels out, and sums heights in court
   * units. With 10 units above, 95 from the top down, scale 4 and border 5, the height is (10 +
   * 95) * 4 + 10 = 430 pixels.
   */
  protected void computeHeight()
  {
    negativeSpaceUsed = INIT_NEG_SPACE;
    positiveSpaceUsed = INIT_POS_SPACE;

    float width = (float) frame.getCourt().getWidth();

    if(title != null) {
      title.setWidth(width);
      negativeSpaceUsed += title.getHeight();
    }

    if(subtitle != null) {
      subtitle.setWidth(width);
      negativeSpaceUsed += subtitle.getHeight();
    }

    if(outerTopLeft != null) {
      if(outerTopRight != null) {
        outerTopLeft.setWidth(width / 2);
        outerTopRight.setWidth(width / 2);
        negativeSpaceUsed += Math.max(outerTopLeft.getHeight(), outerTopRight.getHeight());
      } else {
        outerTopLeft.setWidth(width);
        negativeSpaceUsed += outerTopLeft.getHeight();
      }
    } else if(outerTopRight != null) {
      outerTopRight.setWidth(width);
      negativeSpaceUsed += outerTopRight.getHeight();
    }

    positiveSpaceUsed += frame.getCourt().getLength();

    if(outerBottomLeft != null) {
      if(outerBottomRight != null) {
        outerBottomLeft.setWidth(width / 2);
        outerBottomRight.setWidth(width / 2);
        positiveSpaceUsed += Math.max(outerBottomLeft.getHeight(), outerBottomRight.getHeight());
      } else {
        outerBottomLeft.setWidth(width);
        positiveSpaceUsed += outerBottomLeft.getHeight();
      }
    } else if(outerBottomRight != null) {
      outerBottomRight.setWidth(width);
      positiveSpaceUsed += outerBottomRight.getHeight();
    }

    constrainedHeight = (int) ((negativeSpaceUsed + positiveSpaceUsed) * getScale() + 2 * borderWidth);
    constrainingScale = 1;
    courtOffset = 0;
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(preferredWidth, getPreferredHeight(preferredWidth));
  }

  /**
   * Constrain the rendering so that it fits in the requested size, if the
   * current rendering size will not fit.
   */
  public int constrainHeight(int maxHeight)
  {
    // Starts from an unconstrained layout and shrinks only the court. Example with border 0, scale
    // 4, 10 units above, court length 90 and 5 units below, maxHeight 300: 300 / 4 − 10 − 5 = 60
    // units for the court, scale 60 / 90 = 2/3, positive space 95 − 30 = 65, height (65 + 10) * 4
    // = 300.
    int myWidth = preferredWidth;
    computeHeight();
    if(maxHeight < constrainedHeight) {
      double courtLength = frame.getCourt().getLength();
      double constrainingLength = maxHeight / getScale() - negativeSpaceUsed - (positiveSpaceUsed - courtLength);
      // The court is never scaled below 1% of its length.
      if(constrainingLength < courtLength * 0.01)
        constrainingScale = 0.01;
      else
        constrainingScale = constrainingLength / courtLength;
      positiveSpaceUsed -= courtLength * (1 - constrainingScale);
      // Centers the narrower court; computeHeight has just reset courtOffset to 0. With width 400
      // and scale 2/3, the offset is 66 pixels.
      courtOffset += (int) (myWidth * (1 - constrainingScale) / 2);
      constrainedHeight = (int) ((positiveSpaceUsed + negativeSpaceUsed) * getScale()) + 2 * borderWidth;
    }
    return constrainedHeight;
  }

  /**
   * Get the scale for this renderer, including any additional constraint
   * scaling.
   */
  public double getConstrainedScale()
  {
    return getScale() * constrainingScale;
  }

  /**
   * Explicitly set the constrained scaling of this renderer.
   */
  public void setConstrainedScale(double constrainedScale)
  {
    // The argument is total pixels per court unit; with getScale 4 and a target of 3,
    // constrainingScale becomes 0.75. An earlier constraint is first undone by computeHeight;
    // otherwise the current sums are assumed unconstrained.
    assert constrainedScale <= getScale();

    if(constrainingScale != 1)
      computeHeight();
    constrainingScale = constrainedScale / getScale();
    positiveSpaceUsed -= frame.getCourt().getLength() * (1 - constrainingScale);
    courtOffset += (int) (preferredWidth * (1 - constrainingScale) / 2);
    constrainedHeight = (int) ((positiveSpaceUsed + negativeSpaceUsed) * getScale()) + 2 * borderWidth;
  }

  /**
   * Get the constrained height of the frame after constraint has been applied.
   */
  public int getConstrainedHeight()
  {
    return constrainedHeight;
  }

  /**
   * Get the amount of negative space used (the space above the court), in units
   * of pixels.
   */
  public float getNegativeSpaceUsed()
  {
    // Converted with the unconstrained scale, matching how paint positions the court.
    return negativeSpaceUsed * (float) getScale();
  }

  /**
   * Get the amount of positive space used (the court and the space below it),
   * in units of pixels.
   */
  public float getPositiveSpaceUsed()
  {
    return positiveSpaceUsed * (float) getScale();
  }

  /**
   * Holds one label's HTML and style; the text renderer is built only when setWidth calls
   * validate, so getText, getHeight and draw need that first.
   */
  private class FrameLabel {
    
    String html;
    float width;
    Renderer renderer;
    String align;
    LayoutTemplate template;
    Object font;
    Color color;
    
    public FrameLabel(String html, Object font, Color color, String align, LayoutTemplate template) {
      super();
      this.html = html;
      this.font = font;
      this.align = align;
      this.template = template;
      this.color = color;
      if(color == null) {
        this.color = Color.black;
      }
    }

    public void validate(){
      double scale;
      
      // A template font sets the renderer's scale from the template page width and the component
      // width, or, when not scalable, cancels the frame scale so the font keeps its own size.
      if(font instanceof com.wellarel.commons.print.template.Font) {
       
        if(((com.wellarel.commons.print.template.Font) font).scalable)
          scale = (FrameRenderer.this.frame.getCourt().getWidth()) / (template.pagewidth.intValue() * Math.sqrt(1.0 * FrameRenderer.this.preferredWidth / template.pagewidth.intValue()));
        else
          scale = 1 / getScale();
        
        renderer = new Renderer(scale);
        
        renderer.setFont((com.wellarel.commons.print.template.Font) font, template);
      }else{
        // With no preferred width the frame scale cannot be used, so the renderer keeps its
        // default scale.
        if(FrameRenderer.this.preferredWidth == 0) 
          renderer = new Renderer();
        else
          renderer = new Renderer(1 / getScale() * labelScale * (Toolkit.getDefaultToolkit().getScreenResolution() / 72.0));
        //font is an integer point size
        renderer.setRegular(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, (Integer) font));
      }
      renderer.setHtml(html);
      renderer.setAlignment(align);
      renderer.setWidth(width);
      // Laid out with no height limit so the whole text fits and getHeight reports its full
      // height.
      renderer.layout(Integer.MAX_VALUE);
    }

    public Color getColor() {
      return color;
    }
    
    public void setColor(Color color) {
      this.color = color;
    }

    public float getWidth() {
      return width;
    }
    
    public String getText() {
      return renderer.getHtml().toString();
    }

    public void setWidth(float width) {
      this.width = width;
      validate();
    }

    public float getHeight() {
      // Pads the laid-out height by 20% as spacing between stacked labels.
      return 1.20f * renderer.getHeight();
    }

    public void draw(Graphics2D g2, float x, float y) {
        // The previous color is restored so the caller's drawing color is unaffected.
        Color c = g2.getColor();
        g2.setColor(color);
        renderer.draw(g2, x, y);
        g2.setColor(c);

    }
  }
}
