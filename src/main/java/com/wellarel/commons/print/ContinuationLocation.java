/*
 * Marks a location continued onto a later page. Chains are flattened: the parent is the first
 * non-continuation location, and pageOffset counts 1, 2, 3 along the chain.
 */
package com.wellarel.commons.print;

/**
 * Represents a continuation on another page
 */
public class ContinuationLocation extends Location
{
	private int pageOffset = 1;

	public ContinuationLocation(Page page, Location parent)
	{
		super(page, parent instanceof ContinuationLocation? parent.getParent(): parent);
		// For example, continuing a continuation whose offset is 2 gives offset 3 under the same
		// parent.
		if (parent instanceof ContinuationLocation)
			pageOffset = ((ContinuationLocation)parent).getPageOffset() + 1;
	}

	public String getName() {return getParent().getName();}

	public String getType() {return getParent().getType();}

	public int getPageOffset() {return pageOffset;}

	public boolean equals(Object o)
	{
		if (super.equals(o) && o instanceof ContinuationLocation)
			return ((ContinuationLocation)o).pageOffset == pageOffset;
		return false;
	}
}
