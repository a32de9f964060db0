/*
 * Deletes a series label from the current project after deciding what happens to the plays that
 * use it. deleteSeries counts the matching plays: with none it removes the series at once,
 * otherwise it offers three choices: delete those plays, move them to another series picked in a
 * combo box, or cancel. Each removal path ends in deleteSeriesImpl, which drops the label from the
 * series set and the data tree, marks the project dirty, refreshes the library's series filter,
 * and later asks for a new series if none remain.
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
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DeleteSeriesAction extends Action
{
    /**
     * Series that is deleted when the action runs through exec or execAsync.
     */
    LabelSet.Label series;

    public DeleteSeriesAction(LabelSet.Label series)
    {
        this.series = series;
    }

    @Override
    protected void doAction()
    {
        deleteSeries(series);
    }

    /**
     * Deletes the series the play library reports as operable; when it reports null, the user gets
     * an information message and nothing changes.
     */
    public static void deleteCurrentSeries()
    {
        LabelSet.Label series = FastDrawGUI.currentPlayLibrary().getOperableSeries();
        if (series == null)
        {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                    "You must select a " + SportModule.getCurrent().getSeriesText() +
                                    " or Play, before deleting a "
                                    + SportModule.getCurrent().getSeriesText() + ".",
                                    "FastDraw",
                                    JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            deleteSeries(series);
        }
    }

    public static void deleteSeries(final LabelSet.Label series)
    {
        // The name is read before anything is removed, for use in the prompt text.
        final String seriesname = series.toString();
        int count = 0;
        //loop one: count plays for this series.
        for (Play p : Project.getCurrent().getPlays())
        {
            // Labels are compared by identity, so only plays holding this same Label object are
            // counted; an equal but distinct object would not match.
            if (p.getSeries() == series)
            {
                count++;
            }

        }

        // The count only decides whether to prompt and is shown in the message; for example, 3
        // matching plays produce a prompt saying the series has 3 plays, while 0 skips the prompt.
        if (count == 0)
        {
            //No plays? delete now, no question.
            deleteSeriesImpl(series);

        }
        else
        {

            //We have plays, let's prompt.
            JOptionLinkPane.showOptionDialog(Commons.getAppFrame(),
                    "<html>You have chosen to delete the "
                    + SportModule.getCurrent().getSeriesText()
                    + " <i>" + seriesname + "</i>.<br>"
                    + "This "
                    + SportModule.getCurrent().getSeriesText()
                    + " has " + count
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
                        if (p.getSeries() == series)
                        {
                            DeletePlaysAction.deleteSilently(p);
                        }
                    }
                    deleteSeriesImpl(series);
                }
            },
                    new AbstractAction("Move plays to a different "
                    + SportModule.getCurrent().getSeriesText())
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    // Lists the other series as move targets; if this is the only series, the user
                    // is told and nothing is changed.
                    Vector v = Project.getCurrent().getSeriesSet().toVector();
                    v.remove(series); //you can't move to yourself.
                    if (v.isEmpty())
                    {
                        JOptionPane.showMessageDialog(Commons.getAppFrame(),
                                                "There is no other " + SportModule.getCurrent().getSeriesText()
                                                + " to move the plays to.",
                                                Commons.getAppName(),
                                                JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // The combo lists only the remaining series, and index 0 is preselected so
                    // that Ok always has a target; the empty check above guarantees that index
                    // exists.
                    final JComboBox combo = new JComboBox<>(v);
                    combo.setSelectedIndex(0);

                    // The panel pairs a caption with the combo; Ok moves the plays and deletes the
                    // series, while the inner Cancel only sets the combo's index to -1.
                    JOptionLinkPane.showOptionDialog(Commons.getAppFrame(),
                                                    null,
                                                    Commons.getAppName(),
                                                    null,
                                                    new FlowPanel(1, 10, 0, new Object[]{
                                                            "Change "
                                                            + SportModule.getCurrent().getSeriesText()
                                                            + " To:",combo}),
                                                    new AbstractAction("Ok")
                                                    {
                                                        @Override
                                                        public void actionPerformed(ActionEvent ae)
                                                        {
                                                            for (Play p : Project.getCurrent().getPlays())
                                                            {
                                                                if (p.getSeries() == series)
                                                                {
                                                                    // Each matching play takes the chosen series and is
                                                                    // flagged modified before the old series is removed
                                                                    // below.
                                                                    p.setSeries((LabelSet.Label)combo.getSelectedItem());
                                                                    p.setModified();
                                                                }
                                                            }
                                                            deleteSeriesImpl(series);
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

                    // Once the dialog call has returned, an index of -1, which only the inner
                    // Cancel sets, makes this handler throw an unchecked RuntimeException rather
                    // than return normally; Ok leaves a valid index and so ends normally.
                    if (combo.getSelectedIndex() == -1)
                    {
                        throw new RuntimeException();
                    }
                }

            },
                    new AbstractAction("Cancel")
            {
                // The outer Cancel does nothing, so the series and its plays stay as they were.
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    
                }
            }
            );

}


}

/**
 * Shared final step of every delete path: it assumes the plays were already deleted or moved,
 * removes the label from the series set, and records its UUID in the project's deletions.
 */
private static void deleteSeriesImpl(LabelSet.Label series)
{
    Project.getCurrent().getSeriesSet().remove(series);
    //Delete from the data tree.
    Project.getCurrent().deletions.add(series.getUUID());
    // The entry is also removed permanently from the subtree that putDataTree gives for the key
    // "series", keyed by the same UUID.
    Project.getCurrent().getDatatree().putDataTree("series")
            .removePermanently(series.getUUID());

    Project.getCurrent().setDirty(true);
    FastDrawGUI.currentPlayLibrary().updateSeriesFilter();
    FastDrawGUI.currentPlayLibrary().selectSeries(null);


    // The check is queued on the event dispatch thread, so it runs after the current event
    // handling, including any dialog action that called this, has finished; when the series set is
    // empty, a NewSeriesAction prompt is run immediately through exec.
    SwingUtilities.invokeLater(new Runnable()
    {
        @Override
        public void run()
        {
            //Do we have any series?
            if (Project.getCurrent().getSeriesSet().size() < 1)
            {
                new NewSeriesAction(
                        "You have deleted all " + SportModule.getCurrent().getSeriesText()
                        + ". Please create a new " + SportModule.getCurrent().getSeriesText()
                        + ":").exec();
            }
        }
    }
    );
}

}
