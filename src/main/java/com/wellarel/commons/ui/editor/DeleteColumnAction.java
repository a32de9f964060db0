/*
 * Editor action that deletes the table column holding the focused text component after a yes/no
 * confirmation. If no table encloses it, a hint is shown instead.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.Commons;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;

class DeleteColumnAction extends StyledEditorKit.StyledTextAction {

	public DeleteColumnAction() {
		super("delete-column");
	}

	@Override
	public String toString() {
		return "Delete Column";
	}
	
	public void actionPerformed(ActionEvent e) {
		JTextComponent component = getTextComponent(e);
		if (component != null) {
			Component c = component.getParent();
			// Walks up the parent chain. The nearest RichTextTable ancestor decides the column,
			// and reaching null ends with the hint message.
			while (true) {
				if (c instanceof RichTextTable) {
					RichTextTable table = (RichTextTable)c;
					int col = table.getColumnOf(component);
					// The number shown is the index getColumnOf returns. Only a Yes answer
					// deletes, so No or closing the dialog leaves the table unchanged.
					int rtn = JOptionPane.showConfirmDialog(Commons.getAppFrame(), 
							"Are you sure you want to delete column #" + col + "?",
							Commons.getAppName(), JOptionPane.YES_NO_OPTION);
					if (JOptionPane.YES_OPTION == rtn)
						table.deleteColumnAt(col);
					return;
				} else if (c == null) {
					JOptionPane.showMessageDialog(Commons.getAppFrame(), 
							"To delete a column, please place the cursor in the column you wish to delete.",
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				c = c.getParent();
			}
		}
	}

}
