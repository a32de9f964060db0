/*
 * Lightweight button that paints an icon. While the pointer is over it, it is filled light blue
 * with a dark blue border, or dark blue while pressed, and the icon then shifts one pixel down and
 * right. A mouse listener keeps the over and down flags and repaints on each change. A release
 * calls the single stored ActionListener only if the pointer is still over the button and a press
 * was recorded. Tooltip text comes from the ValueAction's name when the button was built from one.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.commons.ui.layout.JTitledPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class FlatImageButton extends JComponent
{
    /**
     * down is set on press and cleared on release, and over is set on enter and cleared on exit.
     * Both together mean the button is drawn pressed.
     */
    boolean down = false;
    boolean over = false;
    /**
     * Only the ValueAction constructor sets this. With any other constructor it stays null, and
     * getToolTipText returns null.
     */
    ValueAction action;
    Icon icon;

    public FlatImageButton(Action action, Icon icon)
    {
        this(icon);
        addActionListener(action);
    }

    public FlatImageButton(Action action, Icon icon, String toolTip)
    {
        this(icon);
        setToolTipText(toolTip);
        addActionListener(action);
    }

    public FlatImageButton(ValueAction action, int width)
    {
        this(action.getIcon());
        // Setting a non-null tooltip registers the button with the tooltip manager, so Swing asks
        // the overridden getToolTipText for the actual text.
        setToolTipText("");
        this.action = action;
        addActionListener(action);
    }
    
    /**
     * Any exception, including the one from a null action, yields null, and then no tooltip is
     * shown.
     */
    public String getToolTipText()
    {
        try 
        {
            return action.getName();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public FlatImageButton(Icon icon)
    {
        this.icon = icon;
        setOpaque(false);
        addMouseListener(new MouseListener()
                         {
                            public void mouseClicked(MouseEvent e) 
                            {
                            }

                            public void mouseEntered(MouseEvent e) 
                            {
                                over = true;
                                repaint();
                            }

                            public void mouseExited(MouseEvent e)
                            {
                                over = false;
                                repaint();
                            }

                            public void mousePressed(MouseEvent e)
                            {
                                down = true;
                                repaint();
                            }

                            public void mouseReleased(MouseEvent e)
                            {
                                // Pressing and then dragging off the button clears over, so
                                // releasing outside it cancels the action.
                                if (over && down && listener != null)
                                    listener.actionPerformed(new ActionEvent(
                                        FlatImageButton.this, 0, null));
                                // down is cleared after the listener runs, and the repaint then
                                // shows the idle state.
                                down = false;
                                repaint();                                
                            }});
    }

    private ActionListener listener;

    /**
     * Replaces rather than adds, so only the most recently set listener is called.
     */
    public void addActionListener(ActionListener listener)
    {
        this.listener = listener;
    }

    public Dimension getPreferredSize()
    {
        try
        {
            // Adds 3 pixels to each dimension, so a 16x16 icon gives 19x19. A null icon throws,
            // and the fallback size of 20x20 is used.
            return new Dimension(icon.getIconWidth() + 3, icon.getIconHeight() + 3);
        }
        catch (Exception e)
        {
            return new Dimension(20, 20);
        }
    }

    protected void paintComponent(Graphics g)
    {
        // The highlight is drawn only while over is set. The icon below is drawn at offset 2, or
        // at 3 when pressed with the pointer inside.
        if (over)
        {
            g.setColor(down ? JTitledPanel.darkBlue : JTitledPanel.lightBlue);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(JTitledPanel.darkBlue);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }

        if (icon == null)
        {
            // draw an ugly block to indicate error
            g.setColor(Color.black);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        else // paint the icon as usual
            icon.paintIcon(this, g, down && over ? 3 : 2, down && over ? 3 : 2);
    }
}
