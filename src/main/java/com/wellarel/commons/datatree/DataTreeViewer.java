/*
 * Shows one or more DataTrees as a browsable tree in a modal dialog, with a checkbox that reveals
 * deleted items and a button row that callers can extend with actions. DataTreeNode builds its
 * child rows only when first opened or asked for a child, and sorts subtrees ahead of items.
 * DataTreeLeaf wraps a single Item. Both offer a popup menu that permanently removes the entry
 * from the underlying tree and from the view, plus read-only statistics or item details. The main
 * method loads a tree file chosen by the user, shows it and offers to save it back.
 */
package com.wellarel.commons.datatree;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Leaf;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class DataTreeViewer extends JDialog
{
	JButton cancelButton = new JButton("Cancel");
	JCheckBox includeDeleted = new JCheckBox("Include deleted nodes");
	FlowPanel buttonRow = new FlowPanel(1, 10, 0, new Object[]{cancelButton});
	JInsetPanel buttonBar = new LeftSidePanel(0, 10, true, new Object[]{new FlowPanel(2, 10, 0, new Object[]{includeDeleted}), buttonRow});
	ArrayNode docroot = new ArrayNode("DataTrees");
	Tree tree = new Tree(docroot);
	JScrollPane scroll = new JScrollPane(tree);

	/**
	 * Sorts the varargs: each DataTree becomes a top-level row under the fixed root, each Action
	 * becomes an extra button next to Cancel, and nulls or other objects are ignored. Because the
	 * dialog is modal, the final setVisible call blocks until the dialog is disposed.
	 */
	public DataTreeViewer(JFrame owner, String title, Object... dataSet) throws HeadlessException
	{
		super(owner, title, true);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		// Leaves read the checkbox in isHidden, so a relayout and repaint are enough to show or
		// hide deleted items.
		includeDeleted.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tree.revalidate();
				tree.repaint();
			}
		});
		for (Object item : dataSet)
		{
			if (item != null)
			{
				if (item instanceof DataTree)
				{
					docroot.add(new DataTreeNode((DataTree) item));
				}
				else if (item instanceof Action)
				{
					buttonRow.add(new JButton((Action) item));
				}
			}
		}
		scroll.getViewport().setBackground(Color.white);
		JTitledPanel panel = new JTitledPanel(title, new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(buttonBar, BorderLayout.SOUTH);
		getContentPane().setBackground(Color.white);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// The fixed 450 by 650 size replaces the packed size before centring; on a 1920 by 1080
		// screen the dialog lands at (735, 215).
		setSize(450, 650);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		setVisible(true);
	}

	/**
	 * Tree row for one DataTree; its children are created from the tree's entries at most once,
	 * guarded by isDataInitialized.
	 */
	private class DataTreeNode extends ArrayNode
	{
		private DataTree dt;
		private boolean isDataInitialized = false;
		private boolean open = false;

		private DataTreeNode(DataTree dt)
		{
			// setOpen(false) runs before dt is assigned, which works because only a request to
			// open triggers initializeData, which needs dt.
			super(dt.getName());
			setOpen(false);
			this.dt = dt;
		}

		private void initializeData()
		{
			// Reads the tree's backing map directly; entries that are neither Item nor DataTree
			// get no row.
			Iterator itra = dt.node.values().iterator();
			while (itra.hasNext())
			{
				Object o = itra.next();
				if (o instanceof Item)
				{
					Item i = (Item) o;
					this.add(new DataTreeLeaf(i));
				}
				if (o instanceof DataTree)
				{
					DataTree d = (DataTree) o;
					this.add(new DataTreeNode(d));
				}
			}
			// Orders subtrees before items and each group alphabetically ignoring case, so
			// subtrees b and A with item c become A, b, c.
			Collections.sort(this, new Comparator<Node>()
			{
				public int compare(Node node1, Node node2) {
					if (node1.isLeaf()) {
						if (node2.isLeaf()) {
							return node1.getLabel().compareToIgnoreCase(node2.getLabel());
						}
						else {
							return 1;
						}
					}
					else if (node2.isLeaf()) {
						return -1;
					}
					else {
						return node1.getLabel().compareToIgnoreCase(node2.getLabel());
					}
				}
			});
			isDataInitialized = true;
		}

		@Override
		public boolean isOpen()
		{
			return open;
		}

		public void setOpen(boolean open)
		{
			this.open = open;
			if (open && !isDataInitialized)
			{
				initializeData();
			}
		}

		public String getLabel()
		{
			return dt.getName();
		}

		/**
		 * Reports the entry count from the data rather than from built children, so the view knows
		 * how many children exist before they are created.
		 */
		public int size()
		{
			return dt.node.size();
		}

		/**
		 * A child may be requested without the node being opened first, so the children are built
		 * here on demand.
		 */
		public Node get(int idx)
		{
			if (!isDataInitialized)
			{
				initializeData();
			}
			return super.get(idx);
		}

		public boolean isDraggable()
		{
			return false;
		}

		public boolean isDropable(Tree tree, Node node, Node selected, Node mouseover)
		{
			return false;
		}

		public void notifyPopupTrigger(Component parent, int mouseX, int mouseY)
		{
			JPopupMenu popup = new JPopupMenu();
			popup.add(new AbstractAction("Delete")
			{
				public void actionPerformed(ActionEvent e)
				{
					// Zero is the Yes answer; the entry is removed from its parent DataTree first,
					// then its row is detached from the view's parent row.
					int result = JOptionPane.showConfirmDialog(Commons.getAppFrame(), "Are you sure you want to permanently delete this node and all its children?", Commons.getAppName(), JOptionPane.YES_NO_OPTION);
					if (0 == result)
					{
						dt.getParent().removePermanently(dt.getName());
						((ArrayNode) tree.getParent(DataTreeNode.this)).remove(DataTreeNode.this);
						tree.revalidate();
					}
				}
			});
			// The root tree has no parent, so Delete is disabled for it.
			popup.getComponent(popup.getComponentCount() - 1).setEnabled(dt.getParent() != null);
			popup.addSeparator();
			// The statistics rows are added as disabled menu items so they show text without
			// acting.
			dtAnalyze dta = new dtAnalyze();
			popup.add("Data Items: " + dta.itemCount() + " (" + dta.itemSize() + " bytes)");
			popup.getComponent(popup.getComponentCount() - 1).setEnabled(false);
			popup.add("Subtrees: " + dta.subreeCount() + " (" + dta.subtreeSize() + " bytes)");
			popup.getComponent(popup.getComponentCount() - 1).setEnabled(false);
			popup.add("Total Size: " + dt.dataSize + " bytes");
			popup.getComponent(popup.getComponentCount() - 1).setEnabled(false);
			popup.show(parent, mouseX, mouseY);
		}

		/**
		 * Counts only direct subtrees: visitNode returns false, so walk never descends, and the
		 * empty visitItem leaves items untouched. With a dataSize of 500, five entries and
		 * subtrees of 120 and 80 bytes, the menu shows 3 items of 300 bytes and 2 subtrees of 200
		 * bytes.
		 */
		class dtAnalyze extends DataTreeVisitor
		{
			int subtrees = 0;
			int subtreeSize = 0;

			dtAnalyze()
			{
				walk(dt);
			}

			int subreeCount()
			{
				return subtrees;
			}

			int subtreeSize()
			{
				return subtreeSize;
			}

			int itemSize()
			{
				return dt.dataSize - subtreeSize;
			}

			int itemCount()
			{
				return dt.node.size() - subtrees;
			}

			protected void visitItem(Item visitItem)
			{
			}

			protected boolean visitNode(DataTree visitNode)
			{
				subtrees++;
				subtreeSize += visitNode.dataSize;
				return false;
			}
		}
	}

	/**
	 * Tree row for one Item, labelled with its name and the string form of its data, for example
	 * count (42).
	 */
	private class DataTreeLeaf extends Leaf
	{
		private Item item;

		private DataTreeLeaf(Item item)
		{
			super(item.getName() + " (" + String.valueOf(item.getData()) + ")");
			this.item = item;
		}

		public boolean isDraggable()
		{
			return false;
		}

		public boolean isDropable(Tree tree, Node node, Node selected, Node mouseover)
		{
			return false;
		}

		public void notifyPopupTrigger(Component parent, int mouseX, int mouseY)
		{
			JPopupMenu popup = new JPopupMenu();
			popup.add(new AbstractAction("Delete")
			{
				public void actionPerformed(ActionEvent e)
				{
					int result = JOptionPane.showConfirmDialog(Commons.getAppFrame(), "Are you sure you want to permanently delete this node?", Commons.getAppName(), JOptionPane.YES_NO_OPTION);
					if (0 == result)
					{
						item.getParent().removePermanently(item.getName());
						((ArrayNode) tree.getParent(DataTreeLeaf.this)).remove(DataTreeLeaf.this);
						tree.revalidate();
					}
				}
			});
			popup.add(new AbstractAction("Copy Data To Clipboard")
			{
				public void actionPerformed(ActionEvent e)
				{
					Object o = item.getData();
					String data = o.toString();
					// A string array is copied one element per line, prefixed by its index, so an
					// array of a and b becomes [0]a and [1]b on separate lines.
					if (o instanceof String[])
					{
						StringBuilder sb = new StringBuilder();
						int i = 0;
						for (String s : (String[]) o)
						{
							sb.append('[').append(i++).append(']').append(s).append('\n');
						}
						data = sb.toString();
					}
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(data), null);
				}
			});
			popup.addSeparator();
			popup.add("Timestamp: " + new java.util.Date(item.getTimestamp()).toString());
			popup.getComponent(popup.getComponentCount() - 1).setEnabled(false);
			popup.add("Archive: " + item.archive);
			popup.getComponent(popup.getComponentCount() - 1).setEnabled(false);
			popup.add("Deleted: " + item.delete);
			popup.getComponent(popup.getComponentCount() - 1).setEnabled(false);
			popup.show(parent, mouseX, mouseY);
		}

		/**
		 * Deleted items are drawn in gray whenever they are shown.
		 */
		public Color getColor(Tree tree)
		{
			return item.delete ? Color.gray : tree.getForeground();
		}

		public boolean isHidden()
		{
			// Deleted items are hidden unless the checkbox is selected, in addition to any hiding
			// the base class applies.
			return super.isHidden() || (item.delete && !includeDeleted.isSelected());
		}
	}

	public static void main(String argv[])
	{
		// The iconified frame serves as owner for the file dialog and the viewer, and it is
		// disposed once the modal viewer closes.
		final JFrame desktop = new JFrame("DataTree Viewer");
		desktop.setExtendedState(JFrame.ICONIFIED);
		desktop.setVisible(true);
		final FileDialog fd = new FileDialog(desktop, "Select Data Tree File", FileDialog.LOAD);
		fd.setVisible(true);
		// A null file name means the dialog was cancelled.
		if (fd.getFile() == null)
		{
			desktop.dispose();
			return;
		}
		DataTree dt = null;
		try
		{
			dt = DataTree.read(new File(fd.getDirectory(), fd.getFile()));
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "Error loading file: " + e.getMessage(), "DataTree Viewer", JOptionPane.ERROR_MESSAGE);
			desktop.dispose();
			return;
		}
		final DataTree showing = dt;
		// The Save action reuses the same FileDialog switched to save mode and writes the same
		// tree object that the viewer's Delete actions edit.
		new DataTreeViewer(desktop, "Viewing " + fd.getFile(), showing, new AbstractAction("Save")
		{
			public void actionPerformed(ActionEvent e)
			{
				fd.setMode(FileDialog.SAVE);
				fd.setVisible(true);
				if (fd.getFile() != null)
				{
					try
					{
						showing.write(new File(fd.getDirectory(), fd.getFile()));
					}
					catch (IOException ioe)
					{
						JOptionPane.showMessageDialog(null, "Error saving file: " + ioe.getMessage(), "DataTree Viewer", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		desktop.dispose();
	}
}
