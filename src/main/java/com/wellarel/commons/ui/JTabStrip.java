package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A strip of tabs, one per item, of which one can be selected. The strip sits along one side of
 * what it controls: BOTTOM tabs hang below it, LEFT tabs run down its left side with their text
 * turned, TOP tabs stand above it. Every change of the selection, by a click or by a call, fires
 * one item event: SELECTED with the new item, or DESELECTED with the old one when the selection
 * collapses to none (clicking the selected tab, if allowed).
 * <p/>
 * Two arrow buttons at the end of the strip, shown unless turned off, step the selection to the
 * previous or next tab.
 */
public class JTabStrip extends JPanel implements ItemSelectable {
    public static final int BOTTOM = 0;
    public static final int LEFT = 1;
    public static final int TOP = 2;

    private static final int GAP = 2;
    private static final int PAD = 8;
    private static final int ARC = 8;
    private static final int BUTTON_SIZE = 14;

    /**
     * Any value other than LEFT lays out in a row like BOTTOM and TOP; in painting, any value but
     * BOTTOM and LEFT is drawn as TOP.
     */
    private final int style;
    private final List<Object> items = new ArrayList<Object>();
    /**
     * One rectangle per item, in the same order; rebuilt by doLayout and used both for painting
     * and for finding the tab under a click.
     */
    private final List<Rectangle> tabs = new ArrayList<Rectangle>();
    /**
     * -1 means no tab is selected.
     */
    private int selectedIndex = -1;
    private boolean allowCollapse = true;
    private boolean buttonsVisible = true;
    private final JButton previous;
    private final JButton next;

