/*
 * Ranks product levels by declaration order, from TRIAL at 0 to ADVANCED at 2, so ordinal
 * comparison decides which level covers another. Index lookups go through a shared EnumList.
 */
package com.wellarel.commons.dictionary;

import com.wellarel.commons.util.EnumList;

import java.util.Collections;
import java.util.List;

public enum ProductLevel {
	
	TRIAL 	("Trial"),
	BASIC	("Basic"),
	ADVANCED ("Advanced");

	final private String name;
	
	private static EnumList<ProductLevel> list = new EnumList<ProductLevel>(ProductLevel.class);
	
	/**
	 * Explicit constructor
	 */
	private ProductLevel(String name) {
		this.name = name;
	}

	/**
	 * Using the static list
	 */
	public static ProductLevel getByIndex(int ndx) {
		return list.get(ndx);
	}
	
	public static List<ProductLevel> toArrayList() {
		return list.toArrayList();	
	}
	
	public static List<ProductLevel> toReverseArrayList() {
		List<ProductLevel> reverseCopy = list.toArrayList();	
		Collections.reverse(reverseCopy);
		
		return reverseCopy;
	}
	
	/**
	 * Matches the constant name, ignoring case, so "advanced" gives 2. Unmatched input returns -1,
	 * and a null name throws NullPointerException.
	 */
	public static int getOrdinal(String levelName) {
		for(ProductLevel pl : ProductLevel.values()) {
			if(levelName.equalsIgnoreCase(pl.name())) {
				return pl.ordinal();
			}
		}
		
		return -1;
	}
	
	@Override
	public final String toString() { return name; }
	public final String getDescription() { return name; }
	
	/**
	 * True when the argument ranks at or below this level: BASIC.iSEqualOrBetter(TRIAL) checks 0
	 * <= 1 and returns true.
	 */
	public boolean iSEqualOrBetter(ProductLevel productLevel) {
		
		return productLevel.ordinal() <= this.ordinal();
	}
}
