/*
 * Toggles italic for the editor that fired the event, reading the current state from the styled
 * kit's input attributes, flipping it, and applying the result to the selection and to the input
 * attributes.
 */
package com.wellarel.commons.ui.editor;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Action to set italic.
 * 
 */
public class ItalicAction extends StyledEditorKit.StyledTextAction {
    public static final String ITALIC = "font-italic";

    public ItalicAction() {
        super(ITALIC);
    }

    public String toString() {
        return "Italic";
    }

    public void actionPerformed(ActionEvent e) {
        JEditorPane editor = getEditor(e);
        if (editor != null) {
            StyledEditorKit kit = getStyledEditorKit(editor);
            MutableAttributeSet attr = kit.getInputAttributes();
            // The toggle follows the caret's input attributes rather than the selected text, so
            // pressing it inside italic text turns italic off.
            boolean italic = !StyleConstants.isItalic(attr);
            SimpleAttributeSet set = new SimpleAttributeSet();
            StyleConstants.setItalic(set, italic);
            // Setting the input attributes as well makes the next typed characters follow the new
            // state when nothing is selected.
            StyleConstants.setItalic(attr, italic);
            setCharacterAttributes(editor, set, false);
        }
    }
}
