/*
 * A PrimitiveSet that repeats its child primitives once per item. items resolves to a string
 * array, and for each item with content a ContentBlock of copied children is built after an "item"
 * DataTree (number and text) is put into the resolver. validateImpl stacks the blocks by advancing
 * height, while resolve also feeds them to a VerticalFlow. validate(maxX, maxY, top, split) lets
 * that flow decide what fits, and splitImpl cuts the block list at a page boundary. render draws
 * the blocks relative to the list's origin.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.Page;
import com.wellarel.commons.text.HtmlUtils;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;

public class List extends PrimitiveSet {
	public List() { }
	public List(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * A width below 1 is taken relative to the available width as pageWidth - x + width. For
	 * example, page 500, x 20 and width -30 give 450.
	 */
	@Attribute(required=false)
	public int width  = 0;
	@Attribute(required=false)
	public int height = 0;
	@Attribute(required=true)
	public String items;
	@CopyValidated
	private String[] itemArray;
	/**
	 * One ContentBlock per item with content, in item order.
	 */
	@CopyValidated
	private ArrayList<ContentBlock> blocks = new ArrayList<ContentBlock>();
	@CopyValidated
	private VerticalFlow formattedList = new VerticalFlow();

	@Override
	public void validateImpl(LayoutTemplate lt, Resolver res, int pageWidth) throws CancelledException {
		if (width < 1)
			width = pageWidth - x + width;
		itemArray = res.resolveStringArray(items);
		height = 0;
		int index = 1;
		for (int i = 0; i < itemArray.length; i++) {
			if (HtmlUtils.hasContent(itemArray[i])) {
				DataTree item = new DataTree();
				item.put("number", String.valueOf(index));
				item.put("text", itemArray[i]);
				res.put("item", item);

				ContentBlock block = new ContentBlock(0, height);
				block.primitives = new PrimitiveSet();
				for (Primitive p : primitives)
					block.primitives.add(p.copy());
				block.validate(lt, res, width);
				// The block's height is set from its content before getMaxY is read, so the next
				// block starts below this one.
				block.height = block.primitives.getHeight();
				height = block.getMaxY();

				blocks.add(block);
				++index;
			}
		}
	}

	@Override
	public void recomputeBounds() {
		height = 0;
		for (ContentBlock block : blocks)
			height = Math.max(height, block.getMaxY());
	}

	@Override
	public void resolve(LayoutTemplate lt, Resolver res) throws CancelledException {
		super.resolve(lt, res);
		itemArray = res.resolveStringArray(items);
		int index = 1;
		for (int i = 0; i < itemArray.length; i++) {
			if (HtmlUtils.hasContent(itemArray[i])) {
				DataTree item = new DataTree();
				item.put("number", String.valueOf(index));
				item.put("text", itemArray[i]);
				res.put("item", item);

				ContentBlock block = new ContentBlock(0, height);
				block.primitives = new PrimitiveSet();
				for (Primitive p : primitives)
					block.primitives.add(p.copy());
				block.resolve(lt, res);
				blocks.add(block);
				formattedList.add(block);
				++index;
			}
		}
	}

	@Override
	protected void resolvePrimitives(LayoutTemplate lt, Resolver res) { }

	@Override
	public Validation<List> validate(int maxX, int maxY, boolean top, boolean split) {
		if (width < 1)
			width = maxX - x + width;
		Validation resultFlow = formattedList.validate(width, maxY - y, top && (y == 0), split);
		validated                              = resultFlow.isComplete();
		if (resultFlow.getResult() == null)
			return new Validation<List>(null, false);

		else if (!validated)
		{	List partList = (List)autoCopyFields(true);
			partList.formattedList = (VerticalFlow)resultFlow.getResult();
			partList.blocks        = new ArrayList<ContentBlock>();
			// blocks that went into the first part are taken out of this list
			for (Primitive p : partList.formattedList.primitives)
				if (p instanceof ContentBlock)
				{	partList.blocks.add((ContentBlock)p);
				    // Blocks that went into the part are removed here, so this list keeps just the
				    // remainder for the next page.
				    blocks.remove((ContentBlock)p);
				}
				else
					assert false : "List contains something other than a ContentBlock";
			partList.height    = partList.formattedList.getHeight();
			partList.validated = true;
			return new Validation<List>(partList, false);
		}
		else
		{	height = ((VerticalFlow)resultFlow.getResult()).getHeight();
			return new Validation<List>(this);
		}
	}

	@Override
	public void place(Page page) {
		formattedList.place(page);
	}

	@Override
	public void render(Graphics2D g, LayoutTemplate lt, int pageWidth) {
		g.translate(x, y);
		for (ContentBlock block : blocks)
			block.render(g, lt, width);
		g.translate(-x, -y);
	}

	@Override
	public int getMaxX() {
		return x + width;
	}

	@Override
	public int getMaxY() {
		return y + height;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	/**
	 * Ignored: the size comes from the width attribute and from the laid-out blocks.
	 */
	@Override
	public void setHeight(int height) { }

	@Override
	public void setWidth(int width) { }

	/**
	 * Copies blocks[start, limit) and moves each up by yOffset. Passing the first copied block's y
	 * makes the copies start at 0.
	 */
	private void copyBlocks(ArrayList<ContentBlock> dest, int start, int limit, int yOffset) {
		for (int i = start; i < limit; i++) {
			ContentBlock cBlock = blocks.get(i).copy();
			cBlock.setY(cBlock.getY() - yOffset);
			dest.add(cBlock);
		}
	}

	@Override
	protected SplitResult<List> splitImpl(int maxY, LayoutTemplate lt, boolean forceFit) {
		int i = 0;
		while ((i < blocks.size()) && (blocks.get(i).getMaxY() < maxY - getY()))
			++i;

		if (i == blocks.size())
			return new SplitResult<List>(this, null);

		if ((i == 0) && forceFit) // Make sure that at least 1 block will always fit on each page.
			i = 1;

		List pa = (List)shallowCopy();
		List pb = (List)shallowCopy();
		pa.blocks = new ArrayList<ContentBlock>(i);
		pb.blocks = new ArrayList<ContentBlock>(blocks.size() - i);
		copyBlocks(pa.blocks, 0, i, 0);
		copyBlocks(pb.blocks, i, blocks.size(), blocks.get(i).getY());
		if (pa.blocks.size() == 0)
			pa = null;
		else {
			pa.height = pa.blocks.get(i - 1).getMaxY();
			pa.validated = true;
		}
		int dy = blocks.get(i).getY();
		pb.setY(getY() + dy);
		pb.height = height - dy;
		pb.validated = true;
		return new SplitResult<List>(pa, pb);
	}
}
