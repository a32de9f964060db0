/*
 * Checks JCheckList, whose checked items are its selection. Mouse presses toggle the checks, and
 * select, selectAll and clearSelection change them in code. Item events report each toggle, and
 * getSelection returns the checked items in list order.
 */
package com.wellarel.commons.ui;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.testng.annotations.Test;

/**
 * The checked items are the list's selection: clicks toggle them, and the new-playbook wizard's
 * Select All / Select None and its item listeners see every change.
 */
public class JCheckListTest {

    /**
     * Presses 5 pixels in from the cell's left edge at its vertical middle. Only a press is sent,
     * which the test shows is enough to toggle.
     */
    private static void click(JCheckList<?> list, int index) {
        Rectangle r = list.getCellBounds(index, index);
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void clickTogglesCheckAndSelectionKeepsListOrder() {
        JCheckList<String> list = new JCheckList<String>(new String[] { "a", "b", "c" });
        // The list is sized to its preferred size so getCellBounds gives real cell bounds for the
        // clicks.
        list.setSize(list.getPreferredSize());
        final List<String> events = new ArrayList<String>();
        list.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                events.add((e.getStateChange() == ItemEvent.SELECTED ? "+" : "-") + e.getItem());
            }
        });
        assertFalse(list.hasSelection());

        click(list, 2);
        click(list, 0);
        // Clicked as c then a, but the selection comes back in list order.
        assertEquals(list.getSelection(), Arrays.asList("a", "c"));

        click(list, 2);
        assertEquals(list.getSelection(), Arrays.asList("a"));
        // Events come in click order, one per toggle, with + for checked and - for unchecked.
        assertEquals(events, Arrays.asList("+c", "+a", "-c"));
    }

    @Test
    public void selectAllAndClearSelectionChangeEveryCheck() {
        JCheckList<String> list = new JCheckList<String>(new String[] { "Plays", "Building Blocks" });
        // Checks the item at index 1 only.
        list.select(1);
        assertEquals(list.getSelection(), Arrays.asList("Building Blocks"));

        list.selectAll();
        assertEquals(list.getSelection(), Arrays.asList("Plays", "Building Blocks"));

        list.clearSelection();
        assertFalse(list.hasSelection());
        assertTrue(list.getSelection().isEmpty());
    }
}
