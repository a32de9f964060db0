package com.wellarel.fastdraw.position;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One player position of a sport: its label, its unit and type, and how its players are drawn.
 * A position's id is the ordinal of its name, which indexes the Positions array.
 */
public class Position
{
	/**
	 * Ordinals are stored in files and index the position arrays, so constants may only be added
	 * at the end. Zero is the "no position" placeholder.
	 */
	public static enum Name
	{
		/**
		 * Must stay first so that ordinal 0 remains the "no position" value in stored records.
		 */
		Zero,
		Generic, Coach, Offense_, Defense_, Attacker, Defender, Passer, Shooter, Goalie,
		// soccer
		Forward_, Forward_2, Forward_3, Fullback_, Fullback_2, Fullback_3, Midfielder_, Midfielder_2, Midfielder_3,
		Winger, Striker, Sweeper, Centerback, Stopper, Center_Midfielder, Defensive_Midfielder, Attacking_Midfielder,
		Left_Forward, Left_Fullback, Left_Midfielder, Right_Forward, Right_Fullback, Right_Midfielder,
		// football offense
		Center, Left_Guard, Right_Guard, Left_Tackle, Right_Tackle, Tight_End, Split_End, Flanker, Slot_Receiver,
		Quarterback, Halfback, Tailback,
		// football defense
		Left_End, Right_End, Left_Defensive_Tackle, Right_Defensive_Tackle, Nose_Tackle,
		Left_Outside_Linebacker, Middle_Linebacker, Right_Outside_Linebacker,
		Left_Cornerback, Right_Cornerback, Strong_Safety, Free_Safety,
		// football special teams
		Kicker, Punter, Holder, Long_Snapper, Returner
	}

	/** The team unit a position plays in; Zero for sports without units. */
	public static enum Unit { Zero, Offense, Defense, Special_Teams }

	/** The outline a player is drawn with; Zero on a player means "as its position". */
	public static enum Shape { Zero, None, Circle, Square }

	/** How a player's outline is filled; Zero on a player means "as its position". */
	public static enum Shading { Zero, None, Fill, Split, Fill_Left, Fill_Right, Fill_With_X, Fill_With_Plus }

	/** The group a position belongs to within its unit. */
	public static enum Type
	{
		Zero, Goalie, Backs, Midfielders, Forwards,
		Linemen, Receivers, Defensive_Linemen, Linebackers, Defensive_Backs, Specialists
	}

	/**
	 * read turns stored ordinals back into constants through these lists. Unit and Type are
	 * indexed straight into their values() arrays instead.
	 */
	public static final PropertyList<Name>    NameList    = new PropertyList<Name>(Name.class);
	public static final PropertyList<Shape>   ShapeList   = new PropertyList<Shape>(Shape.class);
	public static final PropertyList<Shading> ShadingList = new PropertyList<Shading>(Shading.class);

	/**
	 * Record format version; read rejects newer records.
	 */
	public static final int VERSION = 1;

	/**
	 * sort is not a constructor argument, so copy, apply and read each set it separately. A new
	 * field has to be carried through copy, apply, write and read the same way.
	 */
	private boolean active;
	private final Name name;
	private Unit unit;
	private String text;
	/** False for a position drawn without a label of its own. */
	private final boolean labeled;
	private Shape shape;
	private Shading shading;
	private Color fgColor, bgColor, shColor;
	private final Type type;
	private short sort;

	/**
	 * @param active  whether the position is offered in the palette
	 * @param text    the label drawn in the player
	 * @param labeled false for a position drawn without a label of its own
	 * @param fgColor outline and label color
	 * @param bgColor fill color
	 * @param shColor shading color
	 */
	public Position(boolean active, Name name, Unit unit, String text, boolean labeled, Shape shape, Shading shading,
	                Color fgColor, Color bgColor, Color shColor, Type type)
	{
		this.active  = active;
		this.name    = name;
		this.unit    = unit;
		this.text    = text;
		this.labeled = labeled;
		this.shape   = shape;
		this.shading = shading;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
		this.shColor = shColor;
		this.type    = type;
	}

