package com.wellarel.commons.print.template;

import com.wellarel.commons.print.Page;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/** 
 * A primitive that exists only as a locator for other primitives.  It can be used 
 * as the root of primitives for a page or embedded in other primitives.  
 */
public class PrimitiveSet extends Primitive {
	
	@Override
	public List<Primitive> getPrimitives() {
		return primitives;
	}
	
	@ElementList(required=false, inline=true)
	public List<Primitive> primitives = new ArrayList<Primitive>();
	
	/** The maximum x position of all of the primitives in this set */
	@CopyValidated
	private int maxX = 0;
	/** The maximum y position of all of the primitives in this set */
	@CopyValidated
	private int maxY = 0;
	
	/** An offset used to readjust the location of elements which were unable to fit
	 *  on a previous page.
	 */
	private int yOffset = 0;
	
	@Attribute(required=false)
	public String id;
	@Attribute(required=false)
	public boolean absolutePosition = false;

	@Override
	public void render(Graphics2D g, LayoutTemplate template, int pageNum) {
		// Children are positioned relative to this set, so the graphics origin is shifted for them
		// and restored afterwards.
		g.translate(x, y);
		for (Primitive p : primitives) {
			p.render(g, template, pageNum);
		}
		g.translate(-x, -y);
	}

	@Override
	public void validateImpl(LayoutTemplate template, Resolver resolver, int pageNo) throws CancelledException {
		Iterator<Primitive> itr = primitives.iterator();
		while (itr.hasNext()) {
			Primitive prim = itr.next();
			try {
				prim.validate(template, resolver, pageNo);
			} catch (CancelledException ce) {
				// A child whose if condition fails is removed permanently from this set.
				itr.remove();
			}
		}
		for (Primitive p : primitives) {
			// The bounds accumulate onto the existing maxX and maxY, which are not reset here.
			maxX = Math.max(maxX,p.getMaxX());
			maxY = Math.max(maxY,p.getMaxY());
		}
	}
	
	/**
	 * Recomputes the bounding box of all of the elements of this set.
	 */
	public void recomputeBounds() {
		maxX = 0;
		maxY = 0;
		for (Primitive prim : primitives) {
			// The y offset is subtracted from each child's y on every call, so repeated calls with
			// a nonzero yOffset keep moving children up.
			applyPosition(prim);
			if (prim instanceof PrimitiveSet) {
				((PrimitiveSet)prim).recomputeBounds();
			} else if (prim instanceof ContentBlock) {
				((ContentBlock)prim).recomputeBounds();
			}
			maxX = Math.max(maxX,prim.getMaxX());
			maxY = Math.max(maxY,prim.getMaxY());
		}
	}
	
	/** Bulk PrimitiveSet validation.  Validates the child primitives in order,
	 * moving the parts that fit into a new set when this set has to be split.
	 */
	@Override
	public Validation<? extends PrimitiveSet> validate(int maxWidth, int maxHeight, boolean pageTop, boolean lastPage) {
		Validation<PrimitiveSet> result = new Validation<PrimitiveSet>(this);
		if (!validated) {
			//initialize
			maxX = 0;
			maxY = 0;
			// Tracks the smallest y of any child that did not complete; later children must start
			// above it to be placed on this page.
			int myMaxY = Integer.MAX_VALUE;
			for (int i = 0; 
					i < primitives.size() && !result.isPageBreak() && (processAllWhenIncomplete() || result.isComplete()); 
					++i) {
				Primitive prim = primitives.get(i);
				Validation<?> vresult = null;
				if (prim.isPositionedByContainer() || applyPosition(prim, maxWidth, maxHeight, myMaxY)) {
					// A child counts as being at the page top only if this set is at the top and
					// the child sits at y=0 within it.
					vresult = prim.validate(maxWidth-getX(), maxHeight-getY(), pageTop && prim.getY() == 0, lastPage);
					result.accumulateFlags(vresult);
				} else {
					// there's not enough space for this primitive on this page
					result.clearComplete();
				}
				if (!result.isComplete() && result.getResult() == this) {
					assert vresult == null || !vresult.isComplete();
					// A set that is neither at a page top nor on the last chance is not split; it
					// reports an empty, incomplete result so the whole set moves to the next page.
					if (!pageTop && !lastPage) {
						// if we've split the current container, we need to return 
						// the page to its initial state except for pageBreak and complete
						assert vresult == null || vresult.getResult() == null;
						result.setResult(null);
						result.clearComplete();
						if (vresult != null && vresult.isPageBreak())
							result.setPageBreak();
						return result;
					} else {
						// allocate an additional page if necessary
						result.setResult((PrimitiveSet)autoCopyFields(true));
						// move items, except for the current item; the current item ends up at index 0
						for (; i > 0; --i) {
							assert primitives.get(0).validated;
							// Removing from the front shifts the current child to index 0, which
							// the later removal at index i relies on.
							result.getResult().add(primitives.remove(0));
						}
					}
				}
				if (vresult != null && vresult.getResult() != null) {
					maxX = Math.max(maxX,vresult.getResult().getMaxX());
					maxY = Math.max(maxY,vresult.getResult().getMaxY());
					if (result.getResult() != this) {
						result.getResult().add(vresult.getResult());
						result.getResult().maxX = Math.max(result.getResult().maxX, vresult.getResult().getMaxX());
						result.getResult().maxY = Math.max(result.getResult().maxY, vresult.getResult().getMaxY());
						// A fully validated child has been moved completely to the new set and is
						// taken out of this one; a partly placed child stays for the next page.
						if (prim.validated)
							primitives.remove(i--);
					}
				}

				if (vresult == null || !vresult.isComplete()) {
					// Where nothing of the child was placed, its own y is the limit; otherwise the
					// bottom of its placed part is.
					myMaxY = Math.min((vresult == null || vresult.getResult() == null) ? prim.getY() : vresult.getResult().getMaxY(), myMaxY);
					cancelPosition(prim, vresult != null);
				}
			}
			result.getResult().validated = true;
			result.getResult().yOffset = 0;
			validated = result.isComplete();
			if (!validated) {
				// Calculate the y-offset:
				yOffset = getMinY() - result.getResult().getMinY();
				assert yOffset < Integer.MAX_VALUE;
			}
		}
		return result;
	}
	
