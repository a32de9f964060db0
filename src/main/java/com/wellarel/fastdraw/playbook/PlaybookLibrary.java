/*
 * Shows the current project's playbooks as a tree of folders, rebuilt from the tab-separated path
 * that each playbook carries. storeTree walks the tree and writes each playbook's folder path and
 * depth-first order back into the playbook, and it returns the paths of collapsed folders. rebuild
 * reads the project's playbooks, recreates the folders from those paths, closes the folders named
 * in a collapsed-path string and reselects the previous playbook. Leaves and folders handle
 * selection, drag and drop and right-click menus. Selecting a leaf fires ItemEvents to registered
 * listeners and sends the selection to the playbook editor or the print preview.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.Commons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Leaf;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.playbook.DeletePlaybookAction;
import com.wellarel.fastdraw.actions.playbook.NewChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewFastChapterAction;
import com.wellarel.fastdraw.actions.playbook.RenamePlaybookAction;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.SendTrade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

/**
 * The PlaybookLibrary contains a reference to all of the playbooks contained in a project.
 */
public class PlaybookLibrary extends JInsetPanel implements ItemSelectable
{
    /** Icon for book. */
    private static Image bookImage = Resources.createImage("images/book_24.png");
    /** Icon for folder open. */
    private static Image folderOpenedImage = Resources.createImage("images/folder_24.png");
    /** Icon for folder closed. */
    private static Image folderClosedImage = Resources.createImage("images/folder_closed_24.png");
    
    /** Root of library. */
    FolderNode root = new FolderNode("Playbooks");
    /** Tree representation of playbook library. */
    private Tree tree = new Tree(root);
    /**  Scrollpane used to view playbook liibrary.  */
    private JScrollPane scrollpane = new JScrollPane(tree);
    /** User can edit the playbook library if true. */
    private boolean editable;


    /**
     * The editable flag is read later by the inner node classes, each time a drag, a drop or a
     * folder popup is checked.
     */
    public PlaybookLibrary(boolean editable)
    {
        super(new BorderLayout(2, 2));

        setInsets(10);

        add(scrollpane, BorderLayout.CENTER);
        
        scrollpane.getViewport().setBackground(Color.white);

        this.editable = editable;
    }


    /** Get the currently selected playbook. */
    public Playbook getSelectedPlaybook()
    {
        // When a folder is selected, the cast throws ClassCastException; when nothing is selected,
        // the field access throws NullPointerException. Both are caught, so the method returns
        // null in either case.
        try {
            return ((PlaybookLeaf) tree.getSelectedNode()).playbook;
        } catch (Exception e) {
            return (null);
        }
    }


    /** Get the currently selected folder in the tree. */
    public FolderNode getSelectedFolder()
    {
        // Casting a null selection succeeds and returns null, and a selected playbook leaf fails
        // the cast, so the result is null unless a folder is selected.
        try {
            return (FolderNode) tree.getSelectedNode();
        } catch (Exception e) {
            return (null);
        }
    }


    /** Force a playbook to be selected. */
    public void select(Playbook playbook)
    {
        // If the playbook is already selected, the method returns without searching again. A
        // non-leaf or empty selection throws inside the try, and that exception is ignored so the
        // search still runs.
        if (playbook != null) {
            try {
                if (((PlaybookLeaf) tree.getSelectedNode()).playbook == playbook) {
                    return;
                }
            } catch (Exception e) {
            }    
        } else {
            tree.setSelectedNode(null);
        }
        
        // The recursive search stops by throwing once the leaf is found. That exception, and any
        // other one, is swallowed here, so a playbook that is not in the tree leaves the selection
        // unchanged.
        try {
            select(root, playbook);
        } catch (Exception e) {

        }
    }


    /** Force the given playbook to be selected; the search is ended by throwing once it is found. */
    private void select(Node node, Playbook playbook)
    {
        // Playbooks are matched by identity, not by equals, and the search is depth first in child
        // order.
        if (node instanceof PlaybookLeaf && ((PlaybookLeaf) node).playbook == playbook) {
            tree.setSelectedNode(node);
            throw (new RuntimeException("Found it"));
        }

        if (node instanceof ArrayNode) {
            for (Node child : (ArrayNode) node) {
                select(child, playbook);
            }
        }
    }


