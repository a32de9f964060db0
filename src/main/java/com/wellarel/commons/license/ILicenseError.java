/*
 * Reports a license error as a numeric code with a message.
 */
package com.wellarel.commons.license;

public interface ILicenseError {
	int getErrorCode();
	
	String getErrorMessage();
}
