package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * An action that works on whichever component holds the keyboard focus, such as the Undo and
 * Redo menu items that act on the focused editor.
 */
public abstract class AbstractActionExtended extends AbstractAction {

    public AbstractActionExtended(String name) {
        super(name);
    }

    /**
     * The permanent focus owner, so a menu that takes the focus for a moment while it is open
     * still leaves the action with the component the user was working in. Null when none.
     */
    public Component currentComponent() {
        // Null when no component of this application holds the permanent focus.
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    }

    /**
     * The action the component binds to the given name in its action map, or null when the
     * component is not a JComponent or has no such action.
     */
    public Action getAction(Component c, String name) {
        if (!(c instanceof JComponent)) {
            return null;
        }
        // The action map also searches its parent maps, so actions installed by the look and feel
        // are found too.
        return ((JComponent) c).getActionMap().get(name);
    }
}
