/*
 * Builds one page from copies of the template's allPages primitives plus either its firstPage or
 * its otherPages set. It collects the content blocks on the page, gives each an empty primitive
 * set and selects the first. It sets "page.number" in the resolver before validating at the
 * template's page width. add places content into the selected block, and nextContentBlock moves to
 * the next block until none remain.
 */
package com.wellarel.commons.print;

import com.wellarel.commons.print.template.CancelledException;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class Page extends PrimitiveSet
{
	private List<ContentBlock> contentBlocks = new ArrayList<ContentBlock>();
	private ContentBlock cb;
	private int currentBlock;
	private int pageNumber;
	private Location location;

	/**
	 * This constructor leaves contentBlocks empty and cb null, so add and getCb cannot be used
	 * after it.
	 */
	public Page(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public Page(int pageNumber, LayoutTemplate template, Resolver resolver)
	{
		// Page 1 takes template.firstPage; every other number takes template.otherPages.
		this(pageNumber, template, resolver, pageNumber == 1? template.firstPage: template.otherPages);
	}

	public Page(int pageNumber, LayoutTemplate template, Resolver resolver, PrimitiveSet primitives)
	{
		this.pageNumber = pageNumber;

		for (Primitive primitive: template.allPages.primitives)
			add(primitive.copy());

		for (Primitive primitive: primitives.primitives)
			add(primitive.copy());

		LayoutTemplate.getContentBlocks(contentBlocks, this);
		for (ContentBlock cb: contentBlocks)
			cb.primitives = new PrimitiveSet();
		// Requires at least one content block; get(0) throws otherwise.
		cb = contentBlocks.get(currentBlock = 0);

		// Set before validation so page primitives can resolve the page number.
		resolver.getDataTree("page").put("number", String.valueOf(pageNumber));

		try {
			validate(template, resolver, template.pagewidth);
		}
		catch (CancelledException e) {
			// The page cannot be cancelled.
		}
	}

	public void render(Graphics2D d, LayoutTemplate template, int width)
	{
		for (Primitive primitive: primitives)
			primitive.render(d, template, width);
	}

	public void add(ContentBlock cb)
	{
		this.cb.primitives.add(cb);
	}

	public ContentBlock getCb()
	{
		return cb;
	}

	public boolean nextContentBlock()
	{
		try {
			// currentBlock is incremented before get can fail, so past the end cb stays on the
			// last block and every later call also returns false.
			cb = contentBlocks.get(++currentBlock);
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}
}
