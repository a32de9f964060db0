package com.wellarel.commons.license.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Enum for different support levels
 */
@Root(name="supportLevel") 
public enum SupportLevel {

	/**
	 * No support
	 */
	NONE("NONE", 0, ""),
	
	/**
	 * Email support
	 */
	EMAIl("EMAIL", 1, ""),
	
	/**
	 * Business hour support
	 */
	BUSINESSHOURS("BUSINESS HOURS", 2, "(555) 555-0102 (Available Weekdays 9 AM - 6 PM EST)"),
	
	/**
	 * 365/24/7 support
	 */
	S365_24_7("365/24/7", 3, "(555) 555-0100 (Available 365/24/7)"),

	/**
	 * Platinum
	 */
	PLATINUM("PLATINUM", 4, "(555) 555-0100 (Available 365/24/7)"),

	/**
	 * -1 ranks below NONE; getSupportLevel returns it only for a stored name of "UNSPECIFIED".
	 */
	UNSPECIFIED("UNSPECIFIED", -1, "");
	
	/**
	 * Name of level
	 */
	@Attribute(name="name") 
	private final String name;

	/**
	 * Value for level
	 */
	private final int value;

	/**
	 * Contact information for the support level
	 */
	private final String contactInfo;

	/**
	 * name is the text stored in licenses and matched by License.getSupportLevel, so renaming a
	 * level makes stored licenses read as NONE.
	 */
	SupportLevel(@Attribute(name="name") String name, int level, String contactInfo) {
		this.name = name;
		this.value = level;
		this.contactInfo = contactInfo;
	}

	/**
	 * Returns the display name, not the constant name, so valueOf(toString()) fails for
	 * BUSINESSHOURS and S365_24_7.
	 */
	public final String toString() {
		return name;
	}

	/**
	 * Returns name
	 * @return String
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns value
	 * @return int
	 */
	public final int getValue() {
		return value;
	}

	/**
	 * Returns contact info
	 * @return String
	 */
	public final String getContactInfo() {
		return contactInfo;
	}
	
}
