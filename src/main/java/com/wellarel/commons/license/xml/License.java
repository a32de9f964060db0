package com.wellarel.commons.license.xml;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the license document. strict=false makes reading skip attributes and elements that have
 * no field here.
 */
@Root(name="license", strict=false)
public class License {

	/**
	 * code, secret, email, computerName, computerId and customer are required in the XML;
	 * constructors that lack a value fill in "NA" or an "N/A" customer instead.
	 */
	@Attribute(name="code")
	private String code;

	@Attribute(name="secret")
	private String secret;

	@Attribute(name="email")
	private String email;
	
	@Attribute(name="computerName")
	private String computerName;
	
	@Attribute(name="computerId")
	private String computerId;

	@Attribute(name="salesForceId",required=false)
	private String salesForceId;
	
	@Element(name="error",required=false)
	private String error;
	
	@Element(name="customer")
	private Customer customer;
	
	@Attribute(name="supportLevelName",required=false)
	private String supportLevelName;
	
	/**
	 * Product elements sit directly under license with no wrapper element, since the list is
	 * inline.
	 */
	@ElementList(name="product",inline=true,required=false)
	private List<Product> product;
	
	/**
	 * Constructor for a license holding a single product and an optional error message
	 * @param code
	 * @param email
	 * @param product
	 * @param error 
	 */
	public License(@Attribute(name="code") String code, @Attribute(name="email") String email, Product product, @Element(name="error",required=false) String error) {
		this.code = code;
		// Placeholders stand in for the values this constructor does not take, and the support
		// level is NONE.
		this.secret = "NA";
		this.email = email;
		this.computerName = "NA";
		this.computerId = "NA";
		this.customer = new Customer("N/A","N/A");
		
		LinkedList<Product> tmp = new LinkedList<Product>();
		// The single product is wrapped in a new list, so getProduct returns exactly one entry.
		tmp.add(product);
		this.product = tmp;
		
		this.error = error;
		
		this.salesForceId  = "NA";
		this.supportLevelName = SupportLevel.NONE.getName();
	}
	
	/**
	 * Basic constructor for license that uses product and customer info
	 * @param code
	 * @param secret
	 * @param email
	 * @param computerId
	 * @param computerName
	 * @param customer
	 * @param productList
	 * @param supportLevelName
	 */
	public License(@Attribute(name="code") String code, @Attribute(name="secret") String secret, @Attribute(name="email") String email, 
			@Attribute(name="computerId") String computerId, @Attribute(name="computerName") String computerName, 
			@Element(name="customer") Customer customer,
			@ElementList(name="product",inline=true,required=false) List<Product> productList,
			@Attribute(name="supportLevelName",required=false) String supportLevelName) {
		
		// salesForceId is always "NA" here; supportLevelName is stored as given and only mapped to
		// a level by getSupportLevel.
		this.code = code;
		this.secret = secret;
		this.email = email;
		this.computerName = computerName;
		this.computerId = computerId;
		this.customer = customer;
		
		this.product = productList;
		
		this.error = null;
		
		this.salesForceId  = "NA";
		this.supportLevelName = supportLevelName;
	}
	
	/**
	 * Basic constructor for license that uses product and customer info
	 * @param code
	 * @param secret
	 * @param email
	 * @param computerName
	 * @param computerId
	 * @param salesForce
	 * @param customerInfo 
	 * @param productList 
	 */
	public License(@Attribute(name="code") String code, @Attribute(name="secret") String secret, 
			@Attribute(name="email") String email, @Attribute(name="computerName") String computerName, 
			@Attribute(name="computerId") String computerId, @Attribute(name="salesForceId",required=false) String salesForce,
			@Element(name="customer") Customer customerInfo, 
			@ElementList(name="product",inline=true,required=false) List<Product> productList) {
		super();
		this.code = code;
		this.secret = secret;
		this.email = email;
		this.computerName = computerName;
		this.computerId = computerId;
		this.customer = customerInfo;

		this.product = productList;
		
		this.error = null;

		this.salesForceId = salesForce;
		// "UNKNOWN" matches no SupportLevel name, so getSupportLevel returns NONE for licenses
		// built this way.
		this.supportLevelName = "UNKNOWN";
	}

	/**
	 * Basic constructor for license that doesn't specify product and customer info
	 * @param code
	 * @param secret
	 * @param email
	 * @param computerId 
	 * @param computerName 
	 * @param supportLevelName 
	 */
	public License(@Attribute(name="code") String code, @Attribute(name="secret") String secret, @Attribute(name="email") String email, 
			@Attribute(name="computerId") String computerId, @Attribute(name="computerName") String computerName,
			@Attribute(name="supportLevelName",required=false) String supportLevelName) {
		super();
		this.code = code;
		this.secret = secret;
		this.email = email;
		this.computerName = computerName;
		this.computerId = computerId;
		
		this.customer = new Customer("N/A","N/A");
		
		// An empty list rather than null, so product lookups in LicenseWrapper simply find no
		// match.
		this.product = new LinkedList<Product>();
		
		this.error = null;
		
		this.salesForceId  = "NA";
		this.supportLevelName = supportLevelName;
	}

	/**
	 * Basic constructor for licenses that uses product and customer info
	 * @param code
	 * @param secret
	 * @param email
	 * @param computerId
	 * @param computerName 
	 * @param customer 
	 * @param list 
	 * @param supportLevel 
	 */
	public License(@Attribute(name="code") String code, @Attribute(name="secret") String secret, @Attribute(name="email") String email, 
			@Attribute(name="computerId") String computerId, @Attribute(name="computerName") String computerName,
			@Element(name="customer") Customer customer,
			@ElementList(name="product",inline=true,required=false) List<Product> list,
			SupportLevel supportLevel) {
		super();
		this.code = code;
		this.secret = secret;
		this.email = email;
		this.computerName = computerName;
		this.computerId = computerId;
		this.customer = customer;
		
		this.product = list;
		
		this.error = null;

		this.salesForceId  = "NA";
		// Stores the display name, e.g. BUSINESSHOURS becomes "BUSINESS HOURS", which
		// getSupportLevel matches back to the same level.
		this.supportLevelName = supportLevel.getName();
	}

