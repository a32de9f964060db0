/*
 * Each test gets a fresh library from the setup below, with a root holding FastPrint and A, and B
 * inside A. It then reads that tree through the library's Tree view: folder paths and the stored
 * closed state, which nodes accept a drop, and the order a folder's children take when sorted.
 */
package com.wellarel.fastdraw.playbook;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.ui.tree.Leaf;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;

import java.util.Arrays;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The library's folders on the tree: their paths, the folders recorded as closed, the refused
 * drops and sorting. Folder nodes are used directly, since leaves need a project's playbooks.
 */
public class PlaybookLibraryTreeTest
{
    private PlaybookLibrary library;
    private PlaybookLibrary.FolderNode folderA;
    private PlaybookLibrary.FolderNode folderB;


    @BeforeMethod
    public void buildLibrary()
    {
        Resources.init(FastDrawGUI.class);
        library = new PlaybookLibrary(true);
        // The drop test relies on this node being the one the library holds as its FastPrint
        // folder.
        library.fastPrintNode = library.new FolderNode("FastPrint");
        folderA = library.new FolderNode("A");
        folderB = library.new FolderNode("B");
        library.root.add(library.fastPrintNode);
        library.root.add(folderA);
        folderA.add(folderB);
    }


    @Test
    public void pathFollowsParentsAndClosedFoldersAreStored()
    {
        // Each ancestor below the root adds its label after a tab, so B under A gives "\tA\tB".
        assertEquals(folderB.getPath(), "\tA\tB");

        // New folders are open; closing one records its path and hides what it holds.
        Tree tree = library.getTree();
        assertEquals(library.storeTree(), "");
        // With every folder open, four lines are laid out: the root, FastPrint, A and B.
        assertEquals(tree.getPreferredSize().height, 4 * tree.getLineheight());
        folderA.setOpen(false);
        // Only closed folders are stored, one path per line, so an all-open tree stores an empty
        // string.
        assertEquals(library.storeTree(), "\tA\n");
        // Closing A hides B, so four lines become three.
        assertEquals(tree.getPreferredSize().height, 3 * tree.getLineheight());
    }


    @Test
    public void nothingIsDroppedIntoFastPrintOrIntoItself()
    {
        Tree tree = library.getTree();

        assertFalse(library.fastPrintNode.isDropable(tree, folderB, folderA, library.fastPrintNode));
        // Dropping A onto B, which lies inside A, is refused.
        assertFalse(folderB.isDropable(tree, folderA, library.root, folderB));
        assertTrue(library.root.isDropable(tree, folderB, folderA, library.root));
    }


    @Test
    public void sortPutsFoldersFirstByLabelAndRecursesOnRequest()
    {
        PlaybookLibrary.FolderNode x = library.new FolderNode("x");
        PlaybookLibrary.FolderNode c = library.new FolderNode("C");
        Leaf leaf = new Leaf("0");
        Leaf z = new Leaf("z");
        Leaf y = new Leaf("y");
        folderA.add(leaf);
        folderA.add(x);
        folderA.add(c);
        c.addAll(Arrays.asList(z, y));

        folderA.sort(false);
        // The folder is compared element by element with the list: folders first by label ignoring
        // case (B, C, x), then the leaf.
        assertEquals(folderA, Arrays.asList(folderB, c, x, leaf));
        // A non-recursive sort leaves C's own children as added.
        assertEquals(c, Arrays.asList(z, y));

        folderA.sort(true);
        // With recursion, C's leaves are sorted too, y before z.
        assertEquals(c, Arrays.asList(y, z));
    }
}
