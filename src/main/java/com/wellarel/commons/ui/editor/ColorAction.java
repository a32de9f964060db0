/*
 * Editor action that colours the selection from a colour button. A FgBgColorButton gives a
 * foreground or background colour depending on the event ID; a ColorSwatchButton always gives a
 * foreground colour. The colour is collected in a SimpleAttributeSet and merged into the selected
 * characters.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.ui.ColorSwatchButton;
import com.wellarel.commons.ui.FgBgColorButton;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class ColorAction extends HTMLEditorKit.HTMLTextAction {
	public ColorAction() {
		super("font-color");
	}

	public String toString() {
		return "Color";
	}

	public void actionPerformed(ActionEvent e) {
		JEditorPane editor = getEditor(e);
		if (editor != null) {
			SimpleAttributeSet sas = new SimpleAttributeSet();
			if(e.getSource() instanceof FgBgColorButton) {
				FgBgColorButton fbcb = (FgBgColorButton)e.getSource();
				// ID 1 takes the foreground value and ID 2 the background value. Any other ID or
				// event source leaves the set empty, so the final call merges nothing.
				if(e.getID() == 1)
					setForeground(sas, fbcb.getForegroundValue());
				else if(e.getID() == 2)
					setBackground(editor, sas, fbcb.getBackgroundValue());
			} 
			else if(e.getSource() instanceof ColorSwatchButton) {
				setForeground(sas, ((ColorSwatchButton)e.getSource()).getColorValue());
			}
			setCharacterAttributes(editor, sas, false);
		}
	}

	/**
	 * Converts the colour to CSS with the document's own style sheet. The CSS attribute is added
	 * to the set directly and again nested under the SPAN tag key.
	 */
	private void setBackground(JEditorPane editor, SimpleAttributeSet sas, Color c) {
		SimpleAttributeSet newStyle = new SimpleAttributeSet();
		HTMLDocument doc = (HTMLDocument) editor.getDocument();
		StyleSheet styleSheet = doc.getStyleSheet();
		styleSheet.addCSSAttribute(newStyle, CSS.Attribute.BACKGROUND_COLOR, formatColor(c));
		sas.addAttributes(newStyle);
		sas.addAttribute(HTML.Tag.SPAN, newStyle);
	}

	/**
	 * The CSS color goes straight into sas through a new StyleSheet, while an HTML color attribute
	 * is nested under the FONT tag key. Both carry the same text, e.g. #00ff00 for pure green.
	 */
	private void setForeground(SimpleAttributeSet sas, Color c) {
		SimpleAttributeSet newStyle = new SimpleAttributeSet();
		newStyle.addAttribute(HTML.Attribute.COLOR, formatColor(c));
		StyleSheet styleSheet = new StyleSheet();
		styleSheet.addCSSAttribute(sas, CSS.Attribute.COLOR, formatColor(c));
		sas.addAttribute(HTML.Tag.FONT, newStyle);
	}

	private String formatColor(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c
			.getBlue());
	}
}
