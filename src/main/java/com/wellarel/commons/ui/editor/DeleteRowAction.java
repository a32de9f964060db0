/*
 * Deletes the list item or table row that holds the caret. Starting from the text component that
 * fired the action, it walks up the Swing parent chain to the nearest RichTextList or
 * RichTextTable, asks the user to confirm, and removes the entry at that component's position. If
 * there is no such ancestor, it shows a hint dialog instead.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.Commons;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;

class DeleteRowAction extends StyledEditorKit.StyledTextAction
{
    public DeleteRowAction()
    {
        super("delete-row");
    }

    public String toString()
    {
        return "Delete Row";
    }

    public void actionPerformed(ActionEvent e)
    {
        JTextComponent component = getTextComponent(e);
        // With no text component the action does nothing, not even the hint dialog.
        if( component != null ) {
            Component element = component.getParent();
            // The loop body is the whole if/else chain, and the nearest list or table wins. A
            // table nested inside a list item therefore loses a table row, not the list item.
            while( element != null )
                if( element instanceof RichTextList ) {
                    RichTextList list = (RichTextList) element;
                    int i = list.getIndexOf(component);
                    // A result of 0 is JOptionPane.YES_OPTION, so No or closing the dialog leaves
                    // the list unchanged.
                    if( 0 == JOptionPane.showConfirmDialog(
                            Commons.getAppFrame(),
                            "Are you sure you want to delete list item #" + i + "?",
                            Commons.getAppName(),
                            JOptionPane.YES_NO_OPTION) )
                        list.removeItemAt(i);
                    // Returning even after a refusal means the hint below appears only when the
                    // parent chain holds no list or table.
                    return;
                }
                else if( element instanceof RichTextTable ) {
                    RichTextTable table = (RichTextTable) element;
                    int row = table.getRowOf(component);
                    if( 0 == JOptionPane.showConfirmDialog(
                            Commons.getAppFrame(),
                            "Are you sure you want to delete row #" + row + "?",
                            Commons.getAppName(),
                            JOptionPane.YES_NO_OPTION) )
                        table.deleteRowAt(row);
                    return;
                }
                else
                    element = element.getParent();

            //
            //  No enclosing list or table was found.
            //

            JOptionPane.showMessageDialog(
                Commons.getAppFrame(),
                "To delete a row, please place the cursor in the row you wish to delete.",
                Commons.getAppName(),
                JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
