/*
 * Describes one licensed product with a quantity, an optional expiry date and a required list of
 * features, mapped to a "product" XML element. Expiry is judged as in Feature: one day of grace
 * after the expiry date, adjusted by the local zone's raw offset.
 */
package com.wellarel.commons.license.xml;

import com.wellarel.commons.license.IProduct;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="product",strict=false)
public class Product implements IProduct  {

	@Attribute(name="id")
	private int id;

	@Attribute(name="name")
	private String name;

	@Attribute(name="qty")
	private int qty;
	
	@Attribute(name="expires",required=false)
	private Date expires;

	@ElementList(name="feature",required=true,inline=true)
	private List<Feature> feature;


	public Product(@Attribute(name="id") int id, @Attribute(name="name") String name, @Attribute(name="qty") int qty, 
			@Attribute(name="expires",required=false) Date expires, @ElementList(name="feature",required=true,inline=true) List<Feature> f) {
		this.id = id;
		this.name = name;
		this.qty = qty;
		this.expires = expires == null ? null : new Date(expires.getTime());
		// The expiry date is copied, but the feature list is kept by reference. getFeatures
		// returns that same list, so changes to it show in this product.
		this.feature = f;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getExpires() {
		
		Date d = null;
		
		if (expires != null)
		{
			d = new Date(this.expires.getTime());
		}
		
		return d;
	}

	public int getQty() {
		return qty;
	}

	public List<Feature> getFeatures() {
		return feature;
	}

	public Date getOffsetExpires() {
		try
		{
			return new Date(expires.getTime()-TimeZone.getDefault().getRawOffset());	
		}
		
		catch (Exception e)
		{
			return null;
		}
		
	}

	public boolean hasExpired() {
		try
		{
			// A null expiry throws inside the try and yields false, so a product without an expiry
			// never lapses.
			return (expires.getTime()-TimeZone.getDefault().getRawOffset()+(24*60*60*1000)) < System.currentTimeMillis();
		}
		catch (Exception e)
		{
			return false;
		}
	}


}
