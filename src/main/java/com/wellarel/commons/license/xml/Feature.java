/*
 * Describes one named license feature with an optional expiry date, mapped to a "feature" XML
 * element. Expiry is decided with one day of grace, shifted by the local time zone's raw offset.
 */
package com.wellarel.commons.license.xml;

import com.wellarel.commons.license.IFeature;

import java.util.Date;
import java.util.TimeZone;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="feature")
public class Feature implements IFeature{

	private int id;
	
	private String name;
	
	private Date expires;
	
	public Feature(@Attribute(name="id")int id, @Attribute(name="name")String name, @Attribute(name="expires",required=false) Date expires) {
		this.id = id;
		this.name = name;
		this.expires = expires == null ? null : new Date(expires.getTime());
	}
	
	public Feature(@Attribute(name="id")int id, @Attribute(name="name")String name) {
		this.id = id;
		this.name = name;
		this.expires = null;
	}

	@Attribute(name="id")	
	public int getId() {
		return id;
	}

	@Attribute(name="name")
	public String getName() {
		return name;
	}

	/**
	 * Returns a copy, so callers cannot change the stored date; returns null when no expiry is
	 * set.
	 */
	@Attribute(name="expires",required=false)
	public Date getExpires() {
		Date d = null;
		
		if (expires != null)
		{
			d = new Date(this.expires.getTime());
		}
		
		return d;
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
			// Expired once expiry minus the raw offset plus 86,400,000 ms falls before now. At
			// UTC-5 the offset is -18,000,000, so an expiry stored as midnight holds for 29 more
			// hours. A null expiry throws here and yields false, so undated features never expire.
			return (expires.getTime()-TimeZone.getDefault().getRawOffset()+(24*60*60*1000)) < System.currentTimeMillis();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	
	
}
