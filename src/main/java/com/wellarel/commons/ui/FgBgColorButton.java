package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * A button with a foreground colour square over a background colour square, as in paint
 * programs. Clicking the upper-left square picks the foreground colour, the lower-right one the
 * background colour; the action is then fired with id FOREGROUND or BACKGROUND. Cancelling the
 * chooser fires nothing.
 */
public class FgBgColorButton extends JButton {
    /** Event id of a new foreground colour. */
    public static final int FOREGROUND = 1;
    /** Event id of a new background colour. */
    public static final int BACKGROUND = 2;

    private Color foregroundValue;
    private Color backgroundValue;
    /**
     * Starts at (0, 0), so an action fired before any mouse press picks the foreground square.
     */
    private Point pressedAt = new Point();

    public FgBgColorButton(Color foreground, Color background) {
        this.foregroundValue = foreground;
        this.backgroundValue = background;
        setFocusable(false);
        setToolTipText("Text and Highlight Color");
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                pressedAt = e.getPoint();
            }
        });
    }

    public Color getForegroundValue() {
        return foregroundValue;
    }

    public Color getBackgroundValue() {
        return backgroundValue;
    }

    public Dimension getPreferredSize() {
        return new Dimension(30, 30);
    }

    /**
     * The press point picks the square: above the diagonal from lower-left to upper-right is the
     * foreground square.
     */
    protected void fireActionPerformed(ActionEvent e) {
        // The test is x / w + y / h < 1, multiplied out to stay in integers. On a 30 x 30 button a
        // press at (10, 10) gives 600 < 900, foreground; at (20, 20) it gives 1200, background.
        boolean foreground = pressedAt.x * getHeight() + pressedAt.y * getWidth() < getWidth() * getHeight();
        Color picked = RecentColorChooser.showDialog(foreground ? "Text Color" : "Highlight Color",
                foreground ? foregroundValue : backgroundValue);
        // A cancelled chooser changes nothing and fires no event.
        if (picked == null) {
            return;
        }
        if (foreground) {
            foregroundValue = picked;
        } else {
            backgroundValue = picked;
        }
        repaint();
        // The event id is FOREGROUND or BACKGROUND instead of ACTION_PERFORMED, so listeners must
        // check getID to tell the two colours apart.
        super.fireActionPerformed(new ActionEvent(this, foreground ? FOREGROUND : BACKGROUND,
                e.getActionCommand(), e.getWhen(), e.getModifiers()));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth();
        int h = getHeight();
        // Each square is 5/9 of the size, inset by 1/8. On 30 px: sw = 16, foreground at 3..18,
        // background at 11..26, overlapping by 8 px.
        int sw = w * 5 / 9;
        int sh = h * 5 / 9;
        // background square first, lower right, so the foreground square lies over it
        GraphicsUtil.paintColorSquare(g, backgroundValue, w - sw - w / 8, h - sh - h / 8, sw, sh);
        GraphicsUtil.paintColorSquare(g, foregroundValue, w / 8, h / 8, sw, sh);
    }
}
