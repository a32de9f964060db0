/*
 * Editor action that inserts a new entry before the one holding the focused text component. In an
 * enclosing RichTextList that entry is an empty list item; in an enclosing RichTextTable it is a
 * table row.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.Commons;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;

class AddRowAction extends StyledEditorKit.StyledTextAction {

	public AddRowAction() {
		super("add-row");
	}

	@Override
	public String toString() {
		return "Add Row";
	}
	
	public void actionPerformed(ActionEvent e) {
		JTextComponent component = getTextComponent(e);
		if (component != null) {
			Component c = component.getParent();
			// Lists are tested before tables at each level, and the nearest ancestor wins. So text
			// in a list inside a table cell gets a new list item, not a table row. Reaching null
			// shows the hint instead.
			while (true) {
				if (c instanceof RichTextList) {
					RichTextList list = (RichTextList)c;
					list.insertItemAt(list.getIndexOf(component), "");
					return;
				} else if (c instanceof RichTextTable) {
					RichTextTable table = (RichTextTable)c;
					table.insertRowAt(table.getRowOf(component));
					return;
				} else if (c == null) {
					JOptionPane.showMessageDialog(Commons.getAppFrame(), 
							"To insert a row, please place the cursor in the row after where you want to insert.",
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				c = c.getParent();
			}
		}
	}

}
