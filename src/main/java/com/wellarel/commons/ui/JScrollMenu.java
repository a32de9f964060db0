/*
 * Makes a JMenu keep its items in a JScrollPopupMenu that is created on first use, instead of in
 * the popup JMenu builds for itself. Every add, insert, remove and query of menu items goes
 * through popup() to that scrolling popup. Showing and hiding the menu's popup also goes through
 * getPopupMenu. updateUI passes look-and-feel changes on only once the popup exists.
 */
package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * A menu whose items are shown in a JScrollPopupMenu, so a long list (all the teams of a project,
 * say) scrolls instead of running off the screen.
 * <p/>
 * JMenu keeps its own popup in a private field; every method that reaches that popup is
 * overridden here to use the scrolling one.
 */
public class JScrollMenu extends JMenu {
    private JScrollPopupMenu popupMenu;

    public JScrollMenu() {
        this("");
    }

    public JScrollMenu(String text) {
        super(text);
    }

    /**
     * The popup is made lazily with this menu as its invoker, so isPopupMenuVisible and updateUI
     * read the field and check it for null; calling this method there would create the popup just
     * to ask about it.
     */
    public JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JScrollPopupMenu();
            popupMenu.setInvoker(this);
        }
        return popupMenu;
    }

    public void updateUI() {
        super.updateUI();
        if (popupMenu != null) {
            popupMenu.updateUI();
        }
    }

    /**
     * The cast holds because getPopupMenu only ever stores a JScrollPopupMenu in the field.
     */
    private JScrollPopupMenu popup() {
        return (JScrollPopupMenu) getPopupMenu();
    }

    public boolean isPopupMenuVisible() {
        return popupMenu != null && popupMenu.isVisible();
    }

    public void setPopupMenuVisible(boolean b) {
        // Nothing happens when the popup is already in the requested state, and a disabled menu
        // never opens.
        if (b == isPopupMenuVisible() || (b && !isEnabled())) {
            return;
        }
        // show places the popup relative to this menu, so the menu has to be on screen first; a
        // request to open a menu that is not showing hides the popup instead.
        if (b && isShowing()) {
            Point p = getPopupMenuOrigin();
            getPopupMenu().show(this, p.x, p.y);
        } else {
            getPopupMenu().setVisible(false);
        }
    }

    /**
     * The scrolling popup is the only sub-element, so menu selection paths step from this menu
     * straight into it.
     */
    public MenuElement[] getSubElements() {
        return new MenuElement[] { getPopupMenu() };
    }

    public JMenuItem add(JMenuItem item) {
        return popup().add(item);
    }

    public Component add(Component c) {
        popup().add(c);
        return c;
    }

    public Component add(Component c, int index) {
        popup().add(c, index);
        return c;
    }

    public void addSeparator() {
        popup().addSeparator();
    }

    public void insertSeparator(int index) {
        popup().insert(new JPopupMenu.Separator(), index);
    }

    public JMenuItem insert(JMenuItem item, int index) {
        popup().insert(item, index);
        return item;
    }

    public void remove(JMenuItem item) {
        popup().remove(item);
    }

    public void remove(int index) {
        popup().remove(index);
    }

    public void remove(Component c) {
        popup().remove(c);
    }

    public void removeAll() {
        popup().removeAll();
    }

    public int getMenuComponentCount() {
        return popup().getMenuComponentCount();
    }

    public Component getMenuComponent(int index) {
        return popup().getMenuComponent(index);
    }

    public Component[] getMenuComponents() {
        return popup().getMenuComponents();
    }

    /**
     * The check is true for the menu itself, for a direct child, and for anything inside a nested
     * JMenu child, which is searched recursively.
     */
    public boolean isMenuComponent(Component c) {
        if (c == this) {
            return true;
        }
        for (Component item : getMenuComponents()) {
            if (item == c || (item instanceof JMenu && ((JMenu) item).isMenuComponent(c))) {
                return true;
            }
        }
        return false;
    }
}
