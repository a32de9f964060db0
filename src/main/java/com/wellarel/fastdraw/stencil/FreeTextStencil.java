/*
 * Shows a block of HTML text on the court. The text, font size, alignment and wrap width live in
 * fields and are copied into a Renderer, which is laid out again after changes and then drawn from
 * the stored top-left point. The edit dialog, stream reading, copying and the width handles all
 * update the fields first and then push them to the renderer. Drawing and bounds turn the block a
 * quarter turn when the court is horizontal, so the width runs along y instead of x.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameDescriptionEditor;
import com.wellarel.fastdraw.drawing.FrameEditor;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FreeTextStencil extends Stencil {

  public static final float SIZE_BASE = 1.4f;

  private String text = "Text";

  private Point2D.Double point;

  private double theta = 0.0;

  private double width = 30.0;

  private float size = 2.4f;

  private String align = "Left";

  /**
   * Holds layout built from the fields; each change of text, size, alignment or width is followed
   * by setWidth and layout, so drawing and getAdjustedHeight see the new values.
   */
  private final Renderer renderer = new Renderer();

  /**
   * Gives a stencil at the origin with the default text, size, width and alignment.
   */
  private FreeTextStencil() {
    this(0.0, 0.0);
  }

  @Override
  public void startEditMode(FrameEditor editor, int mouseX, int mouseY) {
    // The editor opens preloaded with the current values; results are read right after setVisible
    // returns, and if isOk is false the fields and layout stay as they were.
    FrameDescriptionEditor ed = new FrameDescriptionEditor(true);
    ed.setText(text);
    ed.setFontSize(size);
    ed.setJustification(align);
    ed.setVisible(true);

    if (ed.isOk()) {
      text = ed.getText();
      size = ed.getFontSize();
      align = ed.getJustification();

      // Regular, bold, italic and bold italic all use the same font and
      // alignment; only the regular font is set.
      renderer.setHtml(text);

      renderer.setAlignment(align);

      renderer.setRegular(GraphicsUtil.arial.deriveFont(size));

      renderer.setBold(null);
      renderer.setItalic(null);
      renderer.setBoldItalic(null);

      renderer.setWidth((float) width);
      renderer.layout(Integer.MAX_VALUE);
    }
  }

  public FreeTextStencil(double x, double y) {
    point = new Point2D.Double(x, y);

    // Character spacing is set only here; the later re-layouts in edit, read, copy and the handles
    // leave it as is.
    renderer.setCharacterSpacing(0.9F);

    renderer.setHtml(text);
    renderer.setAlignment(align);
    renderer.setRegular(GraphicsUtil.arial.deriveFont(size));
    renderer.setWidth((float) width);
    renderer.layout(Integer.MAX_VALUE);
  }

  /**
   * Must equal the id tested in read, which takes the full field layout only for 318.
   */
  public short getStencilCode() {
    return 318;
  }

  /**
   * Writes theta, x, y, text, width, size, align; read consumes them in this exact order, so the
   * two must change together.
   */
  public void write(DataOutputStream dos) throws IOException {
    dos.writeDouble(theta);
    dos.writeDouble(point.getX());
    dos.writeDouble(point.getY());
    dos.writeUTF(text);
    dos.writeDouble(width);
    dos.writeFloat(size);
    dos.writeUTF(align);
  }

  public void read(DataInputStream dis, short id) throws IOException {
    theta = dis.readDouble();
    point.setLocation(dis.readDouble(), dis.readDouble());
    text = dis.readUTF();
    // Any other id is read as the older layout, which ends after the text.
    if (id == 318) {
      width = dis.readDouble();
      size = dis.readFloat();
      align = dis.readUTF();
    } else {
      // older format: plain centered text without width, size or alignment
      align = "Center";
      size = 2.4f;
      // width scales with text length, clamped to 10..50
      width = Math.max(10, Math.min((int) (text.length() * 1.7), 50));

      // Width was computed from the raw text before these tags are added; e.g. 20 characters give
      // 34, 5 give 8 raised to 10, and 40 give 68 cut to 50.
      text = "<html><body><b>" + text + "</b></body></html>";

      // the older format stored the center; convert to the top-left corner
      point.x -= width / 2;
      // e.g. width 34 and size 2.4 shift x by -17 and y by -1.2.
      point.y -= size / 2;
    }

    // Both formats reach this point, so the renderer reflects whatever values were just read.
    renderer.setHtml(text);
    renderer.setAlignment(align);
    renderer.setRegular(GraphicsUtil.arial.deriveFont(size));
    renderer.setBold(null);
    renderer.setItalic(null);
    renderer.setBoldItalic(null);

    renderer.setWidth((float) width);
    renderer.layout(Integer.MAX_VALUE);
  }

  public void render(Graphics2D g, RenderProperties renderProperties) {
    // The caller's transform is saved and restored at the end so later drawing is not shifted or
    // turned by this stencil.
    AffineTransform origTrans = g.getTransform();

    g.translate(point.getX(), point.getY());

    // rotates 90 degrees if the court is horizontal; failures
    // (e.g. a missing court) are ignored
    try {
      if (renderProperties.court.getOrientation() == Court.Orientation.Horizontal) {
        g.rotate(Math.PI * 0.5);
      }
    } catch (Exception ex) {
    }

    // Drawn at the local origin, which the translate above maps to point.
    renderer.draw(g, 0.0f, 0.0f);

    g.setTransform(origTrans);
  }

  // returns bounds in Court coords

  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    // The quarter turn in render sends the text's width along +y and its lines toward -x, so the
    // box spans x - height to x and y to y + width; e.g. point (5,5), width 30, height 4 gives (1,
    // 5, 4, 30).
    if (orientation == Court.Orientation.Horizontal) {
      return new Rectangle2D.Double(point.x - renderer.getAdjustedHeight(), point.y,
          renderer.getAdjustedHeight(), width);
    }

    return new Rectangle2D.Double(point.x, point.y, width, renderer.getAdjustedHeight());
  }

  /**
   * Compares the persisted fields only; size is a float widened to double for Double.compare, and
   * the renderer is not compared.
   */
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof FreeTextStencil))
      return false;

    final FreeTextStencil freeTextStencil = (FreeTextStencil) other;

    if (Double.compare(freeTextStencil.theta, theta) != 0)
      return false;
    if (Double.compare(freeTextStencil.width, width) != 0)
      return false;
    if (Double.compare(freeTextStencil.size, size) != 0)
      return false;
    if (!point.equals(freeTextStencil.point))
      return false;
    if (!align.equals(freeTextStencil.align))
      return false;
    if (text != null ? !text.equals(freeTextStencil.text) : freeTextStencil.text != null)
      return false;

    return true;
  }

  public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
    return getBoundingRectangle(orientation).intersects(rect);
  }

  /**
   * Only the point changes; no re-layout is needed because render translates to point before
   * drawing.
   */
  public void move(double dx, double dy, Rectangle2D bounds) {
    point.setLocation(autorangeX(point.getX() + dx, bounds), autorangeY(point.getY() + dy, bounds));
  }

  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    // Horizontal handles sit at the two ends of the width along y and read only ny; the vertical
    // ones sit along x and read only nx.
    if (orientation == Court.Orientation.Horizontal)
    {
      return new ControlPoint[]{
          new ControlPoint(this, point.getX(), point.getY()) {
            public void move(double nx, double ny, Rectangle2D bounds) {
              // The near end moves the point and shrinks width by the same amount, keeping the far
              // end fixed; e.g. y 0 and width 30 dragged to 5 gives y 5 and width 25, while a drag
              // to 21 would leave 9 and is ignored.
              final double deltaTop = ny - point.getY();

              // NOTE: 10 considered to be the min size
              if (width - deltaTop <= 10) {
                return;
              }

              point.setLocation(point.getX(), ny);

              width -= deltaTop;
              renderer.setWidth((float) width);
              renderer.layout(Integer.MAX_VALUE);
            }
          },
          new ControlPoint(this, point.getX(), point.getY() + width) {
            public void move(double nx, double ny, Rectangle2D bounds) {
              // The far end sets width to its distance from the point; e.g. point y 0 dragged to
              // 25 gives width 25.
              final double deltaBottom = ny - point.getY();

              // NOTE: 10 considered to be the min size
              if (deltaBottom <= 10) {
                return;
              }

              width = deltaBottom;
              renderer.setWidth((float) width);
              renderer.layout(Integer.MAX_VALUE);
            }
          },
      };
    } else {
      return new ControlPoint[]{
          new ControlPoint(this, point.getX(), point.getY()) {
            public void move(double nx, double ny, Rectangle2D bounds) {
              // Same as the horizontal near handle, applied along x.
              final double deltaLeft = nx - point.getX();

              // NOTE: 10 considered to be the min size
              if (width - deltaLeft <= 10) {
                return;
              }

              point.setLocation(nx, point.getY());

              width -= deltaLeft;
              renderer.setWidth((float) width);
              renderer.layout(Integer.MAX_VALUE);
            }
          },
          new ControlPoint(this, point.getX() + width, point.getY()) {
            public void move(double nx, double ny, Rectangle2D bounds) {
              // Same as the horizontal far handle, measured along x from the point.
              final double deltaRight = nx - point.getX();

              // NOTE: 10 considered to be the min size
              if (deltaRight <= 10) {
                return;
              }

              width = deltaRight;
              renderer.setWidth((float) width);
              renderer.layout(Integer.MAX_VALUE);
            }
          },
      };
    }
  }

  public Stencil copy() {
    // Values are assigned into the copy's own point and then pushed to the copy's renderer so its
    // layout matches this stencil's.
    FreeTextStencil st = (FreeTextStencil) copyTypeOnly();
    st.text = text;
    st.point.x = this.point.x;
    st.point.y = this.point.y;
    st.theta = this.theta;
    st.width = this.width;
    st.size = this.size;
    st.align = this.align;

    st.renderer.setHtml(st.text);
    st.renderer.setAlignment(st.align);
    st.renderer.setRegular(GraphicsUtil.arial.deriveFont(st.size));
    st.renderer.setBold(null);
    st.renderer.setItalic(null);
    st.renderer.setBoldItalic(null);
    st.renderer.setWidth((float) st.width);
    st.renderer.layout(Integer.MAX_VALUE);

    return st;
  }

  /**
   * Start and end are the same live point object; changing it moves the stencil, and
   * applyTransform replaces it, so references taken earlier stop tracking the stencil.
   */
  public Point2D getStart() {
    return point;
  }

  public Point2D getEnd() {
    return point;
  }

  /**
   * Only the anchor is mapped; the renderer is left alone, so rotation or scale in at does not
   * turn or resize the text.
   */
  public void applyTransform(AffineTransform at) {
    Point2D.Double ptNew = new Point2D.Double();
    at.transform(point, ptNew);
    point = ptNew;
  }

  /**
   * Matches case-insensitively against the stored text with its markup; e.g. the pattern "body"
   * matches any text read in the older format, since it was wrapped in body tags.
   */
  public boolean containsText(String pattern) {
    return text.toLowerCase().contains(pattern.toLowerCase());
  }
}
