/*
 * Lays child primitives out in one row: each child starts gap units after the previous child's
 * right edge. The height reported by getHeight is then pushed down to every child, so the row is
 * uniform. Children whose validation throws CancelledException are removed from the set.
 */
package com.wellarel.commons.print.template;

import java.util.Iterator;

import org.simpleframework.xml.Attribute;

public class HorizontalFlow extends PrimitiveSet {
    @Attribute(required = false)
    public int gap = 0;

    // this set will force all sub-primitives to have the highest height of them all

    public HorizontalFlow() {
    }

    @Override
    public void validateImpl(LayoutTemplate template, Resolver resolver, int maxWidth) throws CancelledException {
        int x = 0;
        // Removal goes through the iterator so cancelled children can be dropped during the loop.
        // x then stays at the edge of the last child that survived.
        for (Iterator<Primitive> iter = primitives.iterator(); iter.hasNext(); ) {
            Primitive p = iter.next();
            p.setX(x);
            try {
                p.validate(template, resolver, maxWidth - getX());
                x = p.getMaxX() + gap;
            } catch (CancelledException e) {
                iter.remove();
            }
        }
        super.validateImpl(template, resolver, maxWidth);

        setHeight(getHeight());
    }

    @Override
    protected void applyPosition(Primitive p) {
        // An empty set has width 0 and places the child at 0. Otherwise the child goes after the
        // current width plus gap, e.g. width 100 and gap 5 give x 105.
        p.setX(getWidth() > 0 ? getWidth() + gap : 0);
        p.setPositionedByContainer(true);
    }

    @Override
    protected void cancelPosition(Primitive p, boolean wasPositioned) {
        if (!wasPositioned) {
            p.setPositionedByContainer(false);
        }
    }

    /**
     * Passes the height to each child instead of storing it. Children that throw
     * UnsupportedOperationException keep their own height.
     */
    @Override
    public void setHeight(int height) {
        for (Primitive p : primitives) {
            try {
                p.setHeight(height);
            } catch (UnsupportedOperationException e) {
            }
        }
    }

    @Override
    public void recomputeBounds() {
        super.recomputeBounds();
        setHeight(getHeight());
    }
}