    /** Expose the contents of the tree. */
    Tree getTree()
    {
        return (tree);
    }


    /**
     * Store the current layout of the tree in the playbooks' paths and order, and return the paths of the
     * collapsed folders.
     */
    public String storeTree()
    {
        // order and collapsedNodes are fields shared by the whole recursion, so they must be reset
        // here; otherwise the numbering and the collapsed list would carry on from the previous
        // call.
        order = 0;
        collapsedNodes.setLength(0);

        // The root's own label is never added, so top-level folders get paths such as "\tA" and
        // playbooks directly under the root get "".
        for (Node node : root) {
            storeTree(node, "");
        }
        
        return collapsedNodes.toString();
    }


    private int order = 0;
    private StringBuffer collapsedNodes = new StringBuffer();

    /**
     * Example: playbooks P and Q in folder B inside folder A, plus R at the root, get the path
     * "\tA\tB" for P and Q and "" for R. Their orders are 0, 1 and 2 in depth-first tree order.
     */
    private void storeTree(Node node, String path)
    {
        if (node instanceof PlaybookLeaf) {
            ((PlaybookLeaf) node).playbook.setPath(path);
            ((PlaybookLeaf) node).playbook.setOrder(order++);
        } else {
            path += "\t" + node.getLabel();

            if (node instanceof ArrayNode) {
                // Each collapsed folder adds its full path followed by a newline, giving for
                // example "\tA\n\tA\tB\n". The children of a collapsed folder are still visited.
                if (!node.isOpen()) {
                    collapsedNodes.append(path).append("\n");
                }

                for (Node child : (ArrayNode) node) {
                    storeTree(child, path);
                }
            }
        }
    }


    /** Rebuild the playbook tree. */
    public void rebuild()
    {
        // Passing null makes rebuild capture the current tree's layout and collapsed folders
        // first, so changes made by dragging survive the rebuild.
        rebuild(null);
    }


    /**
     * Rebuild the playbook tree from the playbook library. Then, according to "path", the folders that are
     * to be closed are closed.
     *
     * @param path A list of closed folder names, separated by tabs and newlines.
     */
    public void rebuild(String path)
    {
        // The selection is read before the tree is cleared, because clearing it loses the
        // selection that select restores at the end.
        Playbook currentPlaybook = getSelectedPlaybook();

        if (path == null) {
            // storeTree also rewrites every playbook's path and order from the current tree, which
            // the rebuild below then reads back.
            path = storeTree();
        }

        root.clear();
        tree.setSelectedNode(null);

        // With no project, only the empty root is left.
        if (Project.getCurrent() == null) {
            return;
        }

        Project.getCurrent().sortPlaybooks();
        
        // Add the special FastPrint and FastTrade folders.
        root.add(fastPrintNode = new FolderNode("FastPrint"));
        // Both special folders are new nodes on every rebuild, so the fastPrintNode and
        // fastTradeNode fields always point at the current ones. A playbook whose path is
        // "\tFastPrint" is placed in this folder because getNode finds it by title.
        root.add(fastTradeNode = new FolderNode("FastTrade"));
        
        // Rebuild tree structure of libary using playbook paths. 
        for (Playbook playbook : Project.getCurrent().getPlaybooks()) {
            // A leading tab yields an empty first segment, which the trim check skips. For
            // example, "\tA\tB" splits to "", "A", "B", and an empty path keeps the playbook at
            // the root.
            String[] titleArray = playbook.getPath().split("\t");

            FolderNode parent = root;

            for (String title : titleArray) {
                if (title.trim().length() != 0) {
                    // If the child found under this title is missing or is a playbook leaf, a new
                    // folder is added. A folder and a playbook can therefore share a title.
                    Node hopefullyAFolderNode = parent.getNode(title);

                    if ((hopefullyAFolderNode == null) || !(hopefullyAFolderNode instanceof FolderNode)) {
                        parent.add(hopefullyAFolderNode = new FolderNode(title));
                    }

                    parent = (FolderNode) hopefullyAFolderNode;
                }
            }

            // Leaves are appended, so siblings appear in the order of the project's playbook list
            // after sorting.
            parent.add(new PlaybookLeaf(playbook));
        }

        // Each line is the path of one folder that should be closed. An empty string splits into
        // one empty line, which leaves parent at root and closes nothing.
        String pathArray[] = path.split("\n");

        for (String title : pathArray) {
            String titleArray[] = title.split("\t");
            FolderNode parent = root;

            for (String title2 : titleArray) {
                if (title2.trim().length() != 0) {
                    Node n = parent.getNode(title2);

                    // The scan picks the first folder with the matching label in child order.
                    if (!(n instanceof FolderNode)) {
                        n = null;

                        for (Node child : parent) {
                            if ((child instanceof FolderNode) && title2.equals(child.getLabel())) {
                                n = child;
                                break;
                            }
                        }
                    }

                    // One stale line ends the whole loop, so folders listed after it are left open
                    // as well. The selection is still restored.
                    if (n == null) {
                        // The path is stale, so just return and don't close anything
                        select(currentPlaybook);
                        revalidateTree();

                        return;
                    }

                    // The node found here is always a folder; a playbook with the same title as a
                    // path segment is passed over in favour of the folder of that name.
                    parent = (FolderNode) n;
                }
            }

            // The root is never closed, even when a line is empty.
            if (parent != root) {
                parent.setOpen(false);
            }
        }

        // A null selection from before the rebuild clears the selection here.
        select(currentPlaybook);
        revalidateTree();
    }


