package com.wellarel.commons.datatree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes and reads strings with back-references, so each distinct string is sent once and each
 * repeat costs only an index. A writer and a reader each build their own table in the same order,
 * so the reader must consume strings in exactly the order they were written.
 */
public class StringDirectory
{
	private StringBuilder sb = new StringBuilder(1024);
	private ArrayList<String> stringTable = new ArrayList<String>();
	private HashMap<String, Integer> stringHash = new HashMap<String, Integer>();
	private DataOutputStream dos;
	private DataInputStream dis;

	public StringDirectory(DataOutputStream dos)
	{
		this.dos = dos;
	}

	public StringDirectory(DataInputStream dis)
	{
		this.dis = dis;
	}

	/**
	 * A null is written as the empty string. A new string goes out as byte 0, index, length and
	 * UTF-16 chars, and a repeat as byte 1 and index, so writing a, b, a sends indices 0 and 1 and
	 * then a back-reference to 0.
	 */
	public synchronized void writeString(String s) throws IOException
	{
		if (s == null)
		{
			s = "";
		}
		Integer i = stringHash.get(s);
		if (i == null)
		{
			i = stringTable.size();
			stringTable.add(s);
			stringHash.put(s, i);
			dos.writeByte(0);
			dos.writeInt(i);
			dos.writeInt(s.length());
			dos.writeChars(s);
		}
		else
		{
			dos.writeByte(1);
			dos.writeInt(i);
		}
	}

	public synchronized String readString() throws IOException
	{
		byte type = dis.readByte();
		Integer i = dis.readInt();
		switch (type)
		{
			case 0:
				int len = dis.readInt();
				sb.setLength(0);
				for (int c = 0; c < len; c++)
				{
					sb.append(dis.readChar());
				}
				String s = sb.toString();
				// The index of a new string must equal the current table size, which catches a
				// reader that has fallen out of step with the writer.
				if (stringTable.size() != i.intValue())
				{
					throw new IOException("This should not happen!!!! A");
				}
				stringTable.add(s);
				return s;
			case 1:
				String s2 = stringTable.get(i);
				if (s2 == null)
				{
					throw new IOException("This should not happen!!!! B");
				}
				return s2;
			default:
				throw new IOException("This should not happen!!!! C");
		}
	}
}
