/*
 * Editor action that toggles bold on the selection and on the input attributes used for newly
 * typed text.
 */
package com.wellarel.commons.ui.editor;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

public class BoldAction extends StyledEditorKit.StyledTextAction {
	
	public static final String BOLD = "font-bold";

	public BoldAction() {
		super(BOLD);
	}

	@Override
	public String toString() {
		return "Bold";
	}
	
	public void actionPerformed(ActionEvent e) {
		JEditorPane editor = getEditor(e);
		if (editor != null) {
			StyledEditorKit styledKit = getStyledEditorKit(editor);
			MutableAttributeSet attr = styledKit.getInputAttributes();
			// The toggle reads the input attributes at the caret, not the selected text. Example:
			// if the input attributes are bold, the selection becomes non-bold.
			boolean bold = !StyleConstants.isBold(attr);
			SimpleAttributeSet sas = new SimpleAttributeSet();
			StyleConstants.setBold(sas, bold);
			// Updating the input attributes too makes the next typed text follow the new state.
			// The false in the next call merges with the existing attributes instead of replacing
			// them.
			StyleConstants.setBold(attr, bold);
			setCharacterAttributes(editor, sas, false);
		}
	}

}
