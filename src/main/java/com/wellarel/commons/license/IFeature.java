/*
 * Describes a licensed feature by its name and expiry date.
 */
package com.wellarel.commons.license;

import java.util.Date;

public interface IFeature {
	  String getName();

	  Date getExpires();
}
