package com.wellarel.commons.ui;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A flat toolbar button showing only its icon, with its name as tooltip; the button face and
 * border appear while the mouse is over it. It never takes the focus, so actions run on the
 * component the user was working in.
 */
public class HoverButton extends JButton {

    public HoverButton(String name, Icon icon) {
        super(icon);
        init(name);
    }

    public HoverButton(String name, Icon icon, Action action) {
        super(action);
        // Keeps the action's name off the face; the icon set next replaces any icon the action
        // brought.
        setHideActionText(true);
        setIcon(icon);
        init(name);
    }

    private void init(String name) {
        setToolTipText(name);
        setFocusable(false);
        setRolloverEnabled(true);
        setMargin(new Insets(2, 2, 2, 2));
        // Starts flat until the model reports a rollover or press.
        showFace(false);
        getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                ButtonModel model = getModel();
                // A disabled button stays flat even under the mouse.
                showFace(model.isEnabled() && (model.isRollover() || model.isPressed()));
            }
        });
    }

    private void showFace(boolean show) {
        // Border and content area always switch together, so the border flag stands for both.
        if (isBorderPainted() != show) {
            setBorderPainted(show);
            setContentAreaFilled(show);
        }
    }
}
