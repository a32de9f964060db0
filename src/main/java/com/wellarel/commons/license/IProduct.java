package com.wellarel.commons.license;

import java.util.Date;

/**
 * Expiry is exposed both raw and shifted to system time; hasExpired compares the shifted one.
 */
public interface IProduct {

	/** Get the identification of this product. */
	String getName();
	
	/** Get the exact time when this product license expires. */
	Date getExpires();
	
	/**
	 * Get the time as system time when this product license expires without the offset.
	 * You can compare this with the system time to determine if this product has expired.
	 */
	Date getOffsetExpires();
	
	/** Return `true` if the expiration time offset is before the system time. */
	boolean hasExpired();
}
