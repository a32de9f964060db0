/*
 * Asks the user once for a text value and writes it into a single flex-field slot of every play in
 * the list, marking each play modified, then has the current play editor refresh its flex fields
 * and the play library refresh its view.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

import javax.swing.JOptionPane;

public class BulkEditFieldAction extends Action
{
    List<Play> plays;
    FlexField field;

    public BulkEditFieldAction(List<Play> plays, FlexField field)
    {
        this.plays = plays;
        this.field = field;
    }

    @Override
    protected void doAction()
    {
        String s = (String)JOptionPane.showInputDialog(
                    FastDrawGUI.getUI().getFrame(),
                    "<html>For all checked plays, change the value of field <b>"
                    + field.getLabel() + "</b> to",
                    "Bulk Edit Field",
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    null,
                    "");
        // A null result means the dialog was cancelled or closed, so no play is changed and
        // nothing is redrawn; an empty string is still written to every play.
        if (s == null)
        {
            return;
        }

        for (Play play : plays)
        {
            play.setField(s, field.getSlot());
            play.setModified();
        }

       //Have the play library and play editor redraw.
       FastDrawGUI.currentPlayEditor().updateFlexFields();
       FastDrawGUI.currentPlayLibrary().updateView();

    }
}
