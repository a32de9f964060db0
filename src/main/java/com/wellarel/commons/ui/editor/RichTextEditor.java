package com.wellarel.commons.ui.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A panel holding one rich-text (HTML) editor, for a formatted text such as a frame description
 * or a trade message. In a scroll pane it keeps the viewport's width, so lines wrap and only the
 * height grows.
 */
public class RichTextEditor extends JPanel implements Scrollable {

    /**
     * The editor itself; the formatting and clipboard actions are pointed at it.
     */
    public final HtmlEditor textPane = new Pane(HtmlCleaner.CONTEXT_TEXT);

    public RichTextEditor() {
        super(new BorderLayout());
        add(textPane, BorderLayout.CENTER);
    }

    /**
     * @return String the text as an HTML document
     */
    public String getText() {
        return textPane.getText();
    }

    /**
     * @param text String an HTML document, or HTML or plain text for a single paragraph
     */
    public void setText(String text) {
        textPane.setText(text);
    }

    /**
     * Focuses the editor and selects all its text, so typing replaces it.
     */
    public void selectAll() {
        // Focus is requested first, so the selection is shown in a focused editor.
        textPane.requestFocusInWindow();
        textPane.selectAll();
    }

    /**
     * @param limit int most characters the text may hold, or 0 for no limit
     */
    public void setLimit(int limit) {
        textPane.setLimit(limit);
    }

    public Dimension getPreferredScrollableViewportSize() {
        // The viewport asks for just the panel's preferred size.
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Scroll steps come from the editor, so they follow its lines of text.
        return textPane.getScrollableUnitIncrement(visibleRect, orientation, direction);
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return textPane.getScrollableBlockIncrement(visibleRect, orientation, direction);
    }

    public boolean getScrollableTracksViewportWidth() {
        // Always the viewport's width, so text wraps rather than scrolling sideways.
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        // Fills a viewport taller than the text, and scrolls once the text is taller.
        return getParent() != null && getParent().getHeight() > getPreferredSize().height;
    }

    /**
     * The HTML editor of this package's rich-text components. Its context tells a paste whether a
     * table or list goes into it as such; it never has an item selection.
     */
    static class Pane extends HtmlEditor {
        private final int context;

        Pane(int context) {
            this.context = context;
        }

        public boolean isSelected() {
            return false;
        }

        public void clearItemSelection() {
            // there is no item selection to clear
        }

        public int getEditorContext() {
            return context;
        }
    }

    /**
     * Runs a row or item action with the given pane as its source, whatever the menu item was.
     */
    static class PaneAction extends AbstractAction {
        private final AbstractAction action;
        private final HtmlEditor pane;

        PaneAction(AbstractAction action, HtmlEditor pane) {
            // The menu text is the wrapped action's toString.
            super(action.toString());
            this.action = action;
            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e) {
            // The event is changed in place, so any later listener of it also sees the pane as its
            // source.
            e.setSource(pane);
            action.actionPerformed(e);
        }
    }
}
