/*
 * Checked license failure that carries a user-facing message separate from the internal one given
 * to Exception, plus an optional account ID and a support level.
 */
package com.wellarel.commons.license;

import com.wellarel.commons.license.xml.SupportLevel;

public class LicenseException extends Exception
{
    private String customerMessage;
    private String salesForceId;
    /**
     * Stays NONE when the two-argument constructor is used; doActivate tests for NONE.
     */
    private SupportLevel supportLevel = SupportLevel.NONE;

	public LicenseException(String internalMessage, String customerMessage)
	{
		super(internalMessage);
		this.customerMessage = customerMessage;
	}

	public LicenseException(String salesForceId, String internalMessage, String customerMessage, SupportLevel supportLevel)
	{
		super(internalMessage);
		this.salesForceId = salesForceId;
	    this.customerMessage = customerMessage;
	    this.supportLevel = supportLevel;
	}
	
	public String getCustomerMessage()
	{
		return customerMessage;
	}

	public String getSalesForceId() {
	    return salesForceId;
	}

    public SupportLevel getSupportLevel()
    {
        return supportLevel;
    }
}
