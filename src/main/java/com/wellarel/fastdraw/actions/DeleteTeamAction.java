/*
 * Deletes a team label from the current project after deciding what happens to the plays assigned
 * to it. deleteTeam counts those plays: with none it removes the team at once, otherwise it offers
 * three choices: delete the plays, move them to another team chosen in a combo box, or cancel.
 * Each removal path ends in deleteTeamImpl, which drops the label from the team set and the data
 * tree, marks the project dirty, refreshes the team filter, and later asks for a new team if none
 * are left.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.drawing.Play;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DeleteTeamAction extends Action
{
    /**
     * Team that is deleted when the action runs through exec or execAsync.
     */
    LabelSet.Label team;

    public DeleteTeamAction(LabelSet.Label team)
    {
        this.team = team;
    }

    @Override
    protected void doAction()
    {
        deleteTeam(team);
    }

    /**
     * Deletes the team the play library reports as operable; a null result only shows an
     * information message and deletes nothing.
     */
    public static void deleteCurrentTeam()
    {
        LabelSet.Label team = FastDrawGUI.currentPlayLibrary().getOperableTeam();
        if (team == null)
        {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                    "You must select a Team or Play, before deleting a Team.",
                                    "FastDraw",
                                    JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            deleteTeam(team);
        }
    }

    public static void deleteTeam(final LabelSet.Label team)
    {
        // The name is captured before any removal, for the prompt text.
        final String teamname = team.toString();
        int count = 0;
        //loop one: count plays for this team.
        for (Play p : Project.getCurrent().getPlays())
        {
            // Matching uses reference equality, so only plays holding this exact Label object are
            // counted.
            if (p.getTeam() == team)
            {
                count++;
            }

        }

        // The count is used only to choose between deleting silently and prompting, and it appears
        // in the prompt; for example, 2 plays yield "This team has 2 plays".
        if (count == 0)
        {
            //No plays? delete now, no question.
            deleteTeamImpl(team);

        }
        else
        {

            //We have plays, let's prompt.
            JOptionLinkPane.showOptionDialog(Commons.getAppFrame(),
                    "<html>You have chosen to delete the team <i>" + teamname + "</i>.<br>"
                    + "This team has " + count
                    + " plays.<br><br>"
                    + "What would you like to do with the plays?",
                    Commons.getAppName(),
                    null,
                    new JSpacer(1, 1),
                    new AbstractAction("Delete plays")
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    //loop again, boogers.
                    for(int i=Project.getCurrent().getPlays().size()-1;i>=0;i--)
                    {
                        Play p = Project.getCurrent().getPlays().get(i);
                        if (p.getTeam() == team)
                        {
                            DeletePlaysAction.deleteSilently(p);
                        }
                    }
                    deleteTeamImpl(team);
                }
            },
                    new AbstractAction("Move plays to a different team")
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    // Other teams are the move targets; if no other team exists,
                    // the user is told and nothing is changed.
                    Vector v = Project.getCurrent().getTeamSet().toVector();
                    v.remove(team); //you can't move to yourself.
                    if (v.isEmpty())
                    {
                        JOptionPane.showMessageDialog(Commons.getAppFrame(),
                                                "There is no other Team to move the plays to.",
                                                Commons.getAppName(),
                                                JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // The combo offers only the other teams, with the first one preselected so Ok
                    // always has a target; the empty check above ensures index 0 exists.
                    final JComboBox combo = new JComboBox<>(v);
                    combo.setSelectedIndex(0);

                    // Ok reassigns the plays and deletes the team; the inner Cancel only clears
                    // the selection to -1, which the check after the dialog reads.
                    JOptionLinkPane.showOptionDialog(Commons.getAppFrame(),
                                                    null,
                                                    Commons.getAppName(),
                                                    null,
                                                    new FlowPanel(1, 10, 0, new Object[]{"Change Team To:",combo}),
                                                    new AbstractAction("Ok")
                                                    {
                                                        @Override
                                                        public void actionPerformed(ActionEvent ae)
                                                        {
                                                            for (Play p : Project.getCurrent().getPlays())
                                                            {
                                                                if (p.getTeam() == team)
                                                                {
                                                                    // Each play still on the old team takes the chosen
                                                                    // team and is flagged modified before the team
                                                                    // itself is removed.
                                                                    p.setTeam((LabelSet.Label)combo.getSelectedItem());
                                                                    p.setModified();
                                                                }
                                                            }
                                                            deleteTeamImpl(team);
                                                        }
                                                    },
                                                    new AbstractAction("Cancel")
                                                    {
                                                        @Override
                                                        public void actionPerformed(ActionEvent ae)
                                                        {
                                                            combo.setSelectedIndex(-1);
                                                        }
                                                    }
                                                    );

                    // After the dialog call returns, a -1 index, which only the inner Cancel sets,
                    // makes this handler throw an unchecked RuntimeException rather than return
                    // normally.
                    if (combo.getSelectedIndex() == -1)
                    {
                        throw new RuntimeException();
                    }
                }

            },
                    new AbstractAction("Cancel")
            {
                // The outer Cancel does nothing; the team and its plays are left unchanged.
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    
                }
            }
            );

}


}

/**
 * Final step shared by every delete path; it expects the team's plays to be gone or moved already,
 * removes the label from the team set, and adds its UUID to the project's deletions.
 */
private static void deleteTeamImpl(LabelSet.Label team)
{
    Project.getCurrent().getTeamSet().remove(team);
    //Delete from the data tree.
    Project.getCurrent().deletions.add(team.getUUID());
    // The same UUID is also removed permanently from the subtree that putDataTree gives for the
    // key "teams".
    Project.getCurrent().getDatatree().putDataTree("teams")
            .removePermanently(team.getUUID());

    Project.getCurrent().setDirty(true);
    FastDrawGUI.currentPlayLibrary().updateTeamFilter();
    FastDrawGUI.currentPlayLibrary().selectTeam(null);


    // Queued on the event dispatch thread so the check runs after the current event handling has
    // finished; when no team remains, it runs a NewTeamAction prompt immediately through exec.
    SwingUtilities.invokeLater(new Runnable()
    {
        @Override
        public void run()
        {
            //Do we have any teams?
            if (Project.getCurrent().getTeamSet().size() < 1)
            {
                new NewTeamAction("You have deleted all Teams. Please create a new Team:").exec();
            }
        }
    }
    );
}

}
