package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A popup menu that shows at most a set number of items and scrolls through the rest with a
 * scroll bar at its side or the mouse wheel. An item reached with the arrow keys is scrolled into
 * view.
 */
public class JScrollPopupMenu extends JPopupMenu {
    private static final int MAXIMUM_VISIBLE_ROWS = 20;
    private final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);

    public JScrollPopupMenu() {
        this(null);
    }

    public JScrollPopupMenu(String label) {
        super(label);
        setLayout(new ScrollLayout());
        scrollBar.setVisible(false);
        scrollBar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                doLayout();
                repaint();
            }
        });
        super.addImpl(scrollBar, null, -1);
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                scrollBar.setValue(scrollBar.getValue() + e.getWheelRotation());
                e.consume();
            }
        });
    }

    /**
     * The number of menu items and separators, not counting the scroll bar.
     */
    public int getMenuComponentCount() {
        return getComponentCount() - 1;
    }

    public Component getMenuComponent(int index) {
        return getComponent(index);
    }

    public Component[] getMenuComponents() {
        Component[] all = new Component[getMenuComponentCount()];
        for (int i = 0; i < all.length; i++) {
            all[i] = getComponent(i);
        }
        return all;
    }

    /**
     * Items are kept ahead of the scroll bar, which stays the last child.
     */
    protected void addImpl(Component comp, Object constraints, int index) {
        if (index < 0 || index > getMenuComponentCount()) {
            index = getMenuComponentCount();
        }
        super.addImpl(comp, constraints, index);
        if (comp instanceof JMenuItem) {
            final JMenuItem item = (JMenuItem) comp;
            item.getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (item.isArmed()) {
                        scrollToShow(item);
                    }
                }
            });
        }
    }

    /**
     * Inserts in place; JPopupMenu's own insert takes off and adds again every child from the
     * index on, the scroll bar with them.
     */
    public void insert(Component component, int index) {
        add(component, index);
    }

    /**
     * Removing everything keeps the scroll bar.
     */
    public void removeAll() {
        for (int i = getMenuComponentCount() - 1; i >= 0; i--) {
            remove(i);
        }
        scrollBar.setValue(0);
    }

    private void scrollToShow(Component item) {
        int index = getComponentIndex(item);
        int first = scrollBar.getValue();
        int visible = scrollBar.getVisibleAmount();
        if (index < first) {
            scrollBar.setValue(index);
        } else if (index >= first + visible) {
            scrollBar.setValue(index - visible + 1);
        }
    }

    /**
     * Lays the items out in a column shifted up by the items scrolled past, and the scroll bar
     * down the right side when there are more items than fit.
     */
    private class ScrollLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            int count = getMenuComponentCount();
            int rows = Math.min(count, MAXIMUM_VISIBLE_ROWS);
            int width = 0;
            int height = 0;
            for (int i = 0; i < count; i++) {
                Dimension d = getComponent(i).getPreferredSize();
                width = Math.max(width, d.width);
                if (i < rows) {
                    height += d.height;
                }
            }
            if (count > MAXIMUM_VISIBLE_ROWS) {
                width += scrollBar.getPreferredSize().width;
            }
            Insets in = parent.getInsets();
            return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            int count = getMenuComponentCount();
            boolean scrolling = count > MAXIMUM_VISIBLE_ROWS;
            int width = parent.getWidth() - in.left - in.right;
            int height = parent.getHeight() - in.top - in.bottom;
            if (scrolling) {
                int barWidth = scrollBar.getPreferredSize().width;
                width -= barWidth;
                scrollBar.setValues(Math.min(scrollBar.getValue(), count - MAXIMUM_VISIBLE_ROWS),
                        MAXIMUM_VISIBLE_ROWS, 0, count);
                scrollBar.setBounds(in.left + width, in.top, barWidth, height);
            }
            scrollBar.setVisible(scrolling);

            // Items scrolled past and those below the last one that fits get no room, so none
            // of them paints over the border.
            int first = scrolling ? scrollBar.getValue() : 0;
            int y = in.top;
            for (int i = 0; i < count; i++) {
                Component c = getComponent(i);
                int h = c.getPreferredSize().height;
                if (i >= first && y + h <= in.top + height) {
                    c.setBounds(in.left, y, width, h);
                    y += h;
                } else {
                    c.setBounds(in.left, in.top, 0, 0);
                }
            }
        }
    }
}
