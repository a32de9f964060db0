package com.wellarel.commons.ui.layout;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.testng.annotations.Test;

/**
 * The item panels built the way the dialogs build them, and the placement rules of their layouts.
 */
public class PanelLayoutTest
{
    /**
     * doLayout does not recurse, so direct children are laid out here too. Deeper nesting is not.
     */
    private static void layOut(Container panel, int width, int height)
    {
        panel.setSize(width, height);
        panel.doLayout();

        for (Component c : panel.getComponents()) {
            if (c instanceof Container) {
                ((Container) c).doLayout();
            }
        }
    }


    private static int bottom(Component c)
    {
        return c.getY() + c.getHeight();
    }


    /** As in the licence dialog: label, field, a 20 pixel gap, then a centred button row. */
    @Test
    public void leftSidePanelStacksItemsInOrderWithGaps()
    {
        JTextField email = new JTextField(20);
        JButton trial = new JButton("Trial");
        JButton activate = new JButton("Activate");
        // Alignment 1 is FlowLayout.CENTER. The Integer 50 between the buttons becomes a spacer.
        FlowPanel buttons = new FlowPanel(1, 10, 10, new Object[] { trial, 50, activate });
        // The string becomes a JLabel and the Integer 20 a spacer, so there are four components.
        LeftSidePanel panel = new LeftSidePanel(0, 2, true, new Object[] { "E-mail", email, 20, buttons });

        assertEquals(panel.getComponentCount(), 4);
        // The 40 spare pixels are not spread between items: the positions still follow only the
        // gaps.
        layOut(panel, 400, panel.getPreferredSize().height + 40);

        Component label = panel.getComponent(0);
        assertEquals(((JLabel) label).getText(), "E-mail");
        assertEquals(label.getY(), 0);
        assertEquals(email.getY(), bottom(label) + 2);
        // 2 pixels of gap, the 20 pixel spacer, then 2 pixels of gap again.
        assertEquals(buttons.getY(), bottom(email) + 2 + 20 + 2);
        assertEquals(email.getWidth(), 400);
        assertEquals(buttons.getWidth(), 400);

        // 50 pixels of spacer between the buttons, plus the row's gap on each side of it.
        assertEquals(activate.getX(), trial.getX() + trial.getWidth() + 10 + 50 + 10);
        int rowWidth = activate.getX() + activate.getWidth() - trial.getX();
        // The row is centred in the 400 pixels, within one pixel of rounding.
        assertTrue(Math.abs(trial.getX() - (400 - rowWidth) / 2) <= 1);
    }


    /** As in the FastTrade Manager: a long line of HTML text wraps at the width of the row below it. */
    @Test
    public void htmlTextWrapsAtWidestOtherItem()
    {
        // An html label's preferred width is that of its unwrapped line, more than 2000 pixels
        // here.
        JLabel text = new JLabel("<html>" + "Welcome to the FastTrade Manager. ".repeat(10));
        JSpacer row = new JSpacer(800, 25);
        LeftSidePanel panel = new LeftSidePanel(0, 0, true, new Object[] { text, row });

        assertTrue(text.getPreferredSize().width > 2000);
        // The wrapping text does not widen the panel. The 800 pixel row sets its preferred width.
        assertEquals(panel.getPreferredSize().width, 800);
        layOut(panel, 800, panel.getPreferredSize().height);
        assertEquals(text.getWidth(), 800);
        // The text wraps to more than two lines at 800 pixels.
        assertTrue(text.getHeight() > 2 * new JLabel("<html>a").getPreferredSize().height);
        assertEquals(row.getY(), bottom(text));
        assertEquals(bottom(row), panel.getHeight());
    }


    /** The plain item list may start with the settings: alignment, gap and fill. */
    @Test
    public void leadingSettingsInItemListAreTakenAsSettings()
    {
        JButton a = new JButton("a");
        JButton b = new JButton("b");
        // The leading 0, 10 and true are settings, not items, so only the two buttons are added.
        LeftSidePanel panel = new LeftSidePanel(0, 10, true, a, b);

        assertEquals(panel.getComponentCount(), 2);
        layOut(panel, 300, 200);
        assertEquals(b.getY(), bottom(a) + 10);
        assertEquals(a.getWidth(), 300);

        // Not filled: a component keeps its preferred width against the left side.
        LeftSidePanel narrow = new LeftSidePanel(0, 5, new JButton("c"));
        layOut(narrow, 300, 100);
        assertEquals(narrow.getComponent(0).getX(), 0);
        assertEquals(narrow.getComponent(0).getWidth(), narrow.getComponent(0).getPreferredSize().width);

        JComboBox zoom = new JComboBox();
        // "Zoom:" becomes a label and 6 a spacer: three components.
        FlowPanel flow = new FlowPanel(FlowLayout.RIGHT, "Zoom:", 6, zoom);
        assertEquals(((FlowLayout) flow.getLayout()).getAlignment(), FlowLayout.RIGHT);
        assertEquals(flow.getComponentCount(), 3);
    }


