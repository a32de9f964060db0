/*
 * Shows one tooltip at a time in a single shared, always-on-top window owned by the application
 * frame. Each call to show hides the previous tip and moves the hide listeners from the old
 * component to the new one. A focus loss, mouse press or key press on the current target then
 * hides the tip.
 */
package com.wellarel.commons.ui;

import com.wellarel.commons.Commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class ToolTip {
    private static JWindow window = new JWindow(Commons.getAppFrame());
    private static JLabel label = new JLabel() {
        public boolean isRequestFocusEnabled() {
            return true;
        }
    };
    private static Component lastComponent;

    private static FocusAdapter focusAdapter;
    private static MouseAdapter mouseAdapter;
    private static KeyAdapter keyAdapter;

    static {
        window.getContentPane().setBackground(Colors.tooltipbackground);
        window.getContentPane().add(label);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        label.setFont(new Font("Dialog", Font.PLAIN, 10));

        focusAdapter = new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                clear();
            }
        };

        mouseAdapter = new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                clear();
            }
        };

        keyAdapter = new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                clear();
            }
        };
    }

    /**
     * Detaches the hide listeners from the last target and hides the window; before any tip is
     * shown lastComponent is null, so each removal throws and the exception is ignored.
     */
    private static void clear() {
        try {
            lastComponent.removeFocusListener(focusAdapter);
        } catch (Exception ex) {
        }

        try {
            lastComponent.removeMouseListener(mouseAdapter);
        } catch (Exception ex) {
        }

        try {
            lastComponent.removeKeyListener(keyAdapter);
        } catch (Exception ex) {
        }

        window.setVisible(false);
    }

    /**
     * The target must be showing on screen for getLocationOnScreen to succeed; offset is added to
     * its top-left corner, so a target at (200, 300) with offset (0, 20) puts the tip at (200,
     * 320).
     */
    public static void show(String text, Component target, Point offset) {
        clear();

        lastComponent = target;

        label.setText(text);
        // Packing after the text is set sizes the window to fit the new label.
        window.pack();
        Point screenLoc = (target).getLocationOnScreen();
        screenLoc.translate(offset.x, offset.y);
        window.setLocation(screenLoc);
        window.setVisible(true);
        window.setAlwaysOnTop(true);

        lastComponent.addFocusListener(focusAdapter);
        lastComponent.addMouseListener(mouseAdapter);
        lastComponent.addKeyListener(keyAdapter);
    }

}
