/*
 * Builds a tree of logical places on pages. The constructor attaches each location to its parent.
 * setPage makes the first location given a page become that page's location. Equality compares
 * class and parent chain, not name or page, so findChild returns the first child of the same class
 * under an equal parent. deepestChildOnPage walks down only through children on the same page.
 */
package com.wellarel.commons.print;

import com.wellarel.commons.print.template.Primitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents a logical place on a page that can contain a list of
 * sub-locations.  The top-most location (with parent==null) is
 * a logical point for Location references.
 */
public abstract class Location
{
	private Page page;
	private Location parent;
	private Primitive primitive;
	/**
	 * getChildren hands this list out directly, so callers' changes alter the tree.
	 */
	private List<Location> children = new ArrayList<Location>();

	public Location(Page page, Location parent)
	{
		// Assigning the page before linking to the parent lets this location claim an unowned
		// page.
		setPage(page);
		this.parent = parent;
		if (parent != null)
			parent.addChild(this);
	}

	public abstract String getName();
	public abstract String getType();

	public String toString()
	{
		return getName();
	}

	public List<Location> getChildren()
	{
		return children;
	}

	public boolean addChild(Location child)
	{
		return children.add(child);
	}

	public boolean addChildren(Collection<? extends Location> c)
	{
		return children.addAll(c);
	}

	public boolean contains(Object o)
	{
		return children.contains(o);
	}

	public boolean isEmpty()
	{
		return children.isEmpty();
	}

	public boolean removeChild(Object o)
	{
		return children.remove(o);
	}

	public Location getFirstChild()
	{
		// Throws IndexOutOfBoundsException when there are no children, as getLastChild does.
		return children.get(0);
	}

	public Location getLastChild()
	{
		return children.get(children.size() - 1);
	}

	public Page getPage()
	{
		return page;
	}

	public void setPage(Page page)
	{
		this.page = page;
		// Only the first location assigned to a page is recorded; later ones do not replace it.
		if (page != null && page.getLocation() == null)
			page.setLocation(this);
	}

	public Primitive getPrimitive()
	{
		return primitive;
	}

	public void setPrimitive(Primitive primitive)
	{
		this.primitive = primitive;
	}

	public Location getParent()
	{
		return parent;
	}

	public Location findChild(Location l)
	{
		for (Location c: getChildren())
			if (c.equals(l))
				return c;
		return null;
	}

	public boolean equals(Object o)
	{
		// Two root locations of the same class are always equal; subclasses such as
		// ContinuationLocation add their own fields.
		if (o == null || o.getClass() != this.getClass())
			return false;
		Location loc = (Location)o;
		if (parent == null)
			return loc.getParent() == null;
		return parent.equals(loc.getParent());
	}

	public Location deepestChildOnPage()
	{
		return new DeepChildFinder(this).result;
	}

	/**
	 * Ties go to the later child because of >=: two leaf children on the same page both give depth
	 * 1, and the second is chosen. With no same-page children the result is the location itself.
	 */
	private static class DeepChildFinder
	{
		Location result;
		int depth;

		DeepChildFinder(Location location)
		{
			result = location;
			depth = 0;
			for (Location c: location.getChildren()) {
				if (c.getPage() == location.getPage()) {
					DeepChildFinder d = new DeepChildFinder(c);
					if (d.depth + 1 >= depth) {
						result = d.result;
						depth = d.depth + 1;
					}
				}
			}
		}
	}
}