	/** Returns the minimum y position of the primitives in this set, or 0
	 * if the set is empty.
	 */
	protected int getMinY() {
		int result = Integer.MAX_VALUE;
		for (Primitive prim : primitives) {
			result = Math.min(result, prim.getY());
		}
		return (result == Integer.MAX_VALUE) ? 0 : result;
	}
	

	/**
	 * Returns true if we should process all child primitives even if we're clearly
	 * not going to be able to fit everything.
	 */
	protected boolean processAllWhenIncomplete() {
		return true;
	}
	
	private boolean applyPosition(Primitive prim, int maxWidth, int maxHeight, int myMaxY) {
		applyPosition(prim);
		return checkPosition(prim, maxWidth, maxHeight, myMaxY);
	}
	
	/**
	 * Tests whether the primitive position is valid relative to the break position 
	 * specified by maxY.
	 * @param prim		the primitive to check
	 * @param maxWidth  containers available width (not necessarily anything like prim's width)
	 * @param maxHeight containers available height 
	 * @param maxY 		a biased maxY that we adjust to allow tables into a column that
	 * 					has a block ending in it
	 * @return			true if we may validate this primitive on this page.
	 */
	protected boolean checkPosition(Primitive prim, int maxWidth, int maxHeight, int maxY) {
		// A child is accepted only if it starts above the limit set by incomplete siblings and its
		// start, seen from the container, falls inside the available height.
		return prim.getY() < maxY && getY()+prim.getY() < maxHeight;
	}
	
	protected void applyPosition(Primitive prim) {
		prim.setY( prim.getY() - yOffset);
	}
	
	/**
	 * Called for a primitive that could not be completely validated on the
	 * current page.  Does nothing by default.
	 * 
	 * @param prim
	 */
	protected void cancelPosition(Primitive prim, boolean forReal) {
		
	}

	@Override
	public void resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
		super.resolve(template, resolver);
		
