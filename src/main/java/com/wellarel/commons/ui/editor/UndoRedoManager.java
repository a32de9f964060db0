package com.wellarel.commons.ui.editor;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Undo and redo for text components. Each registered component keeps its own edit history, bound
 * to the platform undo (Z) and redo (Y) keys; undoAction and redoAction work on the text component
 * an event comes from, or else on the one that has the focus.
 */
public class UndoRedoManager {

    /**
     * Client property key under which each registered component keeps its own UndoManager.
     */
    private static final String MANAGER = "UndoRedoManager";

    /**
     * One shared action serves every component; the history it works on is found from each event.
     */
    public static final Action undoAction = new AbstractAction("Undo") {
        public void actionPerformed(ActionEvent e) {
            UndoManager manager = getManager(e);
            if (manager != null && manager.canUndo()) {
                manager.undo();
            }
        }
    };

    public static final Action redoAction = new AbstractAction("Redo") {
        public void actionPerformed(ActionEvent e) {
            UndoManager manager = getManager(e);
            if (manager != null && manager.canRedo()) {
                manager.redo();
            }
        }
    };

    /**
     * Starts recording the edits of the component's document, and of any document set on it later.
     */
    public static void register(JTextComponent component) {
        final UndoManager manager = new UndoManager();
        component.putClientProperty(MANAGER, manager);
        component.getDocument().addUndoableEditListener(manager);
        // A new document starts a new history; the old one's edits could not be applied to it.
        component.addPropertyChangeListener("document", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getOldValue() != null) {
                    ((Document) evt.getOldValue()).removeUndoableEditListener(manager);
                }
                if (evt.getNewValue() != null) {
                    ((Document) evt.getNewValue()).addUndoableEditListener(manager);
                }
                manager.discardAllEdits();
            }
        });

        component.getActionMap().put("undo", undoAction);
        component.getActionMap().put("redo", redoAction);
        // This is the platform's menu shortcut modifier, Ctrl on most systems and Command on
        // macOS.
        int platformKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        // The keys act only while the component itself has the focus.
        InputMap input = component.getInputMap(JComponent.WHEN_FOCUSED);
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, platformKey), "undo");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, platformKey), "redo");
    }

    /**
     * The history of the text component the event comes from; a menu or button event uses the
     * component that holds the focus. Null when that is not a registered text component.
     */
    private static UndoManager getManager(ActionEvent e) {
        Object source = e.getSource();
        if (!(source instanceof JTextComponent)) {
            // The permanent focus owner is used because a menu or button can take the focus
            // temporarily; it is the text component that held the focus before.
            source = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        }
        if (source instanceof JTextComponent) {
            // A text component that was never registered has no such property, so this gives null.
            return (UndoManager) ((JTextComponent) source).getClientProperty(MANAGER);
        }
        return null;
    }
}
