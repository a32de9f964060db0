package com.wellarel.commons.ui.editor;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Action to toggle underline.
 */
public class UnderlineAction extends StyledEditorKit.StyledTextAction {

	/**
	 * This string is the action's name as given to StyledTextAction.
	 */
	public static final String UNDERLINE = "font-underline";

	public UnderlineAction() {
		super(UNDERLINE);
	}

	@Override
	public String toString() {
		return "Underline";
	}

	public void actionPerformed(ActionEvent e) {
		JEditorPane editor = getEditor(e);
		if (editor != null) {
			StyledEditorKit styledKit = getStyledEditorKit(editor);
			MutableAttributeSet attr = styledKit.getInputAttributes();
			// Like bold and italic, toggles from the style at the caret, not the selection's.
			boolean underline = !StyleConstants.isUnderline(attr);
			SimpleAttributeSet sas = new SimpleAttributeSet();
			StyleConstants.setUnderline(sas, underline);
			// Typing after the toggle continues in the new style even with no selection.
			StyleConstants.setUnderline(attr, underline);
			// Passing false merges underline into the existing attributes rather than replacing
			// them, so bold, italic and font are kept.
			setCharacterAttributes(editor, sas, false);
		}
	}

}