	/**
	 * Basic constructor for licenses that doesn't specify products
	 * @param code
	 * @param secret
	 * @param email
	 * @param computerId
	 * @param computerName 
	 * @param customer 
	 * @param supportLevel 
	 */
	public License(@Attribute(name="code") String code, @Attribute(name="secret") String secret, @Attribute(name="email") String email, 
			@Attribute(name="computerId") String computerId, @Attribute(name="computerName") String computerName,
			@Element(name="customer") Customer customer,
			SupportLevel supportLevel) {
		super();
		this.code = code;
		this.secret = secret;
		this.email = email;
		this.computerName = computerName;
		this.computerId = computerId;
		this.customer = customer;
		
		this.product = new LinkedList<Product>();
		
		this.error = null;

		this.salesForceId  = "NA";
		this.supportLevelName = supportLevel.getName();
	}
	
	
	/**
	 * Basic constructor for licenses that uses product and customer info
	 * @param code
	 * @param secret
	 * @param email
	 * @param computerId
	 * @param computerName
	 * @param customer 
	 * @param list 
	 * @param salesForceId 
	 * @param supportLevel 
	 */
	public License(@Attribute(name="code") String code, @Attribute(name="secret") String secret, @Attribute(name="email") String email, 
			@Attribute(name="computerId") String computerId, @Attribute(name="computerName") String computerName,
			@Element(name="customer") Customer customer,
			@ElementList(name="product",inline=true,required=false) List<Product> list,
			@Attribute(name="salesForceId",required=false) String salesForceId,
			SupportLevel supportLevel) {
		super();
		this.code = code;
		this.secret = secret;
		this.email = email;
		this.computerName = computerName;
		this.computerId = computerId;
		this.customer = customer;
		
		this.product = list;
		
		this.error = null;

		this.salesForceId  = salesForceId;
		this.supportLevelName = supportLevel.getName();
	}


	/**
	 * Basic constructor for licenses that uses customer info but no products
	 * @param code
	 * @param secret
	 * @param email
	 * @param computerId
	 * @param computerName
	 * @param customer 
	 * @param salesForceId 
	 * @param supportLevel 
	 */
	public License(@Attribute(name="code") String code, @Attribute(name="secret") String secret, @Attribute(name="email") String email, 
			@Attribute(name="computerId") String computerId, @Attribute(name="computerName") String computerName,
			@Element(name="customer") Customer customer,
			@Attribute(name="salesForceId",required=false) String salesForceId,
			SupportLevel supportLevel) {
		super();
		this.code = code;
		this.secret = secret;
		this.email = email;
		this.computerName = computerName;
		this.computerId = computerId;
		this.customer = customer;
		
		this.product = new LinkedList<Product>();
		
		this.error = null;

		this.salesForceId  = salesForceId;
		this.supportLevelName = supportLevel.getName();
	}
	
	/**
	 * Basic constructor for licenses that uses customer info, no products and an error message
	 * @param code
	 * @param error
	 * @param secret
	 * @param email
	 * @param computerId
	 * @param computerName
	 * @param customer 
	 * @param salesForceId 
	 * @param supportLevel 
	 */
	public License(@Attribute(name="code") String code, @Element(name="error",required=false) String error, @Attribute(name="secret") String secret, @Attribute(name="email") String email, 
			@Attribute(name="computerId") String computerId, @Attribute(name="computerName") String computerName,
			@Element(name="customer") Customer customer,
			@Attribute(name="salesForceId",required=false) String salesForceId,
			SupportLevel supportLevel) {
		super();
		this.code = code;
		this.secret = secret;
		this.email = email;
		this.computerName = computerName;
		this.computerId = computerId;
		this.customer = customer;
		
		this.product = new LinkedList<Product>();
		
		// Only this constructor and the single-product one keep an error; here the product list is
		// empty.
		this.error = error;

		this.salesForceId  = salesForceId;
		this.supportLevelName = supportLevel.getName();
	}
	
	public String getCode() {
		return code;
	}

	public String getError() {
		return error;
	}

	public String getSecret() {
		return secret;
	}
	
	/**
	 * Returns the stored list itself, so changes to it change this license.
	 */
	public List<Product> getProduct() {
		return product;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getEmail() {
		return email;
	}

	public String getComputerName() {
		return computerName;
	}

	public String getComputerId() {
		return computerId;
	}

	public String getSalesForceId() {
		return salesForceId;
	}

	public String getSupportLevelName() {
		return supportLevelName;
	}

	public SupportLevel getSupportLevel() {
		SupportLevel result = SupportLevel.NONE;
		for (SupportLevel curLevel : SupportLevel.values())
		{
			// Matches the display name case-insensitively, not the constant name: "business hours"
			// gives BUSINESSHOURS while "BUSINESSHOURS" gives NONE. Anything unmatched falls back
			// to NONE.
			if (curLevel.getName().equalsIgnoreCase(supportLevelName.toUpperCase()))
			{
				result = curLevel;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Only email and computer name change; code, computerId and products stay as they were.
	 */
	public void updateActivationInfo(String email, String computerName)
	{
		this.email = email;
		this.computerName = computerName;
	}

}
