package com.wellarel.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The command line of the program as named options: "-name value" gives option name the value,
 * and "-name" alone (followed by another option or nothing) gives it no value. Words that follow
 * no option are ignored.
 */
public class Arguments {
	private final Map<String, String> options = new HashMap<String, String>();

	public Arguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			// A lone "-" is no option and is ignored like any plain word.
			if (args[i].startsWith("-") && args[i].length() > 1) {
				String name = args[i].substring(1);
				String value = null;
				// A following word starting with "-" is taken as the next option, so "-x -5" gives
				// x no value and adds an option named "5".
				if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
					value = args[++i];
				}
				// A repeated option keeps its last value.
				options.put(name, value);
			}
		}
	}

	/**
	 * @return true if the option was given, with or without a value
	 */
	public boolean hasArg(String name) {
		return options.containsKey(name);
	}

	/**
	 * @return the value of the option, or null if it was not given or has no value
	 */
	public String getArg(String name) {
		return options.get(name);
	}

	/**
	 * The value of the option as a constant of the default's enum, matched on the constant's
	 * name ignoring case ("-sport football" gives FOOTBALL). The default is returned when the
	 * option is missing, has no value or names no constant.
	 */
	public <E extends Enum<E>> E getEnum(String name, E defaultValue) {
		String value = options.get(name);
		if (value != null) {
			// getDeclaringClass finds the enum even when the default is a constant with its own
			// body.
			for (E e : defaultValue.getDeclaringClass().getEnumConstants()) {
				if (e.name().equalsIgnoreCase(value)) {
					return e;
				}
			}
		}
		return defaultValue;
	}
}
