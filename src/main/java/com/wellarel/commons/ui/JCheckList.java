package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * A list with a check box in front of each item. The checked items are the list's selection: a
 * click on an item or the space bar on the focused item toggles it, and every change of a check is
 * reported to the item listeners. The ordinary list highlight only marks the focused row.
 */
public class JCheckList<T> extends JList<T> implements ItemSelectable {
    /**
     * Bit i is the check of row i. Checks are kept by index, apart from the list selection, and do
     * not move when the model inserts or removes items.
     */
    private final BitSet checked = new BitSet();

    public JCheckList(T[] items) {
        super(items);
        init();
    }

    public JCheckList(Vector<T> items) {
        super(items);
        init();
    }

    private void init() {
        setCellRenderer(new CheckRenderer());
        // Replaces the list's own space binding in the focused input map.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleCheck");
        getActionMap().put("toggleCheck", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                int index = getLeadSelectionIndex();
                // The lead index can be -1 with no lead row, or past the end after the model
                // shrank.
                if (index >= 0 && index < getModel().getSize()) {
                    setChecked(index, !checked.get(index));
                }
            }
        });
    }

    /**
     * The checked items in list order.
     */
    public ArrayList<T> getSelection() {
        ArrayList<T> result = new ArrayList<T>();
        // Bits at or past the model size are skipped, so a shrunk model yields only rows that
        // exist.
        for (int i = checked.nextSetBit(0); i >= 0 && i < getModel().getSize(); i = checked.nextSetBit(i + 1)) {
            result.add(getModel().getElementAt(i));
        }
        return result;
    }

    public boolean hasSelection() {
        return !getSelection().isEmpty();
    }

    /**
     * Checks the item at index.
     */
    public void select(int index) {
        setChecked(index, true);
    }

    public void selectAll() {
        for (int i = 0; i < getModel().getSize(); i++) {
            setChecked(i, true);
        }
    }

    /**
     * Unchecks every item, as well as clearing the list highlight.
     */
    public void clearSelection() {
        super.clearSelection();
        // JList's constructor calls this before the check set exists.
        if (checked == null) {
            return;
        }
        // One DESELECTED event per checked item. Clearing bit i is safe here because the next
        // search starts after it.
        for (int i = checked.nextSetBit(0); i >= 0; i = checked.nextSetBit(i + 1)) {
            setChecked(i, false);
        }
    }

    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    public Object[] getSelectedObjects() {
        return getSelection().toArray();
    }

    private void setChecked(int index, boolean check) {
        // Unchanged checks fire nothing, so checking an already checked item is silent.
        if (checked.get(index) == check) {
            return;
        }
        checked.set(index, check);
        Rectangle r = getCellBounds(index, index);
        if (r != null) {
            repaint(r);
        }
        ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getModel().getElementAt(index),
                check ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        // The listener array is a copy, so a listener may remove itself while the event is being
        // delivered.
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(event);
        }
    }

    /**
     * A left press on an item toggles its check and focuses it. The press and the drag after it
     * are kept from the list's own handling, which would otherwise select a range.
     */
    protected void processMouseEvent(MouseEvent e) {
        // The press never reaches the list's own handling; the only list selection change is the
        // setSelectedIndex below.
        if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
            int index = locationToIndex(e.getPoint());
            // locationToIndex gives the nearest row even for a point below the last one; the
            // bounds check makes a click in empty space toggle nothing.
            Rectangle r = index >= 0 ? getCellBounds(index, index) : null;
            if (r != null && r.contains(e.getPoint())) {
                setSelectedIndex(index);
                setChecked(index, !checked.get(index));
            }
            // Focus is taken even when the press hit no row.
            requestFocusInWindow();
            return;
        }
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        // Every drag is dropped, whatever the button, so no range can be dragged out.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            return;
        }
        super.processMouseMotionEvent(e);
    }

    private class CheckRenderer extends JCheckBox implements ListCellRenderer<T> {
        public Component getListCellRendererComponent(JList<? extends T> list, T value, int index,
                boolean isSelected, boolean cellHasFocus) {
            setText(String.valueOf(value));
            // An index of -1, as for a prototype cell, is drawn unchecked.
            setSelected(index >= 0 && checked.get(index));
            setFont(list.getFont());
            setEnabled(list.isEnabled());
            setOpaque(true);
            // The row highlight shows only while the list has the focus, so it marks the focused
            // row and never stands for a check.
            setBackground(isSelected && list.hasFocus() ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected && list.hasFocus() ? list.getSelectionForeground() : list.getForeground());
            return this;
        }
    }
}
