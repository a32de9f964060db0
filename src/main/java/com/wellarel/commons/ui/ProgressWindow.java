package com.wellarel.commons.ui;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A modal window with a progress bar that runs a task off the event thread. The constructor
 * returns when the task has finished, been cancelled or failed; the event thread keeps running
 * meanwhile, so the task may hand work to it with invokeAndWait. A task failing with an exception
 * has it reported to the unhandled exception handler.
 */
public class ProgressWindow extends JDialog {

    /**
     * The work to run; it reports its progress to the status and should stop soon after the
     * status says it was cancelled.
     */
    public interface Task {
        void run(Status status) throws Exception;
    }

    /**
     * Progress of a running task, safe to use from the task's thread.
     */
    public class Status {
        private volatile int max;
        private volatile int done;
        private volatile boolean canceled;

        /**
         * Sets the number of steps the task will advance through.
         */
        public void setMax(int max) {
            this.max = max;
            // Resetting done lets a task call setMax again to start a new phase.
            this.done = 0;
            showProgress();
        }

        /**
         * Counts one more step done.
         */
        public void advance() {
            done++;
            showProgress();
        }

        public boolean isCanceled() {
            return canceled;
        }

        void cancel() {
            canceled = true;
        }

        private void showProgress() {
            // Each volatile field is read once, so the queued update uses one pair; done is
            // clamped so overshooting steps leave the bar full.
            final int m = max;
            final int d = Math.min(done, m);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A max of zero or less shows a moving bar with no value; the maximum is kept
                    // at 1 or more.
                    bar.setIndeterminate(m <= 0);
                    bar.setMaximum(Math.max(m, 1));
                    bar.setValue(d);
                }
            });
        }
    }

    private final JProgressBar bar = new JProgressBar();
    private final Status status = new Status();
    private volatile boolean finished;

    /**
     * @param title      shown as the window title and above the bar
     * @param cancelable whether the window has a Cancel button; closing the window cancels too
     * @param task       the work to run
     */
    public ProgressWindow(String title, boolean cancelable, final Task task) {
        // When no window is active the owner is null and the window is centred on the screen.
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title,
                ModalityType.APPLICATION_MODAL);
        // Closing only cancels, through the listener below; the window goes only when the worker
        // disposes it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        bar.setIndeterminate(true);
        bar.setStringPainted(false);
        JPanel body = new JPanel(new BorderLayout(0, 8));
        body.setBorder(BorderFactory.createEmptyBorder(12, 15, 10, 15));
        body.add(new JLabel(title), BorderLayout.NORTH);
        body.add(bar, BorderLayout.CENTER);
        if (cancelable) {
            final JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    status.cancel();
                    cancel.setEnabled(false);
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            buttons.add(cancel);
            body.add(buttons, BorderLayout.SOUTH);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    status.cancel();
                    cancel.setEnabled(false);
                }
            });
        }
        setContentPane(body);
        pack();
        // At least 320 pixels wide, so a short title still gives a usable bar.
        setSize(Math.max(getWidth(), 320), getHeight());
        setLocationRelativeTo(getOwner());

        Runnable work = new Runnable() {
            public void run() {
                try {
                    task.run(status);
                } catch (Exception e) {
                    // A failure is reported, and the finally block still closes the window.
                    new UnhandledExceptionHandler().uncaughtException(e);
                } finally {
                    // Set before the dispose is queued, so the pending show below can see that the
                    // task already ended.
                    finished = true;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Disposing on the event thread ends the modal show, and the
                            // constructor returns.
                            dispose();
                        }
                    });
                }
            }
        };

        if (EventQueue.isDispatchThread()) {
            // The modal show blocks here while still dispatching events, until the worker's
            // dispose arrives.
            new Thread(work, "ProgressWindow " + title).start();
            setVisible(true);
        } else {
            // Already off the event thread: the task runs here while the window is shown there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A task that ended before this turn came is not shown at all, so the window
                    // does not flash up.
                    if (!finished) {
                        setVisible(true);
                    }
                }
            });
            // The constructor returns once the task is done on this thread; the window is disposed
            // afterwards on the event thread.
            work.run();
        }
    }
}
