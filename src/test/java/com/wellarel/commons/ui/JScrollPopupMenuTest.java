package com.wellarel.commons.ui;

import static org.testng.Assert.assertEquals;

import javax.swing.JMenuItem;

import org.testng.annotations.Test;

/** The scrolling popup of the library's and the editor's long menus. */
public class JScrollPopupMenuTest {

    /** An item inserted at an index lands there, and the rest keep their order. */
    @Test
    public void insertedItemLandsAtItsIndex() {
        JScrollMenu menu = new JScrollMenu("Change Team To");
        menu.add(new JMenuItem("Varsity"));
        menu.add(new JMenuItem("JV"));
        menu.insert(new JMenuItem("Freshmen"), 1);
        menu.insertSeparator(3);

        JScrollPopupMenu popup = (JScrollPopupMenu) menu.getPopupMenu();
        assertEquals(popup.getMenuComponentCount(), 4);
        assertEquals(((JMenuItem) popup.getMenuComponent(0)).getText(), "Varsity");
        assertEquals(((JMenuItem) popup.getMenuComponent(1)).getText(), "Freshmen");
        assertEquals(((JMenuItem) popup.getMenuComponent(2)).getText(), "JV");
        assertEquals(popup.getMenuComponent(3).getClass(), JScrollPopupMenu.Separator.class);
    }
}