    /**
     * The tree's parent, the scroll pane's viewport, is validated so that the scrollbars follow
     * the tree's new size.
     */
    public void revalidateTree()
    {
        tree.invalidate();
        tree.getParent().validate();
        tree.repaint();
    }


    /** Holds the ItemListeners reference. */
    EventListenerList listenerList = new EventListenerList();


    /**
     * Listeners are stored in the EventListenerList under the ItemListener class key.
     */
    public void addItemListener(ItemListener listener)
    {
        listenerList.add(ItemListener.class, listener);
    }


    public void removeItemListener(ItemListener listener)
    {
        listenerList.remove(ItemListener.class, listener);
    }


    /**
     * Returns a one-element array holding the selected playbook, or null when no playbook is
     * selected.
     */
    public Object[] getSelectedObjects()
    {
        Playbook playbook = getSelectedPlaybook();

        if (playbook != null) {
            return new Playbook[] { playbook };
        } else {
            return null;
        }
    }


    /**
     * The listener list holds pairs of class and listener, so stepping back by two from the end
     * visits the most recently added listener first. Each event carries the playbook as its item.
     */
    protected void fireItemSelected(Playbook playbook)
    {
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ItemListener.class) {
                ((ItemListener) listeners[i + 1]).itemStateChanged(
                    new ItemEvent(this, 0, playbook, 701));
            }
        }
    }


    /**
     * The label is read live from the playbook's title, so renaming a playbook changes the tree
     * without a rebuild.
     */
    class PlaybookLeaf extends Leaf
    {
        Playbook playbook;

        PlaybookLeaf(Playbook playbook)
        {
            super("", bookImage);
            this.playbook = playbook;

            // A leaf whose title is empty when it is created stays hidden. This hides the
            // placeholder playbook that the New Folder action puts into a new folder.
            if (getLabel().length() == 0) {
                setHidden(true);
            }
        }


        public String getLabel()
        {
            return playbook.getTitle();
        }


        public boolean isDraggable()
        {
            return editable;
        }


        /**
         * Nothing can be dropped while the library is not editable, or with the FastPrint folder
         * as the target parent.
         */
        public boolean isDropable(Tree tree, Node source, Node sourceParent, Node targetParent)
        {
            return editable && super.isDropable(tree, source, sourceParent, targetParent) &&
                   (targetParent != fastPrintNode);
        }


        /**
         * Listeners are notified first. The editor or the print preview then receives the tree's
         * current selection, not this leaf's own field.
         */
        public void notifySelected()
        {
            fireItemSelected(playbook);

            // Without a GUI, only the listeners are told about the selection.
            if (FastDrawGUI.getUI() == null) {
                return;
            }
            
            if (FastDrawGUI.getUI().isPreviewShowing()) {
                FastDrawGUI.currentPrintPreviewEditor().setPlaybook(getSelectedPlaybook());
            } else {
                FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(getSelectedPlaybook());
            }
        }


        /**
         * The new position reaches the playbook's stored path only when storeTree next runs.
         */
        public void notifyLocationChanged()
        {
            Project.getCurrent().setDirty(true);
        }


        /**
         * Whether a menu appears depends only on showPopup's own checks, not on the editable flag.
         */
        public void notifyPopupTrigger(Component aComponent, int x, int y)
        {
            showPopup(x, y);
        }
    }


    public class FolderNode extends ArrayNode
    {
        FolderNode(String label)
        {
            super(label);
        }


        /**
         * The icon follows the open state, so collapsing a folder switches it to the closed image.
         */
        public Image getIcon()
        {
            if (isOpen()) {
                return folderOpenedImage;
            } else {
                return folderClosedImage;
            }
        }


        /** Get the path of this node. */
        public String getPath()
        {
            // Builds the same tab-prefixed form that storeTree writes by walking up through
            // tree.getParent until the root. For example, folder B inside folder A gives "\tA\tB",
            // and the root itself gives "".
            StringBuilder sb = new StringBuilder();

            Node n = this;

            while (n != root) {
                sb.insert(0, n.getLabel());
                sb.insert(0, '\t');
                n = tree.getParent(n);
            }

            return sb.toString();
        }


        public void notifyLocationChanged()
        {
            Project.getCurrent().setDirty(true);
        }


        /**
         * Opening or closing a folder changes the collapsed list that storeTree saves, so the
         * project is marked dirty.
         */
        public void notifyOpenChanged()
        {
            Project.getCurrent().setDirty(true);
        }


        /**
         * The root and the two special folders can never be dragged.
         */
        public boolean isDraggable()
        {
            return ((PlaybookLibrary.this.editable && (this != root)) &&
                   (this != fastPrintNode) && (this != fastTradeNode));
        }


        public boolean isDropable(Tree tree, Node source, Node sourceParent, Node targetParent)
        {
            return editable && super.isDropable(tree, source, sourceParent, targetParent) &&
                   (targetParent != fastPrintNode);
        }


        /**
         * A folder dropped on a playbook leaf goes right after that leaf. Otherwise, including
         * when the drop is onto the root, when the dialog is answered yes or when it is closed,
         * the folder becomes the first child of the node it was dropped on.
         */
        public void drop(Tree tree, Node oldParent, Node newParent, Node droppedOn)
        {
            // Dropping a folder onto itself returns before any dialog is shown.
            if (droppedOn == this) {
                return;
            }

            // Declining to drop inside a folder places this folder right after it instead.
            if ((droppedOn instanceof FolderNode) && (droppedOn != root) &&
                    (JOptionPane.showConfirmDialog(
                         Commons.getAppFrame(),
                         "Do you want to drop folder '" +
                         getLabel() + "' inside folder '" + droppedOn.getLabel() + "'?",
                         Commons.getAppName(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)) {
                ((ArrayNode) oldParent).remove(this);
                ((ArrayNode) newParent).add(((ArrayNode) newParent).indexOf(droppedOn) + 1, this);
            } else if (droppedOn instanceof PlaybookLeaf) {
                ((ArrayNode) oldParent).remove(this);
                ((ArrayNode) newParent).add(((ArrayNode) newParent)
                    .indexOf(droppedOn) + 1, this);
            } else {
                ((ArrayNode) oldParent).remove(this);
                ((ArrayNode) droppedOn).add(0, this);
            }
        }


        /**
         * Unlike the playbook menu, this menu also requires the library to be editable.
         */
        public void notifyPopupTrigger(Component aComponent, int x, int y)
        {
            if (FastDrawGUI.getUI().isPreviewShowing() || License.getInstance().isReadonly() || !PlaybookLibrary.this.editable) {
                return;
            }

            JPopupMenu popup = new JPopupMenu();
            popup.add(new AbstractAction("New Folder...")
            {
                public void actionPerformed(ActionEvent ev)
                {
                    Object newTitle =
                        JOptionPane.showInputDialog(FastDrawGUI.getUI().getFrame(),
                            "New Folder:", "FastDraw", JOptionPane.PLAIN_MESSAGE, null, null,
                            "");

                    if ((newTitle != null) && (((String) newTitle).trim().length() > 0)) {
                        FolderNode fn = new FolderNode(((String) newTitle).trim());
                        // The new folder is inserted as the first child of the folder that was
                        // clicked.
                        add(0, fn);

                        // rebuild recreates folders only from playbook paths, so this hidden,
                        // untitled playbook inside the new folder keeps the folder alive after the
                        // rebuild below.
                        Playbook playbook = new Playbook(Project.getCurrent());
                        playbook.setTitle("");
                        Project.getCurrent().addPlaybook(playbook);
                        fn.add(new PlaybookLeaf(playbook));

                        // This rebuild runs storeTree first, which writes the new folder's path
                        // into the placeholder playbook.
                        FastDrawGUI.currentPlaybookLibrary().rebuild();
                        Project.getCurrent().setDirty(true);
                        revalidateTree();
                    } else if (newTitle != null) {
                        JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                            "The folder name cannot be empty.", "FastDraw",
                            JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });

            // Rename and Delete are offered only for ordinary folders, but Clear and Sort are also
            // offered on the root and the special folders.
            if ((this != root) && (this != fastPrintNode) && (this != fastTradeNode)) {
                popup.add(new AbstractAction("Rename Folder...")
                {
                    public void actionPerformed(ActionEvent ev)
                    {
                        Object newTitle =
                            JOptionPane.showInputDialog(FastDrawGUI.getUI().getFrame(),
                                "Rename Folder:", "FastDraw", JOptionPane.PLAIN_MESSAGE, null,
                                null, FolderNode.this.getLabel());

                        if ((newTitle != null) && (((String) newTitle).trim().length() > 0)) {
                            // Playbooks keep the old folder name in their stored paths until
                            // storeTree next runs.
                            FolderNode.this.setLabel(((String) newTitle).trim());

                            Project.getCurrent().setDirty(true);
                            revalidateTree();
                        } else if (newTitle != null) {
                            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                                "The folder name cannot be empty.", "FastDraw",
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                });
                popup.add(new AbstractAction("Delete Folder...")
                {
                    public void actionPerformed(ActionEvent ev)
                    {
                        if (JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
                                    "<html>Are you sure you want to delete " + "folder <i>" +
                                    FolderNode.this.getLabel() + "</i> and all of its contents?", "FastDraw",
                                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            String path = FolderNode.this.getPath();

                            for (Playbook p : new ArrayList<Playbook>(Project.getCurrent().getPlaybooks())) {
                                // The match covers this folder and its subfolders only, e.g. "\tA"
                                // matches "\tA\tB" but not "\tAB". The list is copied so the
                                // project's list can be changed while looping.
                                if (p.getPath().equals(path) || p.getPath().startsWith(path + "\t")) {
                                    Project.getCurrent().deletePlaybook(p);
                                }
                            }

                            // The editor is cleared before the rebuild because the playbook it
                            // shows may just have been deleted.
                            FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(null);
                            FastDrawGUI.currentPlaybookLibrary().rebuild();
                            Project.getCurrent().setDirty(true);
                            revalidateTree();
                        }
                    }
                });
            }

            popup.add(new AbstractAction("Clear Folder...")
            {
                public void actionPerformed(ActionEvent ev)
                {
                    if (JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
                                "<html>Are you sure you want to delete " +
                                "the contents of folder <i>" + FolderNode.this.getLabel() +
                                "</i>?", "FastDraw", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        // On the root the path is "", so every playbook matches, either by being
                        // equal to it or by starting with a tab, and clearing the root deletes all
                        // playbooks.
                        String path = FolderNode.this.getPath();

                        for (Playbook p : new ArrayList<Playbook>(Project.getCurrent().getPlaybooks())) {
                            if (p.getPath().equals(path) || p.getPath().startsWith(path + "\t")) {
                                Project.getCurrent().deletePlaybook(p);
                            }
                        }

                        FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(null);

                        // Once the node is emptied, the rebuild's storeTree records no playbook
                        // under it. The cleared folder itself then disappears unless it is the
                        // root or a special folder.
                        FolderNode.this.clear();

                        Project.getCurrent().setDirty(true);
                        rebuild();
                    }
                }
            });
            popup.add(new AbstractAction("Sort folders/playbooks...")
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // No sorts with sort(false) and Yes sorts with sort(true). Cancelling or
                    // closing the dialog does nothing. Either sort is followed by a rebuild, whose
                    // storeTree writes the new order into the playbooks.
                    switch (JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
                            "<html>Apply sort to child folders?", "Sort folders/playbooks",
                            JOptionPane.YES_NO_CANCEL_OPTION)) {
                    case JOptionPane.NO_OPTION: {
                        FolderNode.this.sort(false);
                        rebuild();

                        break;
                    }

                    case JOptionPane.YES_OPTION: {
                        FolderNode.this.sort(true);
                        rebuild();

                        break;
                    }
                    }
                }
            });
            // x and y are used as coordinates within the tree component.
            popup.show(PlaybookLibrary.this.tree, x, y);
        }
    }


    /**
     * These fields are null until the first rebuild with a project, so before that the identity
     * checks against them never match.
     */
    FolderNode fastPrintNode;

    FolderNode fastTradeNode;


    /**
     * The selected playbook is captured once when the menu is built. Items that need a playbook
     * are disabled if none was selected, and the menu checks preview and read-only state but not
     * the editable flag.
     */
    private void showPopup(int x, int y)
    {
        final Playbook playbook = getSelectedPlaybook();

        if (FastDrawGUI.getUI().isPreviewShowing() || License.getInstance().isReadonly()) {
            return;
        }

        JPopupMenu popup = new JPopupMenu();

        // New Playbook
        popup.add(new AbstractAction("New Playbook...")
        {
            public void actionPerformed(ActionEvent ev)
            {
                if (Project.getCurrent() != null) {
                    Project.getCurrent().newPlaybook();
                }
            }
        });

        // New Playbook Wizard
        popup.add(new AbstractAction("New Playbook Wizard...")
        {
            public void actionPerformed(ActionEvent ev)
            {
                if (Project.getCurrent() != null) {
                    Project.getCurrent().newPlaybookWizard();
                }
            }
        });

        popup.addSeparator();

        // Delete Playbook
        popup.add(new AbstractAction("Delete Playbook")
        {
            public void actionPerformed(ActionEvent ev)
            {
                // The actions are given no playbook here; the enabled state reflects only whether
                // a playbook was selected when the menu opened.
                new DeletePlaybookAction().exec();
            }
        }).setEnabled(playbook != null);

        // Rename Playbook
        popup.add(new AbstractAction("Rename Playbook...")
        {
            public void actionPerformed(ActionEvent ev)
            {
                new RenamePlaybookAction().exec();
            }
        }).setEnabled(playbook != null);

        popup.addSeparator();

        //Add new chapter
        popup.add(new AbstractAction("New Chapter...")
        {
            public void actionPerformed(ActionEvent ev)
            {
                new NewChapterAction().exec();
            }
        }).setEnabled(playbook != null);
        //Add new fastchapter
        popup.add(new AbstractAction("New FastChapter...")
        {
            public void actionPerformed(ActionEvent ev)
            {
                new NewFastChapterAction().exec();
            }
        }).setEnabled(playbook != null);

        popup.addSeparator();

        //Add FastTrade
        popup.add(new AbstractAction("FastTrade...")
        {
            public void actionPerformed(ActionEvent ev)
            {
                // The trade message is built from the playbook captured when the menu was opened.
                new SendTrade(FastDrawGUI.getUI().getFrame(), new Message(playbook));
            }
        }).setEnabled(playbook != null);

        popup.show(tree, x, y);
    }
}
