package com.wellarel.commons.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A colour chooser dialog with a row of the colours most recently picked in it, kept across runs
 * in the user preferences.
 */
public class RecentColorChooser {
    private static final int MAX_RECENT = 12;
    private static final String KEY = "recentColors";

    /**
     * Shows a modal chooser starting at the initial colour. Returns the colour picked, which
     * becomes the first recent colour, or null when the dialog was cancelled.
     */
    public static Color showDialog(String title, Color initial) {
        // A null initial colour starts the chooser at black.
        final JColorChooser chooser = new JColorChooser(initial != null ? initial : Color.black);

        JPanel recentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
        recentPanel.add(new JLabel("Recent:"));
        for (final Color c : getRecentColors()) {
            JButton swatch = new JButton();
            swatch.setBackground(c);
            swatch.setOpaque(true);
            swatch.setContentAreaFilled(false);
            swatch.setBorder(BorderFactory.createLineBorder(Color.darkGray));
            swatch.setPreferredSize(new Dimension(18, 18));
            swatch.setToolTipText("RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
            swatch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chooser.setColor(c);
                }
            });
            recentPanel.add(swatch);
        }

        // One-element holder so the OK listener can set it; it stays null on cancel, which has no
        // listener.
        final Color[] result = new Color[1];
        JDialog dialog = JColorChooser.createDialog(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title, true,
                chooser, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        result[0] = chooser.getColor();
                    }
                }, null);
        // createDialog puts the chooser in the centre of the dialog; the recent row goes above it.
        ((JComponent) dialog.getContentPane()).add(recentPanel, BorderLayout.NORTH);
        dialog.pack();
        // Modal, so this blocks until the dialog is closed.
        dialog.setVisible(true);
        dialog.dispose();

        if (result[0] != null) {
            addRecentColor(result[0]);
        }
        return result[0];
    }

    static List<Color> getRecentColors() {
        List<Color> colors = new ArrayList<Color>();
        // An empty preference splits into one empty entry, which the length check skips.
        String stored = prefs().get(KEY, "");
        for (String s : stored.split(",")) {
            if (s.length() > 0) {
                try {
                    // Parsed as a long because an opaque colour is stored with its top bit set,
                    // e.g. "ff336699", which is too big for an int; the cast keeps the low 32
                    // bits, and the alpha is kept.
                    colors.add(new Color((int) Long.parseLong(s, 16), true));
                } catch (NumberFormatException e) {
                    // an entry written by something else is skipped
                }
            }
        }
        return colors;
    }

    static void addRecentColor(Color color) {
        List<Color> colors = getRecentColors();
        // A colour picked again moves to the front instead of appearing twice.
        colors.remove(color);
        colors.add(0, color);
        StringBuilder sb = new StringBuilder();
        // Only the first MAX_RECENT colours are written back; older ones are dropped.
        for (int i = 0; i < colors.size() && i < MAX_RECENT; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(Integer.toHexString(colors.get(i).getRGB()));
        }
        prefs().put(KEY, sb.toString());
    }

    private static Preferences prefs() {
        return Preferences.userNodeForPackage(RecentColorChooser.class);
    }
}
