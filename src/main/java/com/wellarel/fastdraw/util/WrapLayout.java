package com.wellarel.fastdraw.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.SwingUtilities;

/**
 * A FlowLayout whose preferred size follows its wrapping: the rows are laid out as FlowLayout
 * lays them, but the preferred height is the height of all the wrapped rows at the container's
 * current width, so a container in a scroll pane grows downwards instead of running off to the
 * right.
 */
public class WrapLayout extends FlowLayout
{
    /** The preferred size found at the last layout, to notice when the rows wrap differently. */
    private Dimension lastPreferred;

    public WrapLayout(int align, int hgap, int vgap)
    {
        super(align, hgap, vgap);
    }

    /**
     * Lays the rows out as FlowLayout does. A new width can change the number of rows, which the
     * parent only learns by asking for the preferred size again, so the container is revalidated
     * when that size has changed since the last layout.
     */
    public void layoutContainer(final Container target)
    {
        // The preferred size is taken after laying out, because the wrapping depends on the
        // target's current width.
        super.layoutContainer(target);
        Dimension size = preferredLayoutSize(target);
        // The first layout only records the size. Revalidating only when the size changes keeps
        // layout from looping, and without a parent there is nothing to re-lay out.
        if (lastPreferred != null && !size.equals(lastPreferred) && target.getParent() != null)
        {
            // Deferred because revalidating inside layoutContainer would start a new layout while
            // this one is still running.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    target.revalidate();
                }
            });
        }
        lastPreferred = size;
    }

    public Dimension preferredLayoutSize(Container target)
    {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target)
    {
        Dimension minimum = layoutSize(target, false);
        // The minimum is made narrower than the widest row, so a container inside a scroll pane
        // can still shrink and its rows wrap again rather than scrolling sideways.
        minimum.width -= getHgap() + 1;
        return minimum;
    }

    /**
     * The size of the rows when wrapped at the target's width. Before the target has a width
     * (first layout), the width of its parent is used, and failing that no wrapping takes place.
     */
    private Dimension layoutSize(Container target, boolean preferred)
    {
        // The tree lock is held, as FlowLayout does, so components cannot be added or removed
        // while they are measured.
        synchronized (target.getTreeLock())
        {
            Container sized = target;
            // The search walks up to the nearest ancestor that already has a width.
            while (sized.getWidth() == 0 && sized.getParent() != null)
                sized = sized.getParent();
            int targetWidth = sized.getWidth();
            if (targetWidth == 0)
                targetWidth = Integer.MAX_VALUE;

            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = target.getInsets();
            // For example, width 400, insets of 5 on each side and hgap 5 leave 400 - 20 = 380 for
            // the components.
            int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

            Dimension dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;

            for (int i = 0; i < target.getComponentCount(); i++)
            {
                Component m = target.getComponent(i);
                if (!m.isVisible())
                    continue;
                Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

                // start a new row when this component does not fit on the current one
                if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth)
                {
                    addRow(dim, rowWidth, rowHeight);
                    rowWidth = 0;
                    rowHeight = 0;
                }
                if (rowWidth > 0)
                    rowWidth += hgap;
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            // The last row is never closed inside the loop.
            addRow(dim, rowWidth, rowHeight);

            dim.width += insets.left + insets.right + hgap * 2;
            dim.height += insets.top + insets.bottom + vgap * 2;
            return dim;
        }
    }

    private void addRow(Dimension dim, int rowWidth, int rowHeight)
    {
        // A row with nothing visible adds neither height nor a gap.
        if (rowWidth == 0)
            return;
        dim.width = Math.max(dim.width, rowWidth);
        // vgap goes only between rows. The outer gaps are added once each, top and bottom, when
        // the total size is worked out.
        if (dim.height > 0)
            dim.height += getVgap();
        dim.height += rowHeight;
    }
}