    /** As in the image dialog: items in a BottomPanel line up at their bottoms. */
    @Test
    public void bottomPanelAlignsBottomsAndTopPanelTops()
    {
        LeftSidePanel width = new LeftSidePanel(new Object[] { "Width", new JTextField(10) });
        // The " X " label is shorter than the field panel, so bottom alignment moves it down.
        BottomPanel bottomRow = new BottomPanel(new Object[] { width, " X " });
        layOut(bottomRow, bottomRow.getPreferredSize().width, bottomRow.getPreferredSize().height);
        assertEquals(bottom(bottomRow.getComponent(1)), bottom(width));
        assertTrue(bottomRow.getComponent(1).getY() > 0);

        // The "c" label is shorter than the two-line panel, yet it starts at the top.
        TopPanel topRow = new TopPanel(new Object[] { new LeftSidePanel(new Object[] { "a", "b" }), "c" });
        layOut(topRow, topRow.getPreferredSize().width, topRow.getPreferredSize().height);
        assertEquals(topRow.getComponent(1).getY(), 0);
    }


    /** Components are given in the order centre, north, west, south, east; null leaves a place empty. */
    @Test
    public void borderPanelPlacesComponentsByPosition()
    {
        JComboBox team = new JComboBox();
        JButton addTeam = new JButton("+");
        JLabel label = new JLabel("List:");
        // Centre, north, west, south, east, with null for no component. 5 is the horizontal gap.
        BorderPanel panel = new BorderPanel(5, team, null, label, null, addTeam);
        BorderLayout layout = (BorderLayout) panel.getLayout();

        assertSame(layout.getLayoutComponent(BorderLayout.CENTER), team);
        assertSame(layout.getLayoutComponent(BorderLayout.WEST), label);
        assertSame(layout.getLayoutComponent(BorderLayout.EAST), addTeam);
        assertEquals(layout.getHgap(), 5);
    }


    /** As in the trade dialog: an Integer takes a matrix cell, and columns are as wide as their widest item. */
    @Test
    public void matrixPanelSizesColumnsToWidestAndFillsCells()
    {
        JTextField field = new JTextField(10);
        JTextField other = new JTextField(20);
        // The Integer 0 fills the empty first cell of row two, so the other field lines up with
        // the first field's column.
        MatrixPanel panel = new MatrixPanel(2, 2, 10, 5, new Object[] { "From:", field, 0, other });
        layOut(panel, panel.getPreferredSize().width, panel.getPreferredSize().height);

        assertEquals(other.getX(), field.getX());
        assertEquals(field.getWidth(), other.getWidth());
        assertEquals(field.getX(), panel.getComponent(0).getWidth() + 10);
        assertEquals(other.getY(), bottom(field) + 5);
        // The label is stretched to its row's height.
        assertEquals(panel.getComponent(0).getHeight(), field.getHeight());
    }


    /** A collapsible titled panel shrinks to its title bar and frame, and gives its contents no room. */
    @Test
    public void titledPanelCollapsesToTitleBar()
    {
        JTitledPanel panel = new JTitledPanel("Pass", new LeftSideLayout(0, 2, true), true);
        JButton icon = new JButton("icon");
        panel.add(icon);
        assertEquals(panel.getName(), "Pass");

        panel.setCollapsed(true);
        assertTrue(panel.isCollapsed());
        // The collapsed panel is the title bar plus 3 pixels of frame.
        assertEquals(panel.getPreferredSize().height, panel.nameAreaHeight + 3);
        layOut(panel, 100, panel.nameAreaHeight + 3);
        // Collapsed, the contents are laid out with no height.
        assertEquals(icon.getHeight(), 0);

        panel.setCollapsed(false);
        layOut(panel, 100, panel.getPreferredSize().height);
        // Opened again, the contents start just below the title area.
        assertEquals(icon.getY(), panel.nameAreaHeight);
        assertEquals(icon.getHeight(), icon.getPreferredSize().height);

        // A panel that is not collapsible never collapses.
        JTitledPanel fixed = new JTitledPanel("Editor", new BorderLayout(), false);
        fixed.setCollapsed(true);
        assertFalse(fixed.isCollapsed());
    }


    /** As in the play editor: the second side collapses and opens again at its former share. */
    @Test
    public void smartSplitPaneCollapsesAndReopensAtFormerShare()
    {
        JPanel bottomSide = new JPanel();
        JSmartSplitPane split = new JSmartSplitPane(JSplitPane.VERTICAL_SPLIT, 1, new JPanel(), bottomSide);
        // Weight 1.0 gives all extra height to the first side, so a taller pane changes the pixel
        // location.
        split.setResizeWeight(1.0);
        layOut(split, 300, 400);
        split.setDividerLocationRel(0.75);
        layOut(split, 300, 400);
        double open = split.getDividerLocationRel();

        split.setCollapsed(true);
        // Resizing while collapsed keeps the stored share unchanged.
        layOut(split, 300, 600);
        assertTrue(split.isCollapsed());
        assertEquals(bottomSide.getHeight(), 0);
        assertEquals(split.getDividerLocationRel(), open);

        split.setCollapsed(false);
        layOut(split, 300, 600);
        assertFalse(split.isCollapsed());
        assertTrue(bottomSide.getHeight() > 0);
        // Reopening at 600 pixels rounds the divider to whole pixels, hence the 0.01 tolerance.
        assertTrue(Math.abs(split.getDividerLocationRel() - open) < 0.01);
    }
}
