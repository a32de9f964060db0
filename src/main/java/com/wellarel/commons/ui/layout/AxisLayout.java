package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * Lays the visible components out one after another in a column or a row, each at its preferred
 * length, with a fixed gap between them. Along the line the group sits at the start (0), the
 * centre (1) or the end (2) of the free space. Across the line a component either fills the
 * container or keeps its preferred size against one side. In a column, a label of HTML text wraps:
 * it widens the column to at most its widest other component or TEXT_WIDTH, whichever is more, and
 * is as tall as its text at the width it is given.
 */
abstract class AxisLayout implements LayoutManager
{
    /** HTML text up to this wide keeps its lines; texts that the dialogs break by hand are narrower. */
    private static final int TEXT_WIDTH = 700;

    /** True for a column, false for a row. */
    private final boolean vertical;
    /** True when components keep to the far side across the line (right or bottom). */
    private final boolean farSide;

    /**
     * These settings can be changed after construction and take effect at the next layout.
     * Alignment values other than 1 and 2 act as the start.
     */
    int alignment;
    int gap;
    boolean fill;


    AxisLayout(boolean vertical, boolean farSide, int alignment, int gap, boolean fill)
    {
        this.vertical = vertical;
        this.farSide = farSide;
        this.alignment = alignment;
        this.gap = gap;
        this.fill = fill;
    }


    boolean isVertical()
    {
        return vertical;
    }


    public void addLayoutComponent(String name, Component comp)
    {
    }


    public void removeLayoutComponent(Component comp)
    {
    }


    public Dimension preferredLayoutSize(Container parent)
    {
        return layoutSize(parent, true);
    }


    public Dimension minimumLayoutSize(Container parent)
    {
        return layoutSize(parent, false);
    }


    private Dimension layoutSize(Container parent, boolean preferred)
    {
        int along = 0;
        int across = 0;
        int text = 0;
        int count = 0;

        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();

                // Only the preferred size sets HTML labels aside. For the minimum size they count
                // like any other component.
                if (preferred && (html(c) != null)) {
                    text = Math.max(text, d.width);
                } else {
                    along += length(d);
                    across = Math.max(across, breadth(d));
                }
                count++;
            }
        }

        // For example, with the other components at most 300 wide, a label 900 wide sets the width
        // to 700 and one 500 wide sets it to 500. With the others 800 wide, a label 1000 wide
        // leaves it at 800.
        across = Math.max(across, Math.min(text, Math.max(across, TEXT_WIDTH)));

        // the labels of HTML text are as tall as their text wrapped at the column's width
        for (Component c : parent.getComponents()) {
            if (preferred && c.isVisible() && (html(c) != null)) {
                // The label heights depend on the width settled above, so they are added in a
                // second pass.
                along += height(c, across);
            }
        }

        if (count > 1) {
            // Gaps fall only between visible components, never before the first or after the last.
            along += gap * (count - 1);
        }

        Insets insets = parent.getInsets();

        if (vertical) {
            return new Dimension(across + insets.left + insets.right, along + insets.top + insets.bottom);
        } else {
            return new Dimension(along + insets.left + insets.right, across + insets.top + insets.bottom);
        }
    }


    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        int space = vertical ? height : width;
        int room = vertical ? width : height;

        // total excludes the insets, so pos is measured from the inner edge.
        int total = length(preferredLayoutSize(parent)) - (vertical ? insets.top + insets.bottom : insets.left + insets.right);
        int pos = 0;

        if (alignment == 1) {
            // When the content is longer than the space, it starts at the beginning and runs past
            // the end rather than starting before it.
            pos = Math.max(0, (space - total) / 2);
        } else if (alignment == 2) {
            pos = Math.max(0, space - total);
        }

        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }

            Dimension d = c.getPreferredSize();
            // Without fill, a component keeps its preferred breadth but never exceeds the room
            // available.
            int size = fill ? room : Math.min(breadth(d), room);
            // HTML labels are measured at the width they actually get here, which can differ from
            // the width used for the preferred size.
            int len = (html(c) != null) ? height(c, size) : length(d);
            int offset = farSide ? room - size : 0;

            if (vertical) {
                c.setBounds(insets.left + offset, insets.top + pos, size, len);
            } else {
                c.setBounds(insets.left + pos, insets.top + offset, len, size);
            }

            pos += len + gap;
        }
    }


    /** The view of a column's label of HTML text without an icon, else null. */
    private View html(Component c)
    {
        // Swing keeps a label's HTML view under BasicHTML.propertyKey; it is null when the text is
        // not HTML.
        return (vertical && (c instanceof JLabel) && (((JLabel) c).getIcon() == null))
            ? (View) ((JLabel) c).getClientProperty(BasicHTML.propertyKey) : null;
    }


    /** Height of a label of HTML text wrapped at the given width. */
    private int height(Component c, int width)
    {
        View view = html(c);
        Insets insets = ((JLabel) c).getInsets();

        // Setting the width fixes where the text wraps, so the preferred vertical span is the
        // wrapped height. The width is kept non-negative when the label is narrower than its
        // insets.
        view.setSize(Math.max(0, width - insets.left - insets.right), 0);

        return (int) view.getPreferredSpan(View.Y_AXIS) + insets.top + insets.bottom;
    }


    /** Size along the line. */
    private int length(Dimension d)
    {
        return vertical ? d.height : d.width;
    }


    /** Size across the line. */
    private int breadth(Dimension d)
    {
        return vertical ? d.width : d.height;
    }
}
