package com.wellarel.commons.util;

/** parses the running java version and checks whether it meets a specified minimum version. This compares major,
 * minor, revision and update numbers -- that is, a java version specified as 1.5.0_2 has a major of '1', minor of '5', revision of '0', and update of '2'.
 * 
 */

public class JavaVersion {  
	
	/* value at index 0 is the major number.
	 * value at index 1 is the minor number.
	 * value at index 2 is the revision number.
	 * value at index 3 is the update number.
	 */
	int[] values = new int[4];
	
	public JavaVersion() { 
		// Splits on '_' and '.', so "1.5.0_2" gives 1, 5, 0, 2. Missing or extra parts are
		// ignored, and any non-numeric part stays 0.
		String[] strValues = System.getProperty("java.version").split("[_\\.]");
		for (int i=0; i<strValues.length && i<values.length; i++) {
			try {
				values[i] = Integer.parseInt(strValues[i]);
			} catch (Exception e) {
				// non-numeric parts stay 0
			}
		}
	}
	
	/**
	 * which must be 0 to 3, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public int getValue (int which) {
		return values[which];
	}
	
	/** major version number.  Example 1 for a version of 1.5.0_2
	 * 
	 * @return
	 */
	public int getMajor() {
		return values[0];
	}
	/** minor version number.  Example 5 for a version of 1.5.0_2
	 * 
	 * @return
	 */
	public int getMinor() {
		return values[1];
	}

	/** revision version number.  Example 0 for a version of 1.5.0_2
	 * 
	 * @return
	 */
	
	public int getRevision() {
		return values[2];
	}

	/** update version number.  Example 2 for a version of 1.5.0_2
	 * 
	 * @return
	 */
	public int getUpdate() {
		return values[3];
	}	
	/** is this version of java at least as new as the specified version?  the numbers are in order of decreasing significance --
	 * that is, the less significant numbers are not consulted once a more significant number decides the result.
	 * 
	 * @param major
	 * @param minor
	 * @param revision
	 * @param update
	 */	
	public boolean isAtLeast(int major, int minor, int revision, int update) {
		
		// Compares the most significant part first and returns as soon as the parts differ.
		// Example: running 1.6.0_1 is at least 1.5.0_20 because the minor parts 6 and 5 already
		// decide.
		if (major > values[0]) {
			return false;
		} else if (major < values[0]) {
			return true;
		}
		
		if (minor > values[1]) {
			return false;
		} else if (minor < values[1]) {
			return true;
		}
		
		if (revision > values[2]) {
			return false;
		} else if (revision < values[2]) {
			return true;
		}
		
		if (update > values[3]) {
			return false;
		} else if (update < values[3]) {
			return true;
		}
		
		// All four parts are equal, so an exact match counts as at least.
		return true;
	}
		
}
