/*
 * Defines the products as fixed constants, each holding a short name, a readable description,
 * whether a trial is allowed, and a URL. The getters only return these values. ZERO takes ordinal
 * 0 with placeholder text.
 */
package com.wellarel.commons.dictionary;

public enum Product 
{	
	ZERO	("Unused", "Unused"),
	/**
	 * This is the only constant built with the four-argument constructor, so it is the only one
	 * with allowTrial true and its own URL.
	 */
	FASTDRAW ("FastDraw", "Fast Draw", true, "http://www.vendor.example/support/trialfastdraw"),
	FASTSCOUT ("FastScout", "Fast Scout"),
	FASTSTATS ("FastStats", "Fast Stats"),
	FASTPLAN ("FastPlan", "Fast Plan"),
	FASTSTORE ("FastStore", "Fast Store"),
	FASTFRONTOFFICE ("FastFrontOffice", "Fast Front Office"),
	JDBC_BASKETBALL_EDITOR ("JDBCBasketballEditor", "JDBC Basketball Stats Editor");
	
	final private String name;
	final private String description;
	final private boolean allowTrial;
	final private String productURL;

	/**
	 * Constructor without trial, using the general product page
	 */
	Product(String name, String description) {
		this.name = name;
		this.description = description;
		this.allowTrial = false;
		this.productURL = "http://www.vendor.example/products/";
	}

	/**
	 * Explicit constructor
	 */
	Product(String name, String description, boolean allowTrial, String productURL) {
		this.name = name;
		this.description = description;
		this.allowTrial = allowTrial;
		this.productURL = productURL;
	}


	/**
	 * toString gives the short name, not the constant name, so FASTFRONTOFFICE prints as
	 * FastFrontOffice.
	 */
	@Override
	final public String toString() { return name; }

	final public String getName() { return name; }

	final public String getDescription() { return description; }

	final public boolean getAllowTrial() { return allowTrial; }

	final public String getProductURL() { return productURL; }
}
