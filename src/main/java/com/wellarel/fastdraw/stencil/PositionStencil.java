/*
 * Draws and stores one player icon on the court, tied by `name` to a Position in the current
 * Project. Each visual attribute here can override that position's defaults: a null color, a Zero
 * shape or shading, or null text means "use the Position's value". `renderShape` resolves these
 * overrides at draw time. Each render also updates `diameter`, `width` and `unscaledFont`, which
 * `getBallOffset`, `getBoundingRectangle` and `startEditMode` read afterwards. `write` and `read`
 * keep a versioned binary record of the overrides, and the static helpers assign route stencils to
 * the nearest player.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.util.JPopupTextField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a position icon on the field. This does not include handlebar
 * rendering.
 * 
 */
public class PositionStencil extends PositionShapeStencil {
	
	/**
	 * Preset icon size multipliers. Their factors are matched exactly by `get`.
	 */
	public enum SCALE {
		ExSmall(0.6), Small(0.8), Medium(1.0), Large(1.2), ExLarge(1.4);
		
		double scale;
		
		SCALE(final double scale) {
			this.scale = scale;
		}
		
		/**
		 * Looks for an exact double match against the five factors. Any other value, such as 0.9,
		 * falls back to Medium (1.0).
		 */
		public static SCALE get(final double scale) {
			final SCALE[] values = SCALE.values();
			
			for (final SCALE scale2 : values) {
				if (scale == scale2.scale) {
					return scale2;
				}
			}
			
			return Medium;
		}
		
		/**
		 * @return the scale
		 */
		public double getScale() {
			return scale;
		}
	}
	
	/**
	 * All drawers are centred on the origin with a 4.8-unit extent, so they draw correctly after
	 * `renderShape` translates to the stencil's point. They are static and shared by every
	 * instance, and `lineDrawer` is mutated during rendering.
	 */
	static protected final Ellipse2D.Double circleDrawer = new Ellipse2D.Double(
			-2.4, -2.4, 4.8, 4.8);
	static protected final Rectangle2D.Double squareDrawer = new Rectangle2D.Double(
			-2.4, -2.4, 4.8, 4.8);
	static protected final Arc2D.Double arcLeftDrawer = new Arc2D.Double(-2.4,
			-2.4, 4.8, 4.8, 90, 180, Arc2D.CHORD);
	static protected final Arc2D.Double arcRightDrawer = new Arc2D.Double(
			-2.4, -2.4, 4.8, 4.8, 270, 180, Arc2D.CHORD);
	/**
	 * The left and right shading halves of the square, each 2.4 wide, meeting at x = 0.
	 */
	static protected final Rectangle2D.Double shadeLeftDrawer = new Rectangle2D.Double(
			-2.4, -2.4, 2.4, 4.8);
	static protected final Rectangle2D.Double shadeRightDrawer = new Rectangle2D.Double(
			0, -2.4, 2.4, 4.8);
	static protected final Line2D.Double lineDrawer = new Line2D.Double();
	
	protected static final BasicStroke shapeStroke = new BasicStroke(0.25f);
	protected static final double CENTER_OFFSET = 2.4;
	/**
	 * About 1.697, the x and y offset of a point on the 2.4-radius circle at 45 degrees. It makes
	 * the circle's X shading end on the outline.
	 */
	protected static final double CENTER_OFFSET_COS_45 = CENTER_OFFSET
			* Math.cos(Math.PI / 4);
	private Position.Name name;
	
	@Override
	public int getRenderLevel() {
		return 200;
	}
	
	public Position.Name getName() {
		return name;
	}
	
	@Override
	public Stencil setColor(final Color color) {
		setFgColor(color);
		return this;
	}
	
	public Color getBgColor() {
		return bgColor;
	}
	
	/**
	 * @param bgColor the bgColor to set
	 */
	public void setBgColor(final Color bgColor) {
		this.bgColor = bgColor;
	}
	
	public Color getFgColor() {
		return fgColor;
	}
	
	public void setFgColor(final Color fgColor) {
		this.fgColor = fgColor;
	}
	
