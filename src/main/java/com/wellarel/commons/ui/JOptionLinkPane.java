package com.wellarel.commons.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Option and message dialogs like JOptionPane's whose HTML message may hold links; clicking a
 * link opens it in the browser. Each action becomes a button. The dialog is modal; the action of
 * the button pressed runs after the dialog has closed, in the caller's thread, so an exception it
 * throws reaches the caller. Closing the dialog any other way runs no action.
 */
public class JOptionLinkPane {

    public static void showMessageDialog(String message) {
        showOptionDialog(null, message, Commons.getAppName(), UIManager.getIcon("OptionPane.informationIcon"),
                null, new AbstractAction("OK") {
                    public void actionPerformed(ActionEvent e) {
                    }
                });
    }

    public static void showOptionDialog(String message, Action... actions) {
        showOptionDialog(null, message, Commons.getAppName(), UIManager.getIcon("OptionPane.informationIcon"),
                null, actions);
    }

    /**
     * @param parent  the component the dialog is placed over; null uses the active window
     * @param message the HTML message, or null for none
     * @param title   the dialog title
     * @param icon    the icon beside the message, or null for none
     * @param extra   a component shown below the message, or null
     * @param actions the buttons, left to right; the first is the default button
     */
    public static void showOptionDialog(Component parent, String message, String title, Icon icon,
            Component extra, Action... actions) {
        if (parent == null) {
            // Can still be null when no window of the application is active; the dialog then has
            // no owner and is centred on the screen.
            parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }
        JOptionPaneDialog dialog = new JOptionPaneDialog(parent, title);

        JPanel body = new JPanel(new BorderLayout(15, 10));
        body.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        if (icon != null) {
            JLabel iconLabel = new JLabel(icon);
            iconLabel.setVerticalAlignment(SwingConstants.TOP);
            body.add(iconLabel, BorderLayout.WEST);
        }
        JPanel center = new JPanel(new BorderLayout(0, 10));
        if (message != null) {
            center.add(createMessagePane(message), BorderLayout.CENTER);
        }
        if (extra != null) {
            center.add(extra, BorderLayout.SOUTH);
        }
        body.add(center, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        for (final Action action : actions) {
            // The button takes only the action's name, so a null name gives an empty label and the
            // action's enabled state and icon are not followed.
            JButton button = new JButton(action.getValue(Action.NAME) == null ? "" : action.getValue(Action.NAME).toString());
            final JOptionPaneDialog d = dialog;
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The action is stored, not run, so that it runs after the dialog is gone and
                    // in the caller's thread.
                    d.chosen = action;
                    d.chosenEvent = e;
                    d.dispose();
                }
            });
            buttons.add(button);
            // The first action's button becomes the default; with no actions there are no buttons
            // and only the window's close box ends the dialog.
            if (dialog.getRootPane().getDefaultButton() == null) {
                dialog.getRootPane().setDefaultButton(button);
            }
        }
        body.add(buttons, BorderLayout.SOUTH);

        dialog.setContentPane(body);
        dialog.pack();
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(parent);
        // Blocks until a button or the close box disposes the dialog.
        dialog.setVisible(true);

        // Null when the window was closed without a button, which runs no action.
        if (dialog.chosen != null) {
            // The event passed on is the button's, so its source is the button and not the dialog.
            dialog.chosen.actionPerformed(dialog.chosenEvent);
        }
    }

    /**
     * A read-only HTML pane in the look of a label, whose links open in the browser.
     */
    private static JEditorPane createMessagePane(String message) {
        JEditorPane pane = new JEditorPane("text/html", message);
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.setBorder(null);
        // Makes the label font set next apply to HTML text that names no font of its own.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(UIManager.getFont("Label.font"));
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // getURL is null when the link cannot form a URL, such as a relative one; the
                    // raw href text is opened instead.
                    BrowserLauncher.openURL(e.getURL() != null ? e.getURL().toString() : e.getDescription());
                }
            }
        });
        return pane;
    }

    private static class JOptionPaneDialog extends JDialog {
        Action chosen;
        ActionEvent chosenEvent;

        JOptionPaneDialog(Component parent, String title) {
            // A null parent stays null and gives an ownerless dialog; any other component is
            // replaced by its window.
            super(parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
                    title, ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        }
    }
}
