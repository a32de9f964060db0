/*
 * Defines the supported sports, each with a short name returned by toString and a readable
 * description. ZERO holds ordinal 0 as the no-sport entry, and VOLLEYBALL is at 9.
 */
package com.wellarel.commons.dictionary;

import com.wellarel.commons.util.EnumList;

public enum Sport {
	ZERO		("ZERO", "NO SPORT"),
	BASKETBALL	("Basketball", "Basketball"),
	FOOTBALL	("Football", "Football"),
	HOCKEY		("Hockey", "Hockey"),
	FIELDHOCKEY	("FieldHockey", "Field Hockey"),
	SOCCER		("Soccer", "Soccer"),
	LACROSSE	("Lacrosse", "Lacrosse"),
	RUGBY		("Rugby", "Rugby"),
	TENNIS		("Tennis", "Tennis"),
	VOLLEYBALL	("Volleyball", "Volleyball");

	final private String name;
	final private String description;
	
	/**
	 * This runs after every constant exists, because enum constants are initialized before other
	 * static fields.
	 */
	private static EnumList<Sport> list = new EnumList<Sport>(Sport.class);
	
	/**
	 * Explicit constructor
	 */
	private Sport(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Using the static list
	 */
	public static Sport getByIndex(int ndx) {
		return list.get(ndx);
	}
	
	@Override
	public final String toString() { return name; }
	
	public final String getDescription() { return description; }
}
