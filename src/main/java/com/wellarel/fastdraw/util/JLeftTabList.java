/*
 * Vertical strip of image tabs, each labelled with its object's toString, with one selected index
 * and ItemListeners that hear about clicks. Tabs are stacked at a fixed pitch equal to the tab
 * image's height, below a 3-pixel top margin. Mouse presses, painting, scrolling and preferred
 * size all use that same arithmetic to map between y coordinates and indexes. Inside a JViewport,
 * dragging scrolls the viewport. Selection changes made through add, setSelectedIndex or
 * setSelectedItem repaint the strip but notify no listeners; only a mouse click fires an item
 * event.
 */
package com.wellarel.fastdraw.util;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputAdapter;

public class JLeftTabList extends JComponent implements ItemSelectable
{
    /**
     * This image's height sets the pitch of every tab. It is loaded as a resource relative to this
     * class's package.
     */
    Image imageTab = new ImageIcon(getClass().getResource("JLeftTab.png"), null).getImage();

    /**
     * Drawn at the same position as imageTab, but only for the selected index.
     */
    Image imageSelected = new ImageIcon(getClass().getResource("JLeftTabSelected.png"), null).getImage();

    /**
     * The top offset in pixels. The preferred height counts it twice, once for the top and once
     * for the bottom.
     */
    static final int margin = 3;

    private class Tab
    {
        Object object;

        public String toString()
        {
            return object.toString();
        }
    }

    private ArrayList<Tab> tabs = new ArrayList<Tab>();

    /**
     * remove and removeAll leave this unchanged, so it can point past the last tab.
     * getSelectedItem then returns null.
     */
    private int selectedIndex = 0;

