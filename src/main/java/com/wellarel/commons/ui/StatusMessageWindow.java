/*
 * Shows an always-on-top titled message window that never takes focus, and stacks every visible
 * instance up the right edge of the screen from the bottom. Showing or hiding any window updates
 * one list shared by all instances and then moves every window in it.
 */
package com.wellarel.commons.ui;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Creates an always-on-top window with a title bar; visible windows are
 * stacked upwards from the bottom right corner of the screen.
 */

public class StatusMessageWindow extends JWindow {

    /**
     * Stacking order: index 0 sits lowest, and when a window is removed the ones above it drop
     * down at the next layout.
     */
    private static List<StatusMessageWindow> visibleWindows = new ArrayList<StatusMessageWindow>();

    private JInsetPanel bodyPanel;
    private Frame trueOwner;

    public StatusMessageWindow(Frame f, String title, Object content) {
        super(f);

        trueOwner = f;

        setAlwaysOnTop(true);
        setFocusableWindowState(false);

        bodyPanel = new BorderPanel(10, new Component[0]);
        bodyPanel.setInsets(20);
        // Content that is not a Component is shown as a label with its toString text.
        if (!(content instanceof Component)) {
            content = new JLabel(content.toString());
        }

        bodyPanel.add(content);
        add(new JTitledPanel(title, bodyPanel));

        pack();
        setVisible(true);
        f.toFront();
    }

    public void setVisible(boolean show) {
        if (show) {
            visibleWindows.add(this);
        } else {
            visibleWindows.remove(this);
        }
        // Layout runs before the window itself is shown, so a new window appears already in place.
        layoutVisibleWindows();
        super.setVisible(show);
    }

    protected void layoutVisibleWindows() {
        if (visibleWindows.size() == 0) {
            return;
        }

        Rectangle screenRect = null;
        Insets screen = null;
        // Screen bounds come from the owner's graphics configuration, so the stack follows the
        // owner's monitor; with no owner, the default screen size is used.
        if (trueOwner != null) {
            screenRect = trueOwner.getGraphicsConfiguration().getBounds();
            screen = trueOwner.getToolkit().getScreenInsets(trueOwner.getGraphicsConfiguration());
        } else {
            Dimension s = getToolkit().getScreenSize();
            screenRect = new Rectangle(s);
            screen = getToolkit().getScreenInsets(getGraphicsConfiguration());
        }


        //start from the bottom of the screen and work our way up.
        int y = (int) screenRect.getMaxY() - screen.bottom;

        // Example: a screen bottom of 1080 with a 40 pixel inset and windows 100 and 80 high puts
        // the first at y 940 and the second at 859, with a 1 pixel gap; each sits 1 pixel inside
        // the right inset.
        for (StatusMessageWindow w : visibleWindows) {
            y = y - w.getHeight();
            w.setLocation((int) screenRect.getMaxX() - screen.right - w.getWidth() - 1, y);
            y = y - 1;
        }
    }

    public JInsetPanel getBodyPanel() {
        return bodyPanel;
    }

}
