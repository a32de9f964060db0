package com.wellarel.commons.util;

/**
 * A yes/no test on a value, used to pick values out of a collection.
 */
public interface Predicate<T> {
	/**
	 * True keeps the value; false leaves it out of the pick.
	 */
	boolean test(T value);
}
