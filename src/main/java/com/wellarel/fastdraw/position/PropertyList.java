/*
 * Enum list whose toCleanedVector gives the combo box choices, leaving out any constant named
 * Zero.
 */
package com.wellarel.fastdraw.position;

import com.wellarel.commons.util.EnumList;

import java.util.Vector;

@SuppressWarnings("unchecked")
public class PropertyList<V extends Enum<V>> extends EnumList<V>
{
	public PropertyList(Class<V> clazz)
	{
		super(clazz);
	}

	public Vector<V> toCleanedVector()
	{
		Vector<V> cols = new Vector<V>();
		for(Enum e: array)
			if (!"Zero".equals(e.toString()))
				cols.add((V)e);
		return cols;
	}
}
