/*
 * Editor action that inserts a table column before the column holding the focused text component.
 * If no table encloses that component, it shows a hint to the user.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.Commons;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;

class AddColumnAction extends StyledEditorKit.StyledTextAction {

	public AddColumnAction() {
		super("add-column");
	}

	@Override
	public String toString() {
		return "Add Column";
	}
	
	public void actionPerformed(ActionEvent e) {
		JTextComponent component = getTextComponent(e);
		if (component != null) {
			Component c = component.getParent();
			// Climbs the parent chain until a RichTextTable or the top is reached. The column
			// index of the component becomes the insertion point, so the new column appears before
			// the cursor's column.
			while (true) {
				if (c instanceof RichTextTable) {
					RichTextTable table = (RichTextTable)c;
					table.insertColumnAt(table.getColumnOf(component), 80);
					return;
				} else if (c == null) {
					JOptionPane.showMessageDialog(Commons.getAppFrame(), 
							"To insert a column, please place the cursor in the column after where you want to insert.",
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				c = c.getParent();
			}
		}
	}

}
