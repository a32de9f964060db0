/*
 * Drives a Tree with button-1 mouse events to check selection, closing a folder, hidden nodes and
 * drag-and-drop moves. Before each test a new two-folder tree is built and sized to its preferred
 * size. CountingLeaf counts the selection and move notifications the tree sends its leaves. Events
 * are aimed at the vertical middle of a shown line. A drag presses, passes through a midway line,
 * then drags to and releases on the target.
 */
package com.wellarel.commons.ui.tree;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Selecting, opening and dragging nodes with the mouse, on a tree of plain folders and leaves,
 * whose dropping rules are the ones the playbook library's leaves keep.
 *
 * Shown lines: 0 root, 1 A, 2 a1, 3 a2, 4 B, 5 b1.
 */
public class TreeMouseTest
{
    private ArrayNode root;
    private ArrayNode folderA;
    private ArrayNode folderB;
    private Leaf a1;
    private Leaf a2;
    private Leaf b1;
    private Tree tree;
    /**
     * Counts shared by all three leaves and reset before each test, so a total above one means
     * more than one notification across the tree.
     */
    private int moved;
    private int selected;


    @BeforeMethod
    public void buildTree()
    {
        moved = 0;
        selected = 0;
        root = new ArrayNode("Playbooks");
        folderA = new ArrayNode("A");
        folderB = new ArrayNode("B");
        a1 = new CountingLeaf("a1");
        a2 = new CountingLeaf("a2");
        b1 = new CountingLeaf("b1");
        root.addAll(Arrays.asList(folderA, folderB));
        folderA.addAll(Arrays.asList(a1, a2));
        folderB.add(b1);
        tree = new Tree(root);
        // Sizing the component to its preferred size gives it bounds that cover every line before
        // any event is dispatched.
        tree.setSize(tree.getPreferredSize());
    }


    private class CountingLeaf extends Leaf
    {
        CountingLeaf(String label)
        {
            super(label);
        }


        public void notifySelected()
        {
            selected++;
        }


        public void notifyLocationChanged()
        {
            moved++;
        }
    }


    private int middleOf(int line)
    {
        return line * tree.getLineheight() + tree.getLineheight() / 2;
    }


    private void mouse(int id, int x, int line)
    {
        // Each event sets button 1 both as a modifier and as the button, with a click count of 1
        // and no popup trigger.
        tree.dispatchEvent(new MouseEvent(tree, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, middleOf(line), 1, false,
            MouseEvent.BUTTON1));
    }


    private void drag(int fromLine, int toLine)
    {
        mouse(MouseEvent.MOUSE_PRESSED, 60, fromLine);
        mouse(MouseEvent.MOUSE_DRAGGED, 60, (fromLine + toLine) / 2);
        mouse(MouseEvent.MOUSE_DRAGGED, 60, toLine);
        mouse(MouseEvent.MOUSE_RELEASED, 60, toLine);
    }


    @Test
    public void clickSelectsAndHandleClosesFolder()
    {
        // Six lines: the root, both folders and the three leaves, all shown at the start.
        int lines = tree.getPreferredSize().height / tree.getLineheight();
        assertEquals(lines, 6);

        mouse(MouseEvent.MOUSE_PRESSED, 60, 3);
        assertSame(tree.getSelectedNode(), a2);
        assertEquals(selected, 1);

        // The handle of A sits one indent in, left of its label.
        mouse(MouseEvent.MOUSE_PRESSED, 2 + 16 + 8, 1);
        assertFalse(folderA.isOpen());
        // Closing A hides a1 and a2, leaving the root, A, B and b1.
        assertEquals(tree.getPreferredSize().height / tree.getLineheight(), 4);

        // Hidden leaves are not shown either.
        b1.setHidden(true);
        // Hiding b1 leaves only the root, A and B.
        assertEquals(tree.getPreferredSize().height / tree.getLineheight(), 3);
    }


    @Test
    public void leafDroppedOnFolderGoesFirstInsideIt()
    {
        drag(2, 4);

        assertEquals(folderB, Arrays.asList(a1, b1));
        assertEquals(folderA, Arrays.asList(a2));
        assertSame(tree.getParent(a1), folderB);
        // Only a1 changed place, so exactly one move notification is expected.
        assertEquals(moved, 1);
    }


    @Test
    public void leafDroppedOnLeafGoesAfterIt()
    {
        drag(2, 5);

        assertEquals(folderB, Arrays.asList(b1, a1));
        assertEquals(moved, 1);
    }


    @Test
    public void folderIsNotDroppedIntoItself()
    {
        // A onto its own leaf a2: refused, nothing moves.
        drag(1, 3);

        assertEquals(root, Arrays.asList(folderA, folderB));
        assertEquals(folderA, Arrays.asList(a1, a2));
        assertEquals(moved, 0);
        assertTrue(folderB.isDropable(tree, folderA, root, folderB));
    }
}
