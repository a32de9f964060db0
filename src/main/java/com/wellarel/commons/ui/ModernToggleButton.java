package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A flat toggle button with a rounded gradient face, made to be set side by side with others as
 * one segmented control. The button style says which segment it is, and so which of its ends are
 * rounded.
 */
public class ModernToggleButton extends JToggleButton {
    /** A button on its own, rounded at both ends. */
    public static final int ALONE = 0;
    /** The right end of a row of buttons. */
    public static final int RIGHT = 1;
    /** A button between two others, with square ends. */
    public static final int MIDDLE = 2;
    /** The left end of a row of buttons. */
    public static final int LEFT = 3;

    private static final int ARC = 8;
    private static final Color selectedTop = new Color(0x71, 0x85, 0xab);
    private static final Color selectedBottom = new Color(0xa1, 0xb0, 0xcf);
    private static final Color plainTop = Color.white;
    private static final Color plainBottom = new Color(0xdc, 0xe2, 0xee);
    private static final Color hoverBottom = new Color(0xc4, 0xcf, 0xe4);

    private int buttonStyle = ALONE;

    public ModernToggleButton() {
        init();
    }

    public ModernToggleButton(Icon icon, int buttonStyle) {
        super(icon);
        this.buttonStyle = buttonStyle;
        init();
    }

    private void init() {
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        // Not opaque, so the parent shows through outside the rounded corners.
        setOpaque(false);
        setRolloverEnabled(true);
        setMargin(new Insets(3, 6, 3, 6));
    }

    /**
     * One of ALONE, LEFT, MIDDLE and RIGHT.
     */
    public void setButtonStyle(int buttonStyle) {
        this.buttonStyle = buttonStyle;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        // Hints and paint are set on a copy, so the graphics that super.paintComponent uses for
        // the icon and text are left as they were.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // One less than the size, so the outline drawn at x = w and y = h stays inside the
        // component; a 60-pixel-wide button draws its right edge at 59.
        int w = getWidth() - 1;
        int h = getHeight() - 1;
        Area face = new Area(new RoundRectangle2D.Float(0, 0, w, h, ARC, ARC));
        // Square ends are made by filling in the rounded corners of that half.
        if (buttonStyle == RIGHT || buttonStyle == MIDDLE) {
            // RIGHT and MIDDLE have a square left end.
            face.add(new Area(new Rectangle(0, 0, w / 2, h)));
        }
        if (buttonStyle == LEFT || buttonStyle == MIDDLE) {
            // The width w - w / 2 lets the two halves cover the whole width when w is odd; w = 59
            // gives 29 and 30.
            face.add(new Area(new Rectangle(w / 2, 0, w - w / 2, h)));
        }

        ButtonModel model = getModel();
        Color top, bottom;
        // A button held down looks selected while the mouse is pressed.
        if (model.isSelected() || model.isPressed()) {
            top = selectedTop;
            bottom = selectedBottom;
        } else {
            top = plainTop;
            bottom = model.isRollover() ? hoverBottom : plainBottom;
        }
        g2.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
        g2.fill(face);
        g2.setColor(isEnabled() ? Colors.dark : Color.gray);
        g2.draw(face);
        g2.dispose();

        // The icon and text are painted over the face; with the content area not filled, nothing
        // covers the gradient.
        super.paintComponent(g);
    }
}
