package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * A JPanel with settable insets, kept apart from its border, and which takes mixed items: a
 * Component is added as it is, a String becomes a label, an Integer becomes a gap of that many
 * pixels, a nested array is added item by item and null is skipped.
 */
public class JInsetPanel extends JPanel
{
    /** Space kept inside the border. */
    private Insets insets = new Insets(0, 0, 0, 0);


    public JInsetPanel(LayoutManager layout)
    {
        super(layout);
    }


    public JInsetPanel(LayoutManager layout, Object... items)
    {
        super(layout);
        add(items);
    }


    /** Set the same inset on all four sides. */
    public JInsetPanel setInsets(int inset)
    {
        return setInsets(inset, inset, inset, inset);
    }


    public JInsetPanel setInsets(int top, int left, int bottom, int right)
    {
        insets = new Insets(top, left, bottom, right);
        // The insets change the layout size, so the panel is laid out again.
        revalidate();
        repaint();

        return this;
    }


    /** Put a border around the panel, outside any border it already has. */
    public JInsetPanel addBorder(Border border)
    {
        // CompoundBorder takes the outside border first, so the new border wraps the old one.
        setBorder((getBorder() == null) ? border : new CompoundBorder(border, getBorder()));

        return this;
    }


    /** The insets of the border plus the panel's own insets. */
    public Insets getInsets()
    {
        Insets border = super.getInsets();

        // Layouts read these insets, so contents move in by the panel's own insets without
        // anything being painted there.
        return new Insets(border.top + insets.top, border.left + insets.left,
            border.bottom + insets.bottom, border.right + insets.right);
    }


    /**
     * Overridden too, so both forms of getInsets return the same sum.
     */
    public Insets getInsets(Insets result)
    {
        Insets all = getInsets();

        result.set(all.top, all.left, all.bottom, all.right);

        return result;
    }


    /** Add mixed items in order: components, labels (String) and gaps (Integer). */
    public void add(Object... items)
    {
        for (Object item : items) {
            if (item == null) {
                continue;
            }

            // Nested arrays are added in place, recursively, keeping their order.
            if (item instanceof Object[]) {
                add((Object[]) item);
            } else if (item instanceof Component) {
                add((Component) item);
            } else if (item instanceof Integer) {
                // Subclasses shape the gap through createGap; this may run while a subclass is
                // still being constructed.
                add(createGap(((Integer) item).intValue()));
            } else {
                // Any other object shows as a label of its toString, not only a String.
                add(new JLabel(item.toString()));
            }
        }
    }


    /** The component that stands for a gap of the given size. */
    protected Component createGap(int size)
    {
        return new JSpacer(size, size);
    }
}