		resolvePrimitives(template, resolver);
	}
	
	protected void resolvePrimitives(LayoutTemplate template, Resolver resolver) {
		Iterator<Primitive> itr = primitives.iterator();
		while (itr.hasNext()) {
			Primitive prim = itr.next();
			try {
				prim.resolve(template,resolver);
			} catch (CancelledException ce) {
				itr.remove();
			}
		}		
	}
	
	@Override
	public void invalidate() {
		for (Primitive p : primitives) { 
			p.invalidate();
		}
		super.invalidate();
	}
	
	public void place(Page currentPage)  {
		for (Primitive p : primitives) { 
			p.place(currentPage);
		}
	}
	
	public int getMaxX() { 
		return x + maxX;
	}
	public int getMaxY() {
		return y + maxY;
	}
	
	public int getHeight() {
		return getInnerHeight();
	}

	public int getInnerHeight() {
		return maxY;
	}

	public int getWidth() {
		return maxX;
	}
	
	public void setHeight(int height) {
		for (Primitive p : primitives) {
			// Only children reaching the current bottom edge are stretched; children that cannot
			// be resized are left unchanged.
			if (p.getMaxY() == maxY) {
				try {
					p.setHeight(height-p.getY());
				} catch (UnsupportedOperationException ex) {
					// ignored
				}
			}
		}
		recomputeBounds();
	}
	public void setWidth(int width) {
		for (Primitive p : primitives) {
			if (p.getMaxX() == maxX) {
				try {
					p.setWidth(width-p.getX());
				} catch (UnsupportedOperationException ex) {
					// ignored
				}
			}
		}
		recomputeBounds();
	}
	
	public final PrimitiveSet copy() {
		PrimitiveSet result = (PrimitiveSet)super.copy();
		for (Primitive prim : primitives) {
			result.primitives.add(prim.copy());
		}
		return result;
	}
	
	public final PrimitiveSet shallowCopy() {
		// The children are shared rather than copied, so this is only meant for content that will
		// not be validated or split again.
		assert validated : "Invalid State: shallowCopy should only be invoked fully resolved primitives";
		PrimitiveSet result = (PrimitiveSet)super.copy();
		for (Primitive prim : primitives) {
			result.primitives.add(prim);
		}
		return result;
	}
	
	public void add(Primitive toAdd) {
		primitives.add(toAdd);
	}
	public void addAll(PrimitiveSet toAdd) {
		primitives.addAll(toAdd.primitives);
	}
	public int size() { return primitives.size(); }

	public Primitive get(int index) {
		return primitives.get(index);
	}

	/**
	 * The divider is located according to the smallest y position of any
	 * wrapped child part.  Children are split at the specified offset, and two
	 * new primitives are created which hold the content before and after the
	 * divider for page 1 and page 2 respectively.
	 */
	@Override
	protected SplitResult<? extends PrimitiveSet> splitImpl(int offset, LayoutTemplate template, boolean pageTop) {
		// The divider starts at this set's maximum extent and drops to the top of the highest
		// wrapped child part.
		int divider = getMaxY();
		
		List<SplitResult<?>> childSplits = new ArrayList<SplitResult<?>>(size());
		for (Primitive prim : this.primitives) {
			SplitResult<?> childSplit = prim.split(offset-getY(), template, 
							pageTop && prim.getY() == 0);
			childSplits.add(childSplit);
			if (childSplit.getPart2() != null) {
				divider = Math.min(divider, childSplit.getPart2().getY());
			}
		}
		// A divider of 0 means some child wraps from the very top, so the whole set moves to the
		// next page.
		if (divider == 0) {
			return new SplitResult<PrimitiveSet>(this);
		}
		PrimitiveSet page1 = (PrimitiveSet)super.copy();
		PrimitiveSet page2 = (PrimitiveSet)super.copy();
		for (int i = 0; i < size(); ++i) {
			Primitive prim = get(i);
			// Children starting below the divider are copied whole to the second page instead of
			// using their split result.
			if (prim.getY() >= divider) {
				page2.add(prim.copy());
			} else {
				SplitResult<?> splitResult = childSplits.get(i);
				if (splitResult.getPart1() != null) {
					page1.add(splitResult.getPart1());
				}
				if (splitResult.getPart2() != null) {
					page2.add(splitResult.getPart2());
				}
			}
		}
		// Adjust the Y positions of the page 2 primitives upward by the divider.
		for (Primitive prim : page2.primitives) {
			prim.setY(prim.getY() - divider);
		}
		page1.recomputeBounds();
		page2.recomputeBounds();
		// The second page part is placed directly below the first page part's extent.
		page2.setY(page1.getMaxY());
		// Empty halves are returned as null, matching the whole-kept and whole-wrapped cases of
		// split.
		if (page1.size() == 0) page1 = null;
		if (page2.size() == 0) page2 = null;
		return new SplitResult<PrimitiveSet>(page1, page2);
	}
	
	public Rectangle getBoundsOf(Primitive primitive) {
		for (Primitive prim : primitives) {
			if (prim == primitive) {
				return new Rectangle(prim.getX(),prim.getY(),prim.getWidth(),prim.getHeight());
			}
			Rectangle result = null;
			if (prim instanceof PrimitiveSet) {
				result = ((PrimitiveSet)prim).getBoundsOf(primitive);
			} else if (prim instanceof ContentBlock) {
				result = ((ContentBlock)prim).primitives.getBoundsOf(primitive);
			}
			if (result != null) {
				// Bounds found in a nested set are relative to that set, so the child's position
				// is added to express them in this set's coordinates.
				result.x += prim.getX();
				result.y += prim.getY();
				return result;
			}
		}
		return null;
	}
}
