/*
 * Checks that JSlidePane, sliding a 1000 pixel view in a 300 pixel pane, can slide to the view's
 * end.
 */
package com.wellarel.commons.ui;

import static org.testng.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.testng.annotations.Test;

/**
 * The stencil palette slides in a pane shorter than itself, between an arrow at each end.
 */
public class JSlidePaneTest {

    @Test
    public void viewSlidToTheEndShowsItsLastRowsBetweenTheArrows() {
        JPanel view = new JPanel();
        view.setPreferredSize(new Dimension(100, 1000));
        JSlidePane pane = new JSlidePane();
        pane.setViewportView(view);
        pane.setSize(100, 300);
        pane.doLayout();
        // Slides past the end; the next layout places the viewport and the view.
        pane.slide(1000);
        pane.doLayout();
        // The viewport is inset 14 pixels at each end for the arrows, leaving 300 - 28 = 272.
        assertEquals(pane.getViewport().getBounds(), new Rectangle(0, 14, 100, 300 - 2 * 14));
        Rectangle shown = pane.getViewport().getViewRect();
        // The shown part ends at the view's last pixel row.
        assertEquals(shown.y + shown.height, 1000);
    }
}
