package com.wellarel.commons.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * The constants of an enum in declaration order, looked up by ordinal; used to turn stored
 * ordinals back into constants and to fill choice lists.
 */
public class EnumList<E extends Enum<E>> {
	protected E[] array;

	public EnumList(Class<E> clazz) {
		// The constants come in declaration order, so each constant's index is its ordinal.
		array = clazz.getEnumConstants();
	}

	/**
	 * @return the constant with the given ordinal
	 */
	public E get(int ordinal) {
		// An ordinal outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
		return array[ordinal];
	}

	public int size() {
		return array.length;
	}

	/**
	 * @return a new list of all constants, which the caller may change
	 */
	public ArrayList<E> toArrayList() {
		// Copied into a new ArrayList because Arrays.asList has a fixed size and writes through to
		// the array.
		return new ArrayList<E>(Arrays.asList(array));
	}

	/**
	 * @return a new vector of all constants, e.g. for a combo box model
	 */
	public Vector<E> toVector() {
		return new Vector<E>(Arrays.asList(array));
	}
}
