package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * A button showing a colour swatch. Clicking it opens the colour chooser; when a colour is picked
 * it becomes the button's colour and the button's action is fired with the button as source.
 * Cancelling the chooser fires nothing.
 */
public class ColorSwatchButton extends JButton {
    private Color colorValue;

    public ColorSwatchButton(Color color) {
        this.colorValue = color;
        setMargin(new Insets(3, 3, 3, 3));
        setFocusable(false);
        setToolTipText("Color");
    }

    public Color getColorValue() {
        return colorValue;
    }

    protected void fireActionPerformed(ActionEvent e) {
        // The chooser opens here, so every trigger, whether a click, a key or doClick, goes
        // through it. On cancel the listeners are not told.
        Color picked = RecentColorChooser.showDialog(getToolTipText(), colorValue);
        if (picked == null) {
            return;
        }
        colorValue = picked;
        repaint();
        super.fireActionPerformed(e);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Insets in = getInsets();
        // The largest square inside the insets, centred on the button.
        int size = Math.min(getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
        int x = (getWidth() - size) / 2;
        int y = (getHeight() - size) / 2;
        GraphicsUtil.paintColorSquare(g, colorValue, x, y, size, size);
    }
}
