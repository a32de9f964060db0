package com.wellarel.commons.ui.layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * A panel framed with a title bar that shows the panel's name. A collapsible one folds down to its
 * title bar, and back, when the title bar is clicked. The frame and title bar are painted in
 * paintBorder, inside any border the panel is given.
 */
public class JTitledPanel extends JPanel
{
    public static final Color darkBlue = new Color(51, 85, 136);
    public static final Color lightBlue = new Color(184, 204, 232);
    public static final Color lighterBlue = new Color(226, 235, 247);

    /** Width of the frame at the sides and bottom. */
    private static final int FRAME = 3;

    /** Height of the title bar. */
    protected int nameAreaHeight;

    private boolean collapsible;
    private boolean collapsed = false;
    /** Space between the frame and the contents. */
    private int inset = 0;


    public JTitledPanel(String title, Component contents)
    {
        // The contents fill the space inside the frame.
        this(title, new BorderLayout(), false);
        add(contents, BorderLayout.CENTER);
    }


    public JTitledPanel(String title, LayoutManager layout)
    {
        this(title, layout, false);
    }


    public JTitledPanel(String title, LayoutManager layout, boolean collapsible)
    {
        super(layout);
        setName(title);
        setBackground(lighterBlue);
        this.collapsible = collapsible;

        // Bold title line height plus 6 pixels; fixed here, so a later font change does not resize
        // the title bar.
        nameAreaHeight = getFontMetrics(getTitleFont()).getHeight() + 6;

        if (collapsible) {
            addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // The border alone, without the title bar this class adds, so the title bar
                    // starts at its top.
                    Insets border = JTitledPanel.super.getInsets();

                    // Only clicks on the title bar toggle; clicks elsewhere on the panel are
                    // ignored.
                    if ((e.getY() >= border.top) && (e.getY() < border.top + nameAreaHeight)) {
                        setCollapsed(!JTitledPanel.this.collapsed);
                    }
                }
            });
        }
    }


    private Font getTitleFont()
    {
        return getFont().deriveFont(Font.BOLD);
    }


    /** The title shown is the panel's name. */
    public void setName(String name)
    {
        super.setName(name);
        repaint();
    }


    /** Set the space between the frame and the contents. */
    public void setInset(int inset)
    {
        this.inset = inset;
        revalidate();
        repaint();
    }


    public boolean isCollapsed()
    {
        return collapsed;
    }


    public void setCollapsed(boolean collapsed)
    {
        // A panel made without collapsible never collapses, whatever it is asked.
        if (collapsible && (this.collapsed != collapsed)) {
            this.collapsed = collapsed;
            revalidate();
            repaint();
        }
    }


    /** Border insets plus title bar, frame and inset; a collapsed panel has no inset. */
    public Insets getInsets()
    {
        Insets border = super.getInsets();
        // The inset is dropped while collapsed, so the height shrinks to the title bar and frame.
        int pad = isCollapsed() ? 0 : inset;

        return new Insets(border.top + nameAreaHeight + pad, border.left + FRAME + pad,
            border.bottom + FRAME + pad, border.right + FRAME + pad);
    }


    public Insets getInsets(Insets result)
    {
        Insets all = getInsets();

        result.set(all.top, all.left, all.bottom, all.right);

        return result;
    }


    /** A collapsed panel is as high as its title bar and frame. */
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();

        if (isCollapsed()) {
            Insets insets = getInsets();

            // Height from the insets alone: a 20-pixel bar and a 3-pixel frame with no border give
            // 23. The width stays that of the open panel.
            size = new Dimension(size.width, insets.top + insets.bottom);
        }

        return size;
    }


    public Dimension getMinimumSize()
    {
        Dimension size = super.getMinimumSize();

        if (isCollapsed()) {
            Insets insets = getInsets();

            size = new Dimension(size.width, insets.top + insets.bottom);
        }

        return size;
    }


    /** The contents of a collapsed panel are given no room. */
    public void doLayout()
    {
        if (isCollapsed()) {
            for (Component c : getComponents()) {
                // Zero bounds hide the contents without changing their visibility.
                c.setBounds(0, 0, 0, 0);
            }
        } else {
            super.doLayout();
        }
    }


    /** Paint the border, then the frame and title bar inside it. */
    protected void paintBorder(Graphics g)
    {
        super.paintBorder(g);

        // The border's insets only; the frame and title bar are drawn inside the border.
        Insets border = super.getInsets();
        int x = border.left;
        int y = border.top;
        int w = getWidth() - border.left - border.right;
        int h = getHeight() - border.top - border.bottom;
        // A copy, so the hints and paint set here do not carry over to later painting; disposed at
        // the end.
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // The gradient runs downward over the title bar only.
        g2.setPaint(new GradientPaint(0, y, lightBlue, 0, y + nameAreaHeight, lighterBlue));
        g2.fillRect(x, y, w, nameAreaHeight);

        g2.setColor(darkBlue);
        // drawRect covers one pixel more than its size, hence the minus 1.
        g2.drawRect(x, y, w - 1, h - 1);
        g2.drawLine(x, y + nameAreaHeight - 1, x + w - 1, y + nameAreaHeight - 1);

        int textX = x + 6;
        int middle = y + nameAreaHeight / 2;

        if (collapsible) {
            // A triangle pointing down when open, right when collapsed.
            Polygon arrow = new Polygon();

            if (isCollapsed()) {
                arrow.addPoint(textX, middle - 4);
                arrow.addPoint(textX + 6, middle);
                arrow.addPoint(textX, middle + 4);
            } else {
                arrow.addPoint(textX - 1, middle - 3);
                arrow.addPoint(textX + 7, middle - 3);
                arrow.addPoint(textX + 3, middle + 2);
            }

            g2.fillPolygon(arrow);
            // The title starts past the arrow.
            textX += 12;
        }

        if (getName() != null) {
            g2.setFont(getTitleFont());

            FontMetrics fm = g2.getFontMetrics();

            // Puts the text's visible height centred on the bar's middle.
            g2.drawString(getName(), textX, middle + (fm.getAscent() - fm.getDescent()) / 2);
        }

        g2.dispose();
    }
}