	/**
	 * The copy shares the text and Color instances. Both types are immutable, so setters on either
	 * position never affect the other.
	 */
	public Position copy()
	{
		Position copy = new Position(active, name, unit, text, labeled, shape, shading, fgColor, bgColor, shColor, type);
		copy.sort = sort;
		return copy;
	}

	/**
	 * Takes over the settings a user can change from the other position (a stored record of the
	 * same position); name, type and the labeled flag stay this position's own.
	 */
	public void apply(Position other)
	{
		active  = other.active;
		unit    = other.unit;
		text    = other.text;
		shape   = other.shape;
		shading = other.shading;
		fgColor = other.fgColor;
		bgColor = other.bgColor;
		shColor = other.shColor;
		sort    = other.sort;
	}

	/**
	 * Writes one self-contained record, so records can follow each other in a stream; colors are
	 * stored as ARGB ints.
	 */
	public void write(DataOutputStream out) throws IOException
	{
		// The order and width of these fields make up the record format, and read takes them back
		// in exactly this order. Byte ordinals are read back signed, so Unit, Shape, Shading and
		// Type must keep fewer than 128 constants. Name, written as a short, must keep fewer than
		// 32768.
		out.writeByte(VERSION);
		out.writeShort(name.ordinal());
		out.writeShort(sort);
		out.writeBoolean(active);
		out.writeByte(unit.ordinal());
		// writeUTF fails on null text and on text longer than 65535 bytes once encoded. getRGB
		// below likewise needs all three colors to be non-null.
		out.writeUTF(text);
		out.writeBoolean(labeled);
		out.writeByte(shape.ordinal());
		out.writeByte(shading.ordinal());
		out.writeInt(fgColor.getRGB());
		out.writeInt(bgColor.getRGB());
		out.writeInt(shColor.getRGB());
		out.writeByte(type.ordinal());
	}

	/**
	 * Reads one record as written by write.
	 */
	public static Position read(DataInputStream in) throws IOException
	{
		// Every version up to VERSION is read with this one layout.
		if (in.readByte() > VERSION)
			throw new IOException("Wrong position version.");

		Name  name     = NameList.get(in.readShort());
		short sort     = in.readShort();
		boolean active = in.readBoolean();
		// An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
		Unit  unit     = Unit.values()[in.readByte()];
		String text    = in.readUTF();
		boolean labeled = in.readBoolean();
		Shape shape    = ShapeList.get(in.readByte());
		Shading shading = ShadingList.get(in.readByte());
		// The true flag keeps the alpha byte that getRGB wrote, so translucent colors survive a
		// round trip.
		Color fgColor  = new Color(in.readInt(), true);
		Color bgColor  = new Color(in.readInt(), true);
		Color shColor  = new Color(in.readInt(), true);
		Type  type     = Type.values()[in.readByte()];

		Position position = new Position(active, name, unit, text, labeled, shape, shading, fgColor, bgColor, shColor, type);
		position.sort = sort;
		return position;
	}

	/**
	 * Stays stable across files only while Name constants are added at the end.
	 */
	public int getId() { return name.ordinal(); }

	public Name getName() { return name; }

	public Type getType() { return type; }

	public boolean isActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }

	public Unit getUnit() { return unit; }
	public void setUnit(Unit unit) { this.unit = unit; }

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }

	public Shape getShape() { return shape; }
	public void setShape(Shape shape) { this.shape = shape; }

	public Shading getShading() { return shading; }
	public void setShading(Shading shading) { this.shading = shading; }

	public Color getFgColor() { return fgColor; }
	public void setFgColor(Color fgColor) { this.fgColor = fgColor; }

	public Color getBgColor() { return bgColor; }
	public void setBgColor(Color bgColor) { this.bgColor = bgColor; }

	public Color getShColor() { return shColor; }
	public void setShColor(Color shColor) { this.shColor = shColor; }

	public short getSort() { return sort; }
	public void setSort(short sort) { this.sort = sort; }
}
