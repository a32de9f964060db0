/*
 * Sends a redo request to the target that fits the component from currentComponent(): text
 * components use the shared UndoRedoManager redo, components inside a PlayEditor redo the current
 * play through that editor's RestoreManager, and any other component runs its own "redo" action.
 */
package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.commons.ui.AbstractActionExtended;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.drawing.PlayEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

/**
 * An action to redo the last state undone by the user.
 */
public class RedoAction extends AbstractActionExtended {

    public RedoAction() {
        super("Redo");
    }

    public void actionPerformed(ActionEvent e) {
        Component c = currentComponent();
        // Tested first, so a text field inside a PlayEditor redoes its text rather than the play.
        if (c instanceof JTextComponent) {
            UndoRedoManager.redoAction.actionPerformed(e);
        } else if (GraphicsUtil.getComponentAncestor(PlayEditor.class, c) != null) {
            // doRedo checks canRedo itself and does nothing when the redo stack is empty or
            // belongs to another play.
            FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager()
                    .doRedo(FastDrawGUI.currentPlayEditor().getCurrentPlay());
        } else {
            Action act = getAction(c, "redo");
            if (act != null) {
                act.actionPerformed(e);
            }
        }
    }

    public String toString() {
        return "Redo";
    }
}
