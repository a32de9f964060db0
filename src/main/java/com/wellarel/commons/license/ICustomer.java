package com.wellarel.commons.license;

/**
 * Identifies a licensed customer and, through the parent id, the customer above it.
 */
public interface ICustomer {

	/** Get the internal Id of the customer. */
	String getId();
	
	/** Get the internal Id of the parent customer. */
	String getParentId();
	
	/** Get the readable name of the customer. */
	String getOrganization();
}
