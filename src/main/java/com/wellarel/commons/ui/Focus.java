package com.wellarel.commons.ui;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Moves the keyboard focus to a field, typically after a message about that field was shown.
 */
public class Focus {

    /**
     * The request is made on a later event, because a message dialog that just closed hands the
     * focus back to its previous owner first and would otherwise win.
     */
    public static void request(final JComponent c) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Returns false and does nothing if c cannot take the focus when this runs; no
                // retry is made.
                c.requestFocusInWindow();
            }
        });
    }
}
