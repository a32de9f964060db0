package com.wellarel.commons.print.template;

import java.util.Iterator;

import org.simpleframework.xml.Attribute;

/**
 * Sequentially places subordinate primitives vertically, one directly below the
 * other. The horizontal position of each primitive is taken from the
 * x-position in the definition. The vertical position is the sum of the heights
 * of all the preceding primitives, separated by a gap. Useful for creating
 * table-like structures where each column has a different x-position, but a row
 * is a container.
 * 
 */
public class VerticalFlow extends PrimitiveSet {

	/**
	 * Number of pixels between each element.
	 */
	@Attribute(required = false)
	public int gap = 0;

	@Override
	public void validateImpl(LayoutTemplate template, Resolver resolver,
			int maxWidth) throws CancelledException {
		int y = 0;
		for (Iterator<Primitive> iter = primitives.iterator(); iter.hasNext();) {
			Primitive prim = iter.next();
			prim.setY(y);
			try {
				// Children are given the width left after this flow's own x offset.
				prim.validate(template, resolver, maxWidth - getX());
				y = prim.getMaxY() + gap;
			} catch (CancelledException e) {
				// A child whose validation is cancelled is removed and takes no vertical space;
				// the next child goes at the same y.
				iter.remove();
			}
		}
		super.validateImpl(template, resolver, maxWidth);
	}

	@Override
	protected boolean checkPosition(Primitive prim, int id, int availHeight,
			int offset) {
		// A child is accepted only if at least minSpaceAllowance pixels are left below where it
		// would start.
		return getY() + prim.getY() + minSpaceAllowance() < availHeight;
	}

	@Override
	protected void applyPosition(Primitive prim) {
		// The first child goes at 0, and each later one goes below the current height plus the
		// gap.
		prim.setY(getHeight() > 0 ? getHeight() + gap : 0);
		prim.setPositionedByContainer(true);
	}

	@Override
	protected void cancelPosition(Primitive prim, boolean wasValidated) {
		prim.setPositionedByContainer(false);
	}

	/**
	 * Smallest vertical size that this container is willing to be split at.
	 * 
	 * @return minimum height allowance, in pixels
	 */
	protected int minSpaceAllowance() {
		return 10;
	}

	@Override
	protected boolean processAllWhenIncomplete() {
		return false;
	}

}
