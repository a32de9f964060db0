package com.wellarel.fastdraw.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Base class for user interface actions. Subclasses implement doAction() and can be run directly, later on the
 * event dispatch thread, or from an ActionListener.
 */
public abstract class Action
{
    protected abstract void doAction();

    /* Extend if you are undo friendly. */
    protected void undoAction()
    {
        throw new UnsupportedOperationException("undo not implemented");
    }

    protected boolean isDoable()
    {
        return true;
    }

    protected boolean isUndoable()
    {
        return false;
    }

    /**
     * Runs on the calling thread and silently does nothing when isDoable() is false, so callers
     * get no signal that the action was skipped.
     */
    public void exec()
    {
        if(isDoable())
            doAction();
    }

    /**
     * Defers the same isDoable() check to the event dispatch thread, so it is evaluated when the
     * runnable runs, not when execAsync is called.
     */
    public void execAsync()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if(isDoable())
                    doAction();
            }
        });
    }

    public ActionListener createActionListener()
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                exec();
            }
        };
    }
}
