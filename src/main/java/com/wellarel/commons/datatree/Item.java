/*
 * Holds one named, typed value of a DataTree together with its parent link, last-change timestamp,
 * and archive and delete flags. Public constructors record the value, pick the matching type code
 * from Type and stamp the current time, leaving name and parent unset; the package constructor
 * restores every field. Setters notify the parent through fireContentsChanged, and other classes
 * in the package read and write the fields directly.
 */
package com.wellarel.commons.datatree;

import java.awt.Image;
import java.util.Date;

/**
 * A type-declared object.
 */
public final class Item
{
	String name;
	DataTree parent;
	Object data;
	short type;
	/**
	 * Milliseconds since the epoch, as returned by System.currentTimeMillis.
	 */
	long timestamp;
	/**
	 * Set by DataTreeVisitor when a visit changes the data.
	 */
	boolean archive = false;
	boolean delete = false;

	public Item(String value)
	{
		this.data = value;
		this.type = Type.STRING;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(String[] value)
	{
		this.data = value;
		this.type = Type.STRINGARRAY;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Integer[] value)
	{
		this.data = value;
		this.type = Type.INTEGERARRAY;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Boolean value)
	{
		this.data = value;
		this.type = Type.BOOLEAN;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Byte value)
	{
		this.data = value;
		this.type = Type.BYTE;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Character value)
	{
		this.data = value;
		this.type = Type.CHARACTER;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Short value)
	{
		this.data = value;
		this.type = Type.SHORT;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Integer value)
	{
		this.data = value;
		this.type = Type.INTEGER;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Long value)
	{
		this.data = value;
		this.type = Type.LONG;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Float value)
	{
		this.data = value;
		this.type = Type.FLOAT;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Double value)
	{
		this.data = value;
		this.type = Type.DOUBLE;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Date value)
	{
		this.data = value;
		this.type = Type.DATE;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(Image value)
	{
		this.data = value;
		this.type = Type.IMAGE;
		this.timestamp = System.currentTimeMillis();
	}

	public Item(byte[] value)
	{
		this.data = value;
		this.type = Type.BYTE_ARRAY;
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Nothing checks that the data matches the type code, yet DataTreeVisitor casts the data by
	 * this code, so callers must keep the two consistent.
	 */
	public Item(Object data, short type)
	{
		this.data = data;
		this.type = type;
		this.timestamp = System.currentTimeMillis();
	}

	Item(Object data, short type, String name, DataTree parent, long timestamp, boolean archive, boolean delete)
	{
		this.data = data;
		this.type = type;
		this.name = name;
		this.parent = parent;
		this.timestamp = timestamp;
		this.archive = archive;
		this.delete = delete;
	}

	/**
	 * String and Integer arrays get a new array holding the same elements; all other data, byte
	 * arrays included, is shared with the source. Name and parent are not copied, so the copy
	 * starts unattached.
	 */
	public Item(Item item)
	{
		switch (item.type)
		{
			case Type.STRINGARRAY:
				this.data = new String[((String[]) item.data).length];
				System.arraycopy(item.data, 0, this.data, 0, ((String[]) item.data).length);
				break;
			case Type.INTEGERARRAY:
				this.data = new Integer[((Integer[]) item.data).length];
				System.arraycopy(item.data, 0, this.data, 0, ((Integer[]) item.data).length);
				break;
			default:
				this.data = item.data;
				break;
		}
		this.type = item.type;
		this.timestamp = item.timestamp;
		this.archive = item.archive;
		this.delete = item.delete;
	}

	/**
	 * Compares name, type, delete flag and data, but not timestamp, archive flag or parent. Byte
	 * arrays and object arrays are compared element by element, so two items holding separate
	 * String arrays with equal contents are equal.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}
		Item item = (Item) o;
		if (name != null ? !name.equals(item.name) : item.name != null)
		{
			return false;
		}
		if (type != item.type)
		{
			return false;
		}
		if (delete != item.delete)
		{
			return false;
		}
		if ((data == null) && (item.data == null))
		{
			return true;
		}
		if ((data != null) && (item.data == null))
		{
			return false;
		}
		if ((data == null) && (item.data != null))
		{
			return false;
		}
		if (data.getClass().equals(byte[].class))
		{
			if (((byte[]) data).length != ((byte[]) item.data).length)
			{
				return false;
			}
			for (int i = 0; i < ((byte[]) data).length; i++)
			{
				if (((byte[]) data)[i] != ((byte[]) item.data)[i])
				{
					return false;
				}
			}
			return true;
		}
		if (data.getClass().isArray())
		{
			if (((Object[]) data).length != ((Object[]) item.data).length)
			{
				return false;
			}
			for (int i = 0; i < ((Object[]) data).length; i++)
			{
				Object a = ((Object[]) data)[i];
				Object b = ((Object[]) item.data)[i];
				if (a != null ? !a.equals(b) : b != null)
				{
					return false;
				}
			}
			return true;
		}
		return data.equals(item.data);
	}

	public int hashCode()
	{
		// An unnamed item, as the public constructors leave name null, hashes to zero.
		return name != null ? name.hashCode() : 0;
	}

	public String toString()
	{
		return getName();
	}

	public StringBuilder toStringBuilder(StringBuilder sb)
	{
		return sb.append(' ').append(getFullName()).append('=').append(String.valueOf(data)).append('\n');
	}

	/**
	 * Prefixes the name with each ancestor's name and a dot, skipping ancestors whose name is
	 * empty; an item x in tree b under tree a under an unnamed root gives a.b.x.
	 */
	public String getFullName()
	{
		StringBuilder sb = new StringBuilder(name);
		DataTree dt = parent;
		while (dt != null)
		{
			if (dt.name.length() > 0)
			{
				sb.insert(0, '.');
				sb.insert(0, dt.name);
			}
			dt = dt.parent;
		}
		return sb.toString();
	}

	public String getName()
	{
		return name;
	}

	public DataTree getParent()
	{
		return parent;
	}

	public void setName(String newName)
	{
		// Dots separate the levels in getFullName, so a name containing one is refused.
		if (newName.indexOf('.') != -1)
		{
			throw new IllegalArgumentException("name must not contain '.' : " + newName);
		}
		this.name = newName;
		if (parent != null)
		{
			parent.fireContentsChanged(this);
		}
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object value)
	{
		data = value;
		if (parent != null)
		{
			parent.fireContentsChanged(this);
		}
	}

	public short getType()
	{
		return type;
	}

	public void setType(short type)
	{
		this.type = type;
		if (parent != null)
		{
			parent.fireContentsChanged(this);
		}
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
		if (parent != null)
		{
			parent.fireContentsChanged(this);
		}
	}

	public boolean isArchive()
	{
		return archive;
	}

	public boolean isDeleted()
	{
		return delete;
	}

	/**
	 * Only the first call has an effect: the value becomes an empty string of type STRING and the
	 * timestamp is renewed, while the item itself is not removed from its parent here.
	 */
	public void markDeleted()
	{
		if (!delete)
		{
			delete = true;
			this.data = "";
			this.type = Type.STRING;
			this.timestamp = System.currentTimeMillis();
			if (parent != null)
			{
				parent.fireContentsChanged(this);
			}
		}
	}
}
