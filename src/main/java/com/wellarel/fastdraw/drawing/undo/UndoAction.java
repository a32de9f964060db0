/*
 * Sends an undo request to the target that fits the component from currentComponent(): text
 * components use the shared UndoRedoManager undo, components inside a PlayEditor undo the current
 * play through that editor's RestoreManager, and any other component runs its own "undo" action.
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
 * An action to take back the last user action.
 */
public class UndoAction extends AbstractActionExtended {

    public UndoAction() {
        super("Undo");
    }

    public void actionPerformed(ActionEvent e) {
        Component c = currentComponent();
        // Tested first, so a text field inside a PlayEditor undoes its text rather than the play.
        if (c instanceof JTextComponent) {
            UndoRedoManager.undoAction.actionPerformed(e);
        } else if (GraphicsUtil.getComponentAncestor(PlayEditor.class, c) != null) {
            // doUndo checks canUndo itself and does nothing when the undo stack is empty or
            // belongs to another play.
            FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager()
                    .doUndo(FastDrawGUI.currentPlayEditor().getCurrentPlay());
        } else {
            Action act = getAction(c, "undo");
            if (act != null) {
                act.actionPerformed(e);
            }
        }
    }

    public String toString() {
        return "Undo";
    }
}
