package com.wellarel.commons.ui;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.testng.annotations.Test;

/**
 * The two-list selector's body: a MatrixPanel of labels over lists with a centred LeftSidePanel
 * column of buttons between them.
 */
public class TwinListSelectionLayoutTest
{
    @Test
    public void bodyIsLaidOutAsMatrixWithCentredButtonColumn()
    {
        TwinListSelection<String> selector = new TwinListSelection<String>(String.class);
        JPanel body = selector.bodyPanel;

        // A tall list makes the button column's cell taller than the buttons.
        body.getComponent(3).setPreferredSize(new Dimension(150, 300));
        body.setSize(body.getPreferredSize());
        body.doLayout();

        // Row one: the two labels and an empty label made from "" in the middle cell.
        Component middleLabel = body.getComponent(1);
        assertTrue(middleLabel instanceof JLabel);
        assertEquals(((JLabel) middleLabel).getText(), "");

        // Each column starts at the same x in both rows; 10 pixels between columns, 5 between rows.
        Rectangle selectedLabel = body.getComponent(0).getBounds();
        Rectangle selectionScroll = body.getComponent(3).getBounds();
        Rectangle buttons = body.getComponent(4).getBounds();
        Rectangle unselectedScroll = body.getComponent(5).getBounds();
        assertEquals(selectionScroll.x, selectedLabel.x);
        assertEquals(selectionScroll.y, selectedLabel.y + selectedLabel.height + 5);
        assertEquals(buttons.x, selectionScroll.x + selectionScroll.width + 10);
        assertEquals(unselectedScroll.x, buttons.x + buttons.width + 10);

        // The buttons come out in order, 10 pixels apart, all as wide as their column.
        JPanel column = (JPanel) body.getComponent(4);
        // The body's layout does not lay out the column's own buttons.
        column.doLayout();
        Rectangle first = column.getComponent(0).getBounds();
        Rectangle last = column.getComponent(3).getBounds();
        for (int i = 1; i < 4; i++) {
            Rectangle above = column.getComponent(i - 1).getBounds();
            Rectangle below = column.getComponent(i).getBounds();
            assertEquals(below.y, above.y + above.height + 10);
            assertEquals(below.width, column.getWidth());
        }
        // Alignment 1 centres the stack in the cell's height.
        assertEquals(column.getHeight(), 300);
        int spare = column.getHeight() - (last.y + last.height - first.y);
        assertTrue(spare > 0);
        // The spare height is split above and below the stack. One pixel of rounding is allowed
        // when spare is odd.
        assertTrue(Math.abs(first.y - spare / 2) <= 1);
    }
}