    public JTabStrip(int style) {
        // No layout manager; doLayout places the tabs and buttons itself.
        super(null);
        this.style = style;
        setOpaque(false);

        // The tabs of a LEFT strip run top to bottom, so its arrows point up and down.
        previous = new BasicArrowButton(style == LEFT ? SwingConstants.NORTH : SwingConstants.WEST);
        next = new BasicArrowButton(style == LEFT ? SwingConstants.SOUTH : SwingConstants.EAST);
        previous.setFocusable(false);
        next.setFocusable(false);
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no selection, previous does nothing.
                if (isEnabled() && selectedIndex > 0) {
                    setSelectedIndex(selectedIndex - 1);
                }
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no selection (-1), next selects the first tab.
                if (isEnabled() && selectedIndex < items.size() - 1) {
                    setSelectedIndex(selectedIndex + 1);
                }
            }
        });
        super.addImpl(previous, null, -1);
        super.addImpl(next, null, -1);

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!isEnabled()) {
                    return;
                }
                // A press on no tab, such as in a gap, changes nothing.
                for (int i = 0; i < tabs.size(); i++) {
                    if (tabs.get(i).contains(e.getPoint())) {
                        if (i != selectedIndex) {
                            select(i);
                        } else if (allowCollapse) {
                            select(-1);
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * Adds a tab for the item, labelled with its toString; an item that already has a tab keeps
     * its one tab. The first tab of a strip with no selection is selected, with its event, as a
     * tabbed pane selects its first tab, so that the listeners always hear of the tab shown.
     */
    public void add(Object item) {
        // Duplicates are found with equals, so an equal item also counts as present.
        if (items.contains(item)) {
            return;
        }
        items.add(item);
        // Laid out first, so the tab rectangles already match the items when the selection below
        // fires.
        doLayout();
        // Also true after a collapse to none: adding an item then selects tab 0, not the new one.
        if (selectedIndex < 0) {
            setSelectedIndex(0);
        }
        revalidate();
        repaint();
    }

    /**
     * Removes every tab; the selection becomes none without an event.
     */
    public void removeAll() {
        items.clear();
        doLayout();
        // Set directly, bypassing select, so no listener hears of it.
        selectedIndex = -1;
        revalidate();
        repaint();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Object getSelectedItem() {
        return selectedIndex < 0 ? null : items.get(selectedIndex);
    }

    /**
     * Selects the tab at index and fires an item event if that changed it. An index without a tab,
     * such as the -1 that the library keeps for a strip emptied when its project closed, leaves the
     * selection as it is.
     */
    public void setSelectedIndex(int index) {
        // This cannot set the selection to none; only clicking the selected tab does that.
        if (index >= 0 && index < items.size()) {
            select(index);
        }
    }

    /** Selects the tab at index, or none with -1, with an item event if that changed it. */
    private void select(int index) {
        // Re-selecting the selected tab, or none when none is selected, fires nothing.
        if (index == selectedIndex) {
            return;
        }
        // Read before the index changes, because the DESELECTED event needs it.
        Object old = getSelectedItem();
        selectedIndex = index;
        repaint();
        // A switch between tabs fires only SELECTED for the new item, no DESELECTED for the old
        // one.
        ItemEvent event = index < 0
                ? new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED)
                : new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, items.get(index), ItemEvent.SELECTED);
        // getListeners hands back an array, so a listener added or removed during dispatch doesn't
        // disturb this loop.
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(event);
        }
    }

    /**
     * Selects the tab of an equal item; an item without a tab leaves the selection as it is.
     */
    public void setSelectedItem(Object item) {
        setSelectedIndex(items.indexOf(item));
    }

    public void setAllowCollapse(boolean allowCollapse) {
        this.allowCollapse = allowCollapse;
    }

    public void setButtonsVisible(boolean visible) {
        this.buttonsVisible = visible;
        revalidate();
        repaint();
    }

    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    public Object[] getSelectedObjects() {
        // null with no selection, as ItemSelectable allows.
        return selectedIndex < 0 ? null : new Object[] { getSelectedItem() };
    }

    private Dimension tabSize(FontMetrics fm, Object item) {
        // A label 40 px wide gives a tab 56 px long; its depth is the font height plus 8.
        int length = fm.stringWidth(String.valueOf(item)) + 2 * PAD;
        int depth = fm.getHeight() + PAD;
        // LEFT tabs carry turned text, so their length runs down and their depth across.
        return style == LEFT ? new Dimension(depth, length) : new Dimension(length, depth);
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        FontMetrics fm = getFontMetrics(getFont());
        Insets in = getInsets();
        int length = 0;
        int depth = fm.getHeight() + PAD;
        for (Object item : items) {
            Dimension d = tabSize(fm, item);
            // A GAP follows every tab, the last one included.
            length += (style == LEFT ? d.height : d.width) + GAP;
        }
        if (buttonsVisible) {
            // Room for both arrow buttons, 28 px.
            length += 2 * BUTTON_SIZE;
        }
        return style == LEFT
                ? new Dimension(depth + in.left + in.right, length + in.top + in.bottom)
                : new Dimension(length + in.left + in.right, depth + in.top + in.bottom);
    }

    /**
     * Places the tabs one after another from the start of the strip, and the arrow buttons at its
     * end. Adding and removing tabs lays them out at once, so there is a tab for each item.
     */
    public void doLayout() {
        FontMetrics fm = getFontMetrics(getFont());
        Insets in = getInsets();
        tabs.clear();
        int pos = style == LEFT ? in.top : in.left;
        for (Object item : items) {
            Dimension d = tabSize(fm, item);
            if (style == LEFT) {
                // Tabs fill the strip's depth between its insets.
                tabs.add(new Rectangle(in.left, pos, getWidth() - in.left - in.right, d.height));
                pos += d.height + GAP;
            } else {
                tabs.add(new Rectangle(pos, in.top, d.width, getHeight() - in.top - in.bottom));
                pos += d.width + GAP;
            }
        }
        previous.setVisible(buttonsVisible);
        next.setVisible(buttonsVisible);
        if (buttonsVisible) {
            if (style == LEFT) {
                previous.setBounds(in.left, getHeight() - in.bottom - 2 * BUTTON_SIZE, getWidth() - in.left - in.right, BUTTON_SIZE);
                next.setBounds(in.left, getHeight() - in.bottom - BUTTON_SIZE, getWidth() - in.left - in.right, BUTTON_SIZE);
            } else {
                previous.setBounds(getWidth() - in.right - 2 * BUTTON_SIZE, in.top, BUTTON_SIZE, getHeight() - in.top - in.bottom);
                next.setBounds(getWidth() - in.right - BUTTON_SIZE, in.top, BUTTON_SIZE, getHeight() - in.top - in.bottom);
            }
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A copy, so the hints and font stay off the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = g2.getFontMetrics(getFont());
        g2.setFont(getFont());
        for (int i = 0; i < tabs.size(); i++) {
            paintTab(g2, fm, tabs.get(i), String.valueOf(items.get(i)), i == selectedIndex);
        }
        g2.dispose();
    }

    /**
     * A tab is a rounded rectangle whose rounding on the strip's inner edge is cut off, so it
     * seems to grow out of what the strip is attached to.
     */
    private void paintTab(Graphics2D g2, FontMetrics fm, Rectangle r, String text, boolean selected) {
        Rectangle shape = new Rectangle(r);
        // Stretched by ARC past the edge joined to the strip and then clipped to r, so the corners
        // there fall outside the clip and come out square.
        switch (style) {
        case BOTTOM:
            shape.y -= ARC;
            shape.height += ARC;
            break;
        case LEFT:
            shape.width += ARC;
            break;
        default:
            shape.height += ARC;
        }
        Graphics2D tg = (Graphics2D) g2.create();
        tg.clip(r);
        // Width and height less 1, so the outline's right and bottom lines fall inside r and the
        // clip.
        RoundRectangle2D.Float face = new RoundRectangle2D.Float(shape.x, shape.y, shape.width - 1, shape.height - 1, ARC, ARC);
        Color light = selected ? Color.white : Colors.light;
        Color dark = selected ? Colors.light : Colors.medium;
        // For BOTTOM and TOP tabs the darker end sits at the strip side; LEFT tabs shade from top
        // to bottom.
        tg.setPaint(new GradientPaint(r.x, r.y, style == BOTTOM ? dark : light, r.x, r.y + r.height, style == BOTTOM ? light : dark));
        tg.fill(face);
        tg.setColor(isEnabled() ? Colors.dark : Color.gray);
        tg.draw(face);
        tg.dispose();

        g2.setColor(isEnabled() ? (selected ? Color.black : Color.darkGray) : Color.gray);
        int textWidth = fm.stringWidth(text);
        if (style == LEFT) {
            Graphics2D rg = (Graphics2D) g2.create();
            // The origin goes to the bottom of the centred text, and the turn by -90° makes the
            // text read upwards: a 40 px label in an 80 px tab runs from r.y + 60 up to r.y + 20.
            rg.translate(r.x + (r.width + fm.getAscent() - fm.getDescent()) / 2, r.y + (r.height + textWidth) / 2);
            rg.rotate(-Math.PI / 2);
            rg.drawString(text, 0, 0);
            rg.dispose();
        } else {
            // A baseline at (height + ascent - descent) / 2 centres the glyphs between ascent and
            // descent.
            g2.drawString(text, r.x + (r.width - textWidth) / 2, r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
        }
    }
}
