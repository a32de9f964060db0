package com.wellarel.commons.util;

/**
 * String helpers.
 */
public class StringUtils {
	/**
	 * Joins the parts with the separator between them: {"a", "b", "c"} and ", " give "a, b, c".
	 * No parts give "".
	 */
	public static String join(String[] parts, String separator) {
		StringBuilder sb = new StringBuilder();
		// The separator goes before every part but the first, so none trails. A null part is
		// appended as "null".
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) sb.append(separator);
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
