/*
 * Makes a JButton look like a hyperlink. Its face, border and focus painting are turned off, its
 * font is underlined and its cursor is a hand. A model listener switches the text between two
 * colours as the mouse rolls over it.
 */
package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button drawn as an underlined text link, with a hand cursor and no button face.
 */
public class LinkButton extends JButton {
    private static final Color linkColor = new Color(0x1a, 0x3e, 0xa8);
    private static final Color hoverColor = new Color(0x3d, 0x72, 0xe6);

    public LinkButton(AbstractAction action) {
        super(action);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setRolloverEnabled(true);

        // deriveFont with an attribute map keeps the current font's face and size and only adds
        // the underline.
        Map<TextAttribute, Object> underline = new HashMap<TextAttribute, Object>();
        underline.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        setFont(getFont().deriveFont(underline));
        setForeground(linkColor);

        // Rollover events come only because setRolloverEnabled is on. Every model change,
        // including pressed and armed, sets the colour again from the rollover state alone.
        getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setForeground(getModel().isRollover() ? hoverColor : linkColor);
            }
        });
    }
}
