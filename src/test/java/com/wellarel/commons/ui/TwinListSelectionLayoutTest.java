package com.wellarel.commons.ui;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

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
        assertTrue(Math.abs(first.y - spare / 2) <= 1);
    }

    /**
     * The selector shows its body; a selection set from outside leaves the available side, and
     * the buttons work before anything is available and after the selection is cleared.
     */
    @Test
    public void selectionMovesItemsBetweenTheLists()
    {
        TwinListSelection<String> selector = new TwinListSelection<String>(String.class);
        assertTrue(selector.getPreferredSize().height > 0);
        JButton addAll = (JButton) ((JPanel) selector.bodyPanel.getComponent(4)).getComponent(2);
        addAll.doClick();

        selector.setAvailable(new ArrayList<String>(List.of("Horns", "Flex", "Zone")));
        selector.setSelection(new ArrayList<String>(List.of("Flex")));
        JList available = (JList) ((JScrollPane) selector.bodyPanel.getComponent(5)).getViewport().getView();
        assertEquals(available.getModel().getSize(), 2);
        assertEquals(available.getModel().getElementAt(1), "Zone");

        selector.setSelection(null);
        assertEquals(available.getModel().getSize(), 3);
        addAll.doClick();
        assertEquals(selector.getSelection(), List.of("Horns", "Flex", "Zone"));
        assertEquals(available.getModel().getSize(), 0);
    }
}
