package com.wellarel.commons.ui.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * A bulleted list of rich-text items, one editor per item, one under the other. Items are added
 * and deleted from an item's popup menu; a list pasted into an item adds its items after that one.
 * The list always keeps at least one item.
 */
public class RichTextList extends JPanel {

    private final ArrayList<HtmlEditor> items = new ArrayList<HtmlEditor>();

    /** The item that last had the focus, after which pasted items go. */
    private HtmlEditor current;

    public RichTextList() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setTransferHandler(new ListTransferHandler());
        // Starts with one empty item, so the list is never empty.
        insertItemAt(0, "");
    }

    /**
     * @return int index of the item edited in the component, or -1 if it is not an item
     */
    public int getIndexOf(JTextComponent component) {
        return items.indexOf(component);
    }

    /**
     * Inserts an item before the one at the index; an index equal to the item count appends.
     */
    public void insertItemAt(int index, String text) {
        // The item's list context makes a paste into it take lists as items.
        final HtmlEditor item = new RichTextEditor.Pane(HtmlCleaner.CONTEXT_LIST) {
            public void buildPopup(JPopupMenu menu, Component component) {
                super.buildPopup(menu, component);
                menu.addSeparator();
                // The pane is passed as the source, so the row actions can find this item with
                // getIndexOf.
                menu.add(new RichTextEditor.PaneAction(new AddRowAction(), this));
                menu.add(new RichTextEditor.PaneAction(new DeleteRowAction(), this));
            }
        };
        item.setText(text);
        item.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // The paste position follows the item focused last.
                current = item;
            }
        });
        JPanel row = new JPanel(new BorderLayout(4, 0));
        row.setOpaque(false);
        row.add(new JLabel("\u2022"), BorderLayout.WEST);
        row.add(item, BorderLayout.CENTER);
        // Items and rows are inserted at the same index, so the item index is always the panel
        // child index; removeItemAt relies on this.
        items.add(index, item);
        add(row, index);
        revalidate();
        repaint();
    }

    /**
     * Removes the item at the index; the only item left is emptied instead.
     */
    public void removeItemAt(int index) {
        // The last item is emptied, not removed, which keeps one item.
        if (items.size() == 1) {
            items.get(0).setText("");
            return;
        }
        // Forgetting the removed item makes a later paste append, instead of going before the
        // first item through an index of -1.
        if (items.remove(index) == current) {
            current = null;
        }
        remove(index);
        revalidate();
        repaint();
    }

    /**
     * Takes the lists the items hand on: their items go in after the current item.
     */
    private class ListTransferHandler extends TransferHelper.HtmlImportHandler {
        ListTransferHandler() {
            super(HtmlCleaner.CONTEXT_LIST);
        }

        protected boolean importHtml(HtmlCleaner cleaner) {
            ArrayList<String> pasted = cleaner.getListItems();
            // Content with no list is refused here.
            if (pasted == null) {
                return false;
            }
            // With no item focused yet, pasted items are appended; the index++ keeps them in their
            // pasted order.
            int index = current == null ? items.size() : getIndexOf(current) + 1;
            for (String text : pasted) {
                insertItemAt(index++, text);
            }
            return true;
        }
    }
}