    public JLeftTabList()
    {
        this.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    requestFocus();
                    // The y position relative to the first tab. With 24-pixel tabs, y = 54 gives
                    // 51 / 24 = index 2. A click in the top margin, such as y = 1, gives -2 / 24 =
                    // 0 by truncation and so selects the first tab.
                    int index = e.getY() - margin;
                    try
                    {
                        // The get call throws for a click below the last tab. That skips both the
                        // selection change and the event, but the repaint still runs.
                        tabs.get(index / imageTab.getHeight(null));
                        selectedIndex = index / imageTab.getHeight(null);
                        fireItemChanged();
                    }
                    catch (IndexOutOfBoundsException ex)
                    {
                        // don't do anything - just be robust to index problems
                    }
                    repaint();
                }
            });

        // This handler is also registered as a mouse listener, so every press reaches it as well.
        // It records the grab point and shows a move cursor until release.
        MouseInputAdapter dragHandler = new MouseInputAdapter()
            {
                int dx, dy;

                Container container;
                
                public void mouseDragged(MouseEvent e)
                {
                    container = JLeftTabList.this.getParent();
                    if (container instanceof JViewport)
                    {
                        JViewport viewport = (JViewport) container;
                        Point viewPosition = viewport.getViewPosition();
                        // Moving the view by the gap between the pointer and the grab point keeps
                        // the grabbed spot under the pointer. For example, grabbing at y 40,
                        // moving to y 30, with the view at y 100, gives a new view y of 110.
                        int newX = viewPosition.x - (e.getX() - dx);
                        int newY = viewPosition.y - (e.getY() - dy);

                        // don't let the viewport move off the edge of JLeftTabList
                        int XmaxToScroll = getWidth() - viewport.getWidth();
                        // The clamps below keep each view coordinate between 0 and the list's size
                        // minus the viewport's size.
                        int YmaxToScroll = getHeight() - viewport.getHeight();
                        if (newX < 0)
                            newX = 0;
                        if (newX > XmaxToScroll)
                            newX = XmaxToScroll;
                        if (newY < 0)
                            newY = 0;
                        if (newY > YmaxToScroll)
                            newY = YmaxToScroll;
                        
                        viewport.setViewPosition(new Point(newX, newY));
                    }
                }

                public void mousePressed(MouseEvent e)
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    dx = e.getX();
                    dy = e.getY();
                }

                public void mouseReleased(MouseEvent e)
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            };
        addMouseMotionListener(dragHandler);
        addMouseListener(dragHandler);
        // Registering turns tooltips on even though no tooltip text is ever set, because
        // getToolTipText(MouseEvent) supplies the text.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * The drag hint appears only when the list is taller than its parent, which is the case where
     * there is more to scroll to.
     */
    public String getToolTipText(MouseEvent event)
    {
        if  (getHeight() > getParent().getHeight())
            return "<html><b>Drag up or down to see all Teams";
        else
            return null;
    }

    /**
     * Unlike getSelectedItem, this throws if the selected index is out of range.
     */
    public Object[] getSelectedObjects()
    {
        return new Object[] { tabs.get(selectedIndex).object };
    }

    public Object getItem(int i)
    {
        return tabs.get(i).object;
    }

    public Object getSelectedItem()
    {
        try
        {
            return tabs.get(selectedIndex).object;
        }
        catch (IndexOutOfBoundsException e)
        {
            return null;
        }
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * The index is neither range-checked nor reported to listeners. It scrolls the tab's row into
     * view: i = 2 with 24-pixel tabs asks for y 48 to 72, which leaves out the margin.
     */
    public void setSelectedIndex(int i)
    {
        selectedIndex = i;
        int height = imageTab.getHeight(null);
        scrollRectToVisible(new Rectangle(0, i * height, 1, height));
        repaint();
    }

    /**
     * An unknown object gives index -1, and getSelectedItem then reports null.
     */
    public void setSelectedItem(Object anObject)
    {
        setSelectedIndex(indexOf(anObject));
    }

    public void add(Object anObject)
    {
        // The duplicate check uses identity (==), while contains and indexOf use equals. An equal
        // but distinct object is therefore added as a second tab.
        for (int i = 0; i < tabs.size(); i++) // don't add the same thing twice - just select that thing
            if (tabs.get(i).object == anObject)
            {
                setSelectedIndex(i);
                return;
            }

        Tab tab = new Tab();
        tab.object = anObject;
        tabs.add(tab);
        // The new tab becomes the selection without firing an item event.
        selectedIndex = tabs.size() - 1;
        repaint();
    }

    public void remove(Object anObject)
    {
        int index = indexOf(anObject);
        // Removing an unknown object does nothing. Removing a tab at or before the selected index
        // leaves selectedIndex on a different tab, or past the end.
        if (index >= 0)
            tabs.remove(index);
        repaint();
    }

    public void removeAll()
    {
        tabs.clear();
        repaint();
    }

    public int getTabCount()
    {
        return tabs.size();
    }

    public boolean contains(Object anObject)
    {
        for (Tab tab: tabs)
            if (tab.object.equals(anObject))
                return true;
        return false;
    }

    public int indexOf(Object anObject)
    {
        for (int i = 0; i < tabs.size(); i++)
            if (tabs.get(i).object.equals(anObject))
                return i;
        return -1;
    }

    public Dimension getPreferredSize()
    {
        // A hidden list reports zero size, so layouts reserve no room for it.
        if (!isVisible())
            return new Dimension(0, 0);

        // The height is the margin at the top and bottom plus one image height per tab. Four
        // 24-pixel tabs give 3 * 2 + 96 = 102.
        return new Dimension(imageTab.getWidth(null), margin * 2 + imageTab.getHeight(null) * tabs.size() );
    }

    private EventListenerList listenerList = new EventListenerList();

    public void addItemListener(ItemListener l)
    {
        listenerList.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l)
    {
        listenerList.remove(ItemListener.class, l);
    }

    /**
     * The only caller is the mouse handler, and it calls this after a successful get, so the
     * selected index is valid here.
     */
    private void fireItemChanged()
    {
        if (tabs.size() == 0) // nothing to report without tabs
            return;
        
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds alternating type and listener entries. Walking it from the end,
        // two at a time, means the most recently added listener is called first, and each gets its
        // own ItemEvent.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == ItemListener.class)
                ((ItemListener)listeners[i + 1]).itemStateChanged(new ItemEvent(this,
                    0, tabs.get(selectedIndex).object, ItemEvent.SELECTED));
    }

    protected void paintComponent(Graphics g)
    {
        g.setFont(g.getFont().deriveFont(Font.BOLD));
        int height = imageTab.getHeight(null);
        for (int i = 0; i < tabs.size(); i++)
        {
            g.drawImage(i == selectedIndex ? imageSelected : imageTab, 0, (height* i) + margin, null);
            // Text starts 10 pixels in. The baseline is the tab's bottom edge, minus half the
            // height left over beyond the maximum ascent, minus 1. With height 24, maximum ascent
            // 14 and i = 0, that gives 24 + 3 - 5 - 1 = 21.
            g.drawString(tabs.get(i).toString(), 0+ 8 + 2, (height* (i + 1)) + margin -
                ((height - g.getFontMetrics().getMaxAscent()) / 2) - 1);
        }
    }
}
