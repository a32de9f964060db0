/*
 * Holds customer attributes that Simple XML reads from and writes to the "customer" element
 * through constructor injection; only id is required.
 */
package com.wellarel.commons.license.xml;

import com.wellarel.commons.license.ICustomer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="customer")
public class Customer implements ICustomer{

	@Attribute(name="id")
	private String id;
	
	@Attribute(name="parentId",required=false)
	private String parentId;
	
	@Attribute(name="organization",required=false)
	private String organization;

	/**
	 * This two-argument form sets parentId to an empty string instead of null, so getParentId
	 * returns "" for such customers.
	 */
	public Customer(@Attribute(name="id")String id, @Attribute(name="organization",required=false)String organization) {
		this.id = id;
		this.organization = organization;
		this.parentId = "";
	}

	public Customer(@Attribute(name="id")String id, @Attribute(name="organization",required=false)String organization,@Attribute(name="parentId",required=false) String parentId) {
		this.id = id;
		this.organization = organization;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	
	public String getOrganization() {
		return organization;
	}

}
