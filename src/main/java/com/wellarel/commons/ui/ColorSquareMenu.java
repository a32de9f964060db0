/*
 * Shows a small colour square that opens a popup of colour choices when pressed. showMenu builds a
 * fresh popup each time, with a grid of the preset colours and a "More Colors..." item that opens
 * RecentColorChooser. Both paths go through pick, which stores the colour, repaints and fires an
 * ItemEvent to the listeners held in JComponent's listenerList. setColor changes the colour
 * without telling anyone, and paintComponent draws whatever the color field holds.
 */
package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A small square showing a colour; pressing it opens a menu of colour squares (and a full chooser)
 * to pick another. Picking a colour fires an item event with that colour.
 */
public class ColorSquareMenu extends JComponent implements ItemSelectable {
    /** The colours offered as squares, in rows of six. */
    private static final Color[] SQUARES = {
        Color.white, new Color(0xff, 0xcc, 0xcc), new Color(0xff, 0xe0, 0xb3), new Color(0xff, 0xff, 0xb3),
        new Color(0xcc, 0xff, 0xcc), new Color(0xcc, 0xe5, 0xff),
        new Color(0xe0, 0xcc, 0xff), new Color(0xff, 0x66, 0x66), new Color(0xff, 0xa5, 0x33),
        new Color(0xff, 0xee, 0x33), new Color(0x66, 0xcc, 0x66), new Color(0x66, 0x99, 0xff),
        new Color(0xa0, 0x66, 0xe0), new Color(0xcc, 0x00, 0x00), new Color(0x99, 0x66, 0x33),
        new Color(0x00, 0x80, 0x00), new Color(0x00, 0x33, 0x99), Color.lightGray,
    };

    private Color color = Color.white;

    public ColorSquareMenu() {
        // The menu opens on the press, not on a full click.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showMenu();
            }
        });
    }

    public Color getColor() {
        return color;
    }

    /**
     * Sets the colour shown without firing an event.
     */
    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    public Object[] getSelectedObjects() {
        return new Object[] { color };
    }

    public Dimension getPreferredSize() {
        return new Dimension(20, 16);
    }

    /**
     * Opens the menu of colour squares below this component.
     */
    public void showMenu() {
        final JPopupMenu menu = new JPopupMenu();
        // Zero rows lets the grid add rows as needed, so the 18 preset colours fill three rows of
        // six.
        JPanel grid = new JPanel(new GridLayout(0, 6, 2, 2));
        grid.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        grid.setOpaque(false);
        for (final Color c : SQUARES) {
            JButton square = new JButton();
            square.setBackground(c);
            // With the content area unfilled but the button opaque, the background colour itself
            // fills the square instead of the look and feel's button face.
            square.setContentAreaFilled(false);
            square.setOpaque(true);
            square.setFocusable(false);
            // The square equal to the current colour gets a 2-pixel black border, every other one
            // a 1-pixel gray border.
            square.setBorder(BorderFactory.createLineBorder(c.equals(color) ? Color.black : Color.gray,
                    c.equals(color) ? 2 : 1));
            square.setPreferredSize(new Dimension(16, 16));
            square.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The popup is hidden before the listeners run, so any dialog they open is not
                    // left under it.
                    menu.setVisible(false);
                    pick(c);
                }
            });
            grid.add(square);
        }
        menu.add(grid);
        menu.addSeparator();
        JMenuItem more = new JMenuItem("More Colors...");
        more.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = RecentColorChooser.showDialog("Color", color);
                // A null result from the chooser leaves the colour unchanged and fires no event.
                if (c != null) {
                    pick(c);
                }
            }
        });
        menu.add(more);
        // Shows the popup at the component's bottom-left corner, so it opens just below the
        // square.
        menu.show(this, 0, getHeight());
    }

    private void pick(Color c) {
        setColor(c);
        // The event's item is the new colour with state SELECTED, and it fires even when the
        // colour picked equals the old one.
        ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED);
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(event);
        }
    }

    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // Leaves a 2-pixel margin on each side. At the preferred 20×16, size = 16 − 4 = 12, x = 4
        // and y = 2; Math.max keeps size at zero for components under 4 pixels.
        int size = Math.max(0, Math.min(getWidth(), getHeight()) - 4);
        int x = (getWidth() - size) / 2;
        int y = (getHeight() - size) / 2;
        GraphicsUtil.paintColorSquare(g, color, x, y, size, size);
    }
}
