/*
 * Holds a project's positions in an array that the subclass's getDefaultPositions fills, then
 * optionally overlays records read from a byte stream. Lookups search by id, applyAll replaces
 * entries by id, and getPositionsBytes writes the non-empty entries back in the format the byte
 * constructor reads.
 */
package com.wellarel.fastdraw.position;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class Positions implements Iterable<Position>
{
    public static final String POSITIONS_LIST    = "positions.list";
    public static final String POSITIONS_UPDATED = "PositionsUpdated";

    private final Position[] positions = getDefaultPositions();

	public Positions()
	{

	}

	/**
	 * Reads records until the stream is empty. Each record's id indexes the array directly: an
	 * empty slot takes the record, a filled one merges it through apply. Any exception ends
	 * reading, and records read before it are kept.
	 */
	public Positions(byte[] positionsData)
	{
		try
		{
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(positionsData));
			while (input.available() > 0)
			{
				final Position position = Position.read(input);
				if (positions[position.getId()] == null)
					positions[position.getId()] = position;
				else
					positions[position.getId()].apply(position);
			}
		}
		catch (Exception ignored) { }
	}

	public Iterator<Position> iterator()
	{
		return Arrays.asList(positions).iterator();
	}

	public Position getPosition(short id)
	{
		return positions[indexOf(id)];
	}

	public Position getPosition(Position.Name name)
	{
		return positions[indexOf(name.ordinal())];
	}

	/**
	 * Linear search by id. If no entry matches, the id itself is returned as the index, e.g. id 4
	 * falls back to slot 4.
	 */
	private int indexOf(int id)
	{
		for (int i = 0; i < positions.length; i++)
			if (positions[i] != null && positions[i].getId() == id)
				return i;
		return id;
	}

	/**
	 * Each incoming position replaces the entry with the same id, or the slot equal to its id when
	 * none matches.
	 */
	public void applyAll(List<Position> positionList)
	{
		for(Position position: positionList)
			positions[indexOf(position.getId())] = position;
	}

	public byte[] getPositionsBytes()
	{
		ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
		DataOutputStream      output       = new DataOutputStream(outputBuffer);
		try
		{
			for(Position position: positions)
				if (position != null)
				   position.write(output);
		}
		catch(IOException ignored) { }
		return outputBuffer.toByteArray();
	}

	/**
	 * The new array holds the same Position objects, so reordering it leaves this object's order
	 * alone.
	 */
	public Position[] getPositionArray()
	{
	   Position[] positionArray = new Position[positions.length];
	   System.arraycopy(positions, 0, positionArray, 0, positions.length);
	   return positionArray;
	}

    public void sort(PositionsComparator.Sort sortColumn, boolean isAcending)
	{
		// Reorders the array in place, empty slots last; lookups by id search the array, so they
		// still find the right entry.
		Arrays.sort(positions, Comparator.nullsLast(new PositionsComparator(sortColumn, isAcending)));
	}

	public abstract Position[] getDefaultPositions();
    public abstract Position.Name getFlip(Position.Name position);
}