	public Position.Shading getShading() {
		return shading;
	}
	
	public void setShading(final Position.Shading shading) {
		this.shading = shading;
	}
	
	public Position.Shape getShape() {
		return shape;
	}
	
	public void setShape(final Position.Shape shape) {
		this.shape = shape;
	}
	
	public Color getShColor() {
		return shColor;
	}
	
	public void setShColor(final Color shColor) {
		this.shColor = shColor;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
	@Override
	public void setText(final String text) {
		this.text = text;
	}
	
	/**
	 * A null `text`, Zero `shape` or `shading`, or null color means the value is taken from the
	 * associated Position.
	 */
	private String text = null;
	private Position.Shape shape = Position.Shape.Zero;
	private Position.Shading shading = Position.Shading.Zero;
	private Color fgColor = null;
	private Color bgColor = null;
	private Color shColor = null;
	/**
	 * Replaced on each render that has a court by 4.8 times the court's position scale.
	 * `getBallOffset` and `getBoundingRectangle` use whatever the last render set.
	 */
	private double diameter = 4.8;
	public static final int VERSION = 3;
	/**
	 * Maximum distance, in court units, at which `getPlayerClosestTo` still counts a point as
	 * belonging to a player.
	 */
	public static final double PROXIMITY = 6.0;
	
	/**
	 * Do any of the visual attributes of this position differ from the
	 * associated position's defaults?
	 * 
	 * @return true if any attribute differs from the position's
	 */
	public boolean hasOverrides() {
		// Requires a current Project whose position list resolves `name`. An unset (Zero or null)
		// local value differs from a non-Zero or non-null default, so it also counts as an
		// override here.
		final Position position = Project.getCurrent().positions
				.getPosition(name);
		
		if ((getShape() != position.getShape())
				|| (getShading() != position.getShading())
				|| (getFgColor() != position.getFgColor())
				|| (getBgColor() != position.getBgColor())
				|| (getShColor() != position.getShColor())) { return true; }
		
		return false;
	}
	
	public Position.Unit getUnit() {
		return Project.getCurrent().positions.getPosition(name).getUnit();
	}
	
	/**
	 * @return Which position, if any, should be its flip?
	 */
	public Position.Name getFlip() {
		return Project.getCurrent().positions
				.getFlip(Project.getCurrent().positions.getPosition(name)
						.getName());
	}
	
	public void setName(final Position.Name name) {
		this.name = name;
	}
	
	/**
	 * No-argument constructor placing a Center position at the origin.
	 */
	@SuppressWarnings("unused")
	private PositionStencil() {
		this(0, 0);
	}

	/**
	 * Stencil constructor
	 */
	public PositionStencil(final double x, final double y) {
		super(x, y);
		name = Position.Name.Center;
	}
	
	/**
	 * Stencil constructor where only the position name is provided.
	 * 
	 * @param name
	 */
	public PositionStencil(final Position.Name name) {
		super(0, 0);
		this.name = name;
	}
	
	/**
	 * Position-specific constructor taking a location and the position's name.
	 * 
	 * @param x
	 * @param y
	 * @param name
	 *            the position's name
	 */
	public PositionStencil(final double x, final double y, final Position.Name name) {
		super(x, y);
		this.name = name;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Stencil copy() {
		// The cast assumes `copyTypeOnly` returns an instance of this class. `diameter` and
		// `width` are not copied and are recalculated on the copy's next render.
		final PositionStencil copy = (PositionStencil) copyTypeOnly();
		copy.theta = this.theta;
		copy.point.x = this.point.x;
		copy.point.y = this.point.y;
		copy.text = text;
		copy.shape = shape;
		copy.shading = shading;
		copy.fgColor = fgColor;
		copy.bgColor = bgColor;
		copy.shColor = shColor;
		copy.name = name;
		
		return copy;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) { return true; }
		if (!(o instanceof PositionStencil)) { return false; }
		
		final PositionStencil that = (PositionStencil) o;
		
		if (name != that.name) { return false; }
		if (shape != that.shape) { return false; }
		if (shading != that.shading) { return false; }
		if (!point.equals(that.point)) { return false; }
		if (fgColor != null ? !fgColor.equals(that.fgColor) : that.fgColor != null) { return false; }
		if (bgColor != null ? !bgColor.equals(that.bgColor) : that.bgColor != null) { return false; }
		if (shColor != null ? !shColor.equals(that.shColor) : that.shColor != null) { return false; }
		if (text != null ? !text.equals(that.text) : that.text != null) { return false; }
		// Rotation is compared exactly, so any nonzero difference in `theta` makes the stencils
		// unequal.
		if (theta != that.theta) { return false; }
		
		return true;
	}
	
	/**
	 * Restore things like rotation and colors and text to the defaults that we
	 * associate with this position.
	 */
	public void restoreStencilDefaults() {
		// Clearing every override to Zero or null makes each attribute render from the Position
		// again. `name` and the location are kept.
		theta = 0;
		text = null;
		shape = Position.Shape.Zero;
		shading = Position.Shading.Zero;
		fgColor = null;
		bgColor = null;
		shColor = null;
	}
	
	@Override
	public void renderShape(final Graphics2D g2d,
			final RenderProperties opts, Position posn) {
		// With no current Project, neither the default Position nor the overrides can be resolved,
		// so nothing is drawn.
		if (Project.getCurrent() == null) { return; }
		// Save the current transform
		final AffineTransform t = g2d.getTransform();
		
		// Callers may pass a specific Position. Otherwise the one matching `name` is used for
		// every default below.
		if (posn == null) {
			posn = Project.getCurrent().positions.getPosition(name);
		}
		
		// Order matters: translate to the point, rotate by `theta`, then scale and turn for the
		// court. That keeps the origin-centred drawers at the icon's centre.
		g2d.translate(point.getX(), point.getY());
		g2d.rotate(theta);
		
		// Onscreen there is a normal scale applied
		if (opts.court != null) {
			// With a position scale of 1.2, for example, the diameter becomes 5.76. Without a
			// court the field keeps its previous value.
			diameter = 4.8 * opts.court.getPositionScale();
			g2d.scale(opts.court.getPositionScale(),
					opts.court.getPositionScale());
			if (opts.court.getOrientation() == Court.Orientation.Horizontal) {
				// Rotate a quarter turn for the horizontal court
				g2d.rotate(Math.PI / 2);
			}
		}
		
		// The label is drawn 1.85 units tall in icon space. The text editor's font is derived from
		// this as 1.85 × `opts.scale` × 96/72, about 24.7 at a scale of 10.
		final double fontSize = 1.85;
		
		GraphicsUtil.setFontHeight(g2d, fontSize, 1);
		g2d.setStroke(shapeStroke);
		
		// First draw the shape and the shading
		final Position.Shape shape = this.shape != Position.Shape.Zero ? this.shape : posn
				.getShape();
		// Shape, shading and each color fall back to the Position when left unset. For either
		// shape, the fill is drawn first, then shading in the shade color, then the outline in the
		// foreground color.
		switch (shape) {
			case Circle:
				g2d.setColor(bgColor == null ? posn.getBgColor() : bgColor);
				g2d.fill(circleDrawer);
				
				g2d.setColor(shColor == null ? posn.getShColor() : shColor);
				final Position.Shading shading = this.shading != Position.Shading.Zero ? this.shading
						: posn.getShading();
				switch (shading) {
					case Fill:
						g2d.fill(circleDrawer);
						break;
					case Fill_Left:
						g2d.fill(arcLeftDrawer);
						break;
					case Fill_Right:
						g2d.fill(arcRightDrawer);
						break;
					case Fill_With_X:
						// The two diagonals run from (-1.697, 1.697) to (1.697, -1.697) and back,
						// so their ends touch the circle.
						lineDrawer.setLine(-CENTER_OFFSET_COS_45,
								CENTER_OFFSET_COS_45, CENTER_OFFSET_COS_45,
								-CENTER_OFFSET_COS_45);
						g2d.draw(lineDrawer);
						lineDrawer.setLine(-CENTER_OFFSET_COS_45,
								-CENTER_OFFSET_COS_45, CENTER_OFFSET_COS_45,
								CENTER_OFFSET_COS_45);
						g2d.draw(lineDrawer);
						break;
					case Fill_With_Plus:
						lineDrawer.setLine(-CENTER_OFFSET, 0.0, CENTER_OFFSET,
								0.0);
						g2d.draw(lineDrawer);
						lineDrawer
								.setLine(0.0, -CENTER_OFFSET, 0.0, CENTER_OFFSET);
						g2d.draw(lineDrawer);
						break;
					case Split:
						lineDrawer.setLine(0.0, -CENTER_OFFSET, 0.0,
								CENTER_OFFSET);
						g2d.draw(lineDrawer);
						break;
				}
				g2d.setColor(fgColor == null ? posn.getFgColor() : fgColor);
				g2d.draw(circleDrawer);
				break;
			
			case Square:
				g2d.setColor(bgColor == null ? posn.getBgColor() : bgColor);
				g2d.fill(squareDrawer);
				
				g2d.setColor(shColor == null ? posn.getShColor() : shColor);
				// Shading for the square uses the half rectangles, and its X runs corner to corner
				// at ±2.4.
				final Position.Shading shading2 = this.shading != Position.Shading.Zero ? this.shading
						: posn.getShading();
				switch (shading2) {
					case Fill:
						g2d.fill(squareDrawer);
						break;
					case Fill_Left:
						g2d.fill(shadeLeftDrawer);
						break;
					case Fill_Right:
						g2d.fill(shadeRightDrawer);
						break;
					case Fill_With_X:
						lineDrawer.setLine(-CENTER_OFFSET, -CENTER_OFFSET,
								CENTER_OFFSET, CENTER_OFFSET);
						g2d.draw(lineDrawer);
						lineDrawer.setLine(CENTER_OFFSET, -CENTER_OFFSET,
								-CENTER_OFFSET, CENTER_OFFSET);
						g2d.draw(lineDrawer);
						break;
					case Fill_With_Plus:
						lineDrawer.setLine(-CENTER_OFFSET, 0.0, CENTER_OFFSET,
								0.0);
						g2d.draw(lineDrawer);
						lineDrawer
								.setLine(0.0, -CENTER_OFFSET, 0.0, CENTER_OFFSET);
						g2d.draw(lineDrawer);
						break;
					case Split:
						lineDrawer.setLine(0.0, -CENTER_OFFSET, 0.0,
								CENTER_OFFSET);
						g2d.draw(lineDrawer);
						break;
				}
				g2d.setColor(fgColor == null ? posn.getFgColor() : fgColor);
				g2d.draw(squareDrawer);
				break;
			
			// No shape is drawn. Outside palette icons, the label alone is enlarged 1.5 times to
			// stand in for the body.
			case None:
				if (!opts.isPaletteIcon) {
					g2d.scale(1.5, 1.5);
				}
				break;
		}
		
		// The label uses the resolved foreground color. A palette icon of a shapeless Position is
		// drawn left-aligned from x = -2. Otherwise the label is centred on the origin, and its
		// measured width is kept for `getBoundingRectangle`.
		g2d.setColor(fgColor == null ? posn.getFgColor() : fgColor);
		
		// If this is a transparent paletteModel item, paint the hidden text
		if (opts.isPaletteIcon && posn.getShape() == Position.Shape.None) {
			// Draw the text at the left of the text field
			g2d.drawString(getPositionLabel(posn), -2.0f, (float) fontSize);
			
		} else {
			// Draw the text.
			// The string has to be drawn centered on center due to the
			// rotation and AffineTransform.
			width = GraphicsUtil
					.drawCenteredString(g2d, getPositionLabel(posn), 0, 0);
		}
		
		// Update the unscaledFont
		unscaledFont = g2d.getFont().deriveFont(
				(float) (fontSize * opts.scale * 96 / 72));
		
		// Restoring the saved transform undoes the translate, rotate and scale, so later stencils
		// draw in the caller's coordinates.
		g2d.setTransform(t);
	}
	
	@Override
	public Point2D.Double getBallOffset() {
		// Circle and None both give (diameter/2, diameter/2), which is (2.4, 2.4) at the default
		// size. Square and any other shape add 0.5, giving (2.9, 2.9).
		final Position.Shape shape = this.shape != Position.Shape.Zero ? this.shape : Project
				.getCurrent().positions.getPosition(name).getShape();
		switch (shape) {
			case Circle:
			case None:
				return new Point2D.Double(diameter / 2, diameter / 2);
				
			case Square:
			default:
				return new Point2D.Double(diameter / 2 + 0.5, diameter / 2 + 0.5);
		}
	}
	
	@Override
	public Rectangle2D getBoundingRectangle(final Court.Orientation orientation) {
		// The box is centred on the point, as wide as the larger of the label width and the
		// diameter, and one diameter tall. With a width of 6 and a diameter of 4.8, that is (x-3,
		// y-2.4, 6, 4.8).
		final double maxDim = Math.max(width, diameter);
		
		return new Rectangle2D.Double(point.getX() - maxDim / 2, point.getY()
				- diameter / 2, maxDim, diameter);
	}
	
	/**
	 * A null `posn` means the Position named by this stencil. An explicit `text`, even an empty
	 * one, wins over the Position's text.
	 */
	public String getPositionLabel(final Position posn) {
		Position tempPosition = posn;
		if (tempPosition == null) {
			tempPosition = Project.getCurrent().positions.getPosition(name);
		}
		
		final String fieldLabel = text == null ? tempPosition.getText() : text;
		
		return fieldLabel;
	}
	
	@Override
	public short getStencilCode() {
		return 315;
	}
	
	@Override
	public ControlPoint[] getControlPoints(final Court.Orientation orientation) {
		// On a horizontal court the handle sits 3 units from the centre at angle `theta`, because
		// x - 3·sin(θ-π/2) = x + 3·cosθ. Dragging it sets `theta` to the handle's direction from
		// the centre.
		if (orientation == Court.Orientation.Horizontal) {
			return new ControlPoint[] { new ControlPoint(this, point.getX()
					- 3.0
					* Math.sin(theta - Math.PI / 2), point.getY()
					+ 3.0
					* Math.cos(theta - Math.PI / 2), Color.yellow, true) {
				@Override
				public void move(final double x, final double y,
						final Rectangle2D bounds) {
					PositionStencil.this.theta = Math.atan2(y - PositionStencil.this.point.getY(),
							x - PositionStencil.this.point.getX());
				}
			} };
		}
		// On a vertical court the handle sits at (x + 3·sinθ, y - 3·cosθ), directly above the
		// centre when θ = 0. Dragging it to (x, y-3) gives atan2(-3, 0) + π/2 = 0, so the rotation
		// round-trips.
		return new ControlPoint[] { new ControlPoint(this, point.getX()
				+ 3.0 * Math.cos(theta - Math.PI / 2),
				point.getY() + 3.0
						* Math.sin(theta - Math.PI / 2), Color.yellow,
				true) {
			@Override
			public void move(final double x, final double y,
					final Rectangle2D bounds) {
				PositionStencil.this.theta = Math.atan2(y - PositionStencil.this.point.getY(),
						x - PositionStencil.this.point.getX())
						+ Math.PI / 2;
			}
		} };
	}
	
	@Override
	public void startEditMode(final FrameEditor editor, final int x, final int y) {
		// Editing the text field needs unscaledFont
		
		final Point2D.Double loc = new Point2D.Double();
		// If the editor cannot transform the point, the error is reported and the popup opens at
		// (0, 0).
		try {
			editor.transform(point, loc);
		} catch (final Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
		}
		final String oldText = text;
		final String initialString = getPositionLabel(null);
		// The empty string, unlike null, makes `getPositionLabel` return "" while the popup is
		// open. `textChanged` then sets the final value.
		text = "";
		
		new JPopupTextField(initialString, 500, unscaledFont,
				false, editor, (int) loc.getX(), (int) loc.getY(), 0) {
			@Override
			public void textChanged(final String string) {
				// Unchanged text keeps the old value, so a default label still follows its position.
				PositionStencil.this.text = string.equals(initialString) ? oldText : string;
			}
		};
	}
	
	@Override
	public void write(final DataOutputStream s) throws IOException {
		// The record is: version byte, x and y doubles, name ordinal as a short, and shape and
		// shading ordinals as bytes. Then come a flag plus value for text and for each of the
		// three colors, and finally `theta`. `read` must consume the fields in exactly this order.
		s.writeByte(VERSION);
		s.writeDouble(point.getX());
		s.writeDouble(point.getY());
		s.writeShort(name.ordinal());
		s.writeByte(shape.ordinal());
		s.writeByte(shading.ordinal());
		
		s.writeBoolean(text != null);
		if (text != null) {
			s.writeUTF(text);
		}
		
		s.writeBoolean(fgColor != null);
		if (fgColor != null) {
			s.writeInt(fgColor.getRGB());
		}
		
		s.writeBoolean(bgColor != null);
		if (bgColor != null) {
			s.writeInt(bgColor.getRGB());
		}
		
		s.writeBoolean(shColor != null);
		if (shColor != null) {
			s.writeInt(shColor.getRGB());
		}
		
		// Version 3
		s.writeDouble(theta);
	}
	
	@Override
	public void read(final DataInputStream s, final short code)
			throws IOException {
		final int diskVersion = s.readByte();
		// Data from a newer version is refused. Older records skip the fields they lack: `shColor`
		// needs version 2 or later and `theta` needs version 3.
		if (diskVersion > VERSION) { throw new UnsupportedOperationException(
				"Wrong Football Position version"); }
		
		point.setLocation(s.readDouble(), s.readDouble());
		name = Position.NameList.get(s.readShort());
		shape = Position.ShapeList.get(s.readByte());
		shading = Position.ShadingList.get(s.readByte());
		text = s.readBoolean() ? s.readUTF() : null;
		fgColor = s.readBoolean() ? new Color(s.readInt()) : null;
		
		bgColor = s.readBoolean() ? new Color(s.readInt()) : null;
		
		if (diskVersion > 1) {
			shColor = s.readBoolean() ? new Color(s.readInt()) : null;
		}
		
		if (diskVersion > 2) {
			theta = s.readDouble();
		}
	}
	
	// Finds the player nearest to the point, within PROXIMITY
	public static PositionStencil getPlayerClosestTo(final Point2D p,
			final List<PositionStencil> players) {
		// The comparison is strict and starts at PROXIMITY, so a player exactly 6.0 away never
		// matches. On a tie the earlier player in the list is kept. Null is returned when nobody
		// is close enough.
		double closestProximity = PROXIMITY;
		PositionStencil closest = null;
		
		for (final PositionStencil pos : players) {
			final double dist = p.distance(pos.getStart());
			if (dist < closestProximity) {
				closest = pos;
				closestProximity = dist;
			}
		}
		
		return closest;
	}
	
	/**
	 * @return the routes whose start is closest to this player
	 */
	public List<Stencil> getRoutes(final List<Stencil> allStencils) {
		// All players are gathered first, so each route's start is compared against every player.
		// A route is returned only when this stencil is the nearest one within PROXIMITY.
		final List<Stencil> results = new ArrayList<Stencil>();
		
		final List<PositionStencil> players = new ArrayList<PositionStencil>();
		for (final Stencil stencil : allStencils) {
			if (stencil instanceof PositionStencil) {
				players.add((PositionStencil) stencil);
			}
		}
		
		for (final Stencil stencil : allStencils) {
			if (stencil.isRoute()) {
				if (getPlayerClosestTo(stencil.getStart(), players) == this) {
					results.add(stencil);
				}
			}
		}
		
		return results;
	}
	
	public double getDiameter() {
		return 4.8;
	}
}
