package com.wellarel.commons.ui.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A painted tree of Nodes, one line each, starting with the root. Folders with children have a
 * handle that opens or closes them; a double click does too. Hidden leaves and the children of
 * closed folders are not shown. A click selects a node, a popup click selects it and asks it for
 * its menu, and a draggable node can be dragged onto any node whose isDropable accepts it.
 */
public class Tree extends JComponent implements Scrollable
{
    /** Indentation per level, also the width of a folder's handle. */
    private static final int INDENT = 16;
    /** Room kept for icons, which are drawn at their own size. */
    private static final int ICON_SIZE = 24;
    /** Distance the mouse must move before a press becomes a drag. */
    private static final int DRAG_DISTANCE = 4;

    /**
     * The root is always shown, as the first line at depth 0.
     */
    private ArrayNode root;
    private Node selectedNode = null;

    /**
     * A press on a draggable node sets dragNode and dragParent; dragging turns true only once the
     * mouse has moved far enough, and dropNode is the line under the mouse that accepts the drop.
     */
    private Node dragNode = null;
    private Node dragParent = null;
    private Point dragStart = null;
    private boolean dragging = false;
    private Node dropNode = null;


    public Tree(ArrayNode root)
    {
        this.root = root;

        setFont(UIManager.getFont("Tree.font"));
        setForeground(Color.black);
        setAutoscrolls(true);

        MouseHandler handler = new MouseHandler();

        addMouseListener(handler);
        addMouseMotionListener(handler);
    }


    /** Height of one line. */
    public int getLineheight()
    {
        // As tall as the font or the icon room, whichever is more, plus 2: a 16-pixel font gives
        // 24 + 2 = 26.
        return Math.max(getFontMetrics(getFont()).getHeight(), ICON_SIZE) + 2;
    }


    public Node getSelectedNode()
    {
        return selectedNode;
    }


    /** Select a node, or nothing for null; the node is told and scrolled into view. */
    public void setSelectedNode(Node node)
    {
        selectedNode = node;
        repaint();

        if (node != null) {
            List<Line> lines = lines();

            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).node == node) {
                    // Line i starts i line heights down, so this rectangle is that line.
                    scrollRectToVisible(new Rectangle(0, i * getLineheight(), 1, getLineheight()));
                }
            }

            // Told after selectedNode is set, so the node sees itself as the selection.
            node.notifySelected();
        }
    }


    /** The folder holding node, or null for the root or a node not in the tree. */
    public Node getParent(Node node)
    {
        return findParent(root, node);
    }


    private static Node findParent(ArrayNode folder, Node node)
    {
        // The list's own iterator walks only children that exist, so folders that build their
        // children lazily are not made to build them.
        for (Node child : folder) {
            // Compared by identity, as ArrayNode.equals does, so a node equal to another is not
            // mistaken for it.
            if (child == node) {
                return folder;
            }

            if (child instanceof ArrayNode) {
                Node parent = findParent((ArrayNode) child, node);

                if (parent != null) {
                    return parent;
                }
            }
        }

        return null;
    }


    /** Whether target lies outside the subtree of source, so source may be dropped on it. */
    boolean isOutside(Node target, Node source)
    {
        // findParent finds a parent only for nodes inside source's subtree, so this refuses source
        // itself and everything below it.
        return (target != source)
            && !((source instanceof ArrayNode) && (findParent((ArrayNode) source, target) != null));
    }


    /** Move node from oldParent into droppedOn when it is a folder, else after it in newParent. */
    static void move(Node node, Node oldParent, Node newParent, Node droppedOn)
    {
        ((ArrayNode) oldParent).remove(node);

        // The node is removed first, so indexOf(droppedOn) is already right when both share a
        // parent and the node stood before it. A dropped-on folder gets the node as its first
        // child.
        if (droppedOn instanceof ArrayNode) {
            ((ArrayNode) droppedOn).add(0, node);
        } else {
            ((ArrayNode) newParent).add(((ArrayNode) newParent).indexOf(droppedOn) + 1, node);
        }
    }


    /** One shown line. */
    private static class Line
    {
        Node node;
        Node parent;
        int depth;

        Line(Node node, Node parent, int depth)
        {
            this.node = node;
            this.parent = parent;
            this.depth = depth;
        }
    }


    /** The shown lines, top to bottom. */
    private List<Line> lines()
    {
        List<Line> lines = new ArrayList<Line>();

        addLines(lines, root, null, 0);

        return lines;
    }


    private void addLines(List<Line> lines, Node node, Node parent, int depth)
    {
        // A hidden leaf takes no line, and the lines below move up.
        if ((node instanceof Leaf) && ((Leaf) node).isHidden()) {
            return;
        }

        lines.add(new Line(node, parent, depth));

        // Children of a closed folder take no lines, however deep they go.
        if ((node instanceof ArrayNode) && node.isOpen()) {
            for (Node child : (ArrayNode) node) {
                addLines(lines, child, node, depth + 1);
            }
        }
    }


    private Line lineAt(int y)
    {
        List<Line> lines = lines();
        int index = y / getLineheight();

        return ((y >= 0) && (index < lines.size())) ? lines.get(index) : null;
    }


    /** Left edge of a line's handle. */
    private static int handleX(Line line)
    {
        // A 2-pixel margin, then one INDENT per level: depth 2 starts at 34.
        return 2 + line.depth * INDENT;
    }


    /** Left edge of a line's label, after handle and icon. */
    private int textX(Line line)
    {
        // After the handle room, and after the icon room plus 4 when there is an icon: depth 0
        // with an icon gives 2 + 16 + 28 = 46.
        return handleX(line) + INDENT + ((line.node.getIcon() != null) ? ICON_SIZE + 4 : 0);
    }


    private static boolean hasHandle(Node node)
    {
        // An empty folder has no handle, so a click there selects it instead of toggling.
        return (node instanceof ArrayNode) && (((ArrayNode) node).size() > 0);
    }


    public Dimension getPreferredSize()
    {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }

        FontMetrics fm = getFontMetrics(getFont());
        List<Line> lines = lines();
        int width = 0;

        for (Line line : lines) {
            // The widest label end plus 4 pixels; the height is one line height per shown line.
            width = Math.max(width, textX(line) + fm.stringWidth(line.node.getLabel()) + 4);
        }

        return new Dimension(width, lines.size() * getLineheight());
    }


    protected void paintComponent(Graphics g)
    {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        g.setFont(getFont());

        FontMetrics fm = g.getFontMetrics();
        int height = getLineheight();
        Rectangle clip = g.getClipBounds();
        List<Line> lines = lines();

        for (int i = 0; i < lines.size(); i++) {
            int y = i * height;

            // Lines wholly outside the clip are skipped; all lines are still listed to know each
            // line's y.
            if ((clip != null) && ((y + height < clip.y) || (y > clip.y + clip.height))) {
                continue;
            }

            Line line = lines.get(i);
            Node node = line.node;
            int middle = y + height / 2;
            int x = handleX(line);
            String label = node.getLabel();
            int textX = textX(line);
            int textWidth = fm.stringWidth(label);

            if (node == selectedNode) {
                g.setColor(UIManager.getColor("Tree.selectionBackground"));
                // The selection is filled behind the label only, 2 pixels wider on each side.
                g.fillRect(textX - 2, y + 1, textWidth + 4, height - 2);
            }

            // The drop outline is shown only once a drag has begun.
            if (dragging && (node == dropNode)) {
                g.setColor(UIManager.getColor("Tree.selectionBorderColor"));
                g.drawRect(textX - 2, y + 1, textWidth + 3, height - 3);
            }

            if (hasHandle(node)) {
                Polygon handle = new Polygon();

                // Open folders get a triangle pointing down, closed ones one pointing right.
                if (node.isOpen()) {
                    handle.addPoint(x + 3, middle - 3);
                    handle.addPoint(x + 11, middle - 3);
                    handle.addPoint(x + 7, middle + 2);
                } else {
                    handle.addPoint(x + 5, middle - 4);
                    handle.addPoint(x + 10, middle);
                    handle.addPoint(x + 5, middle + 4);
                }

                g.setColor(Color.gray);
                g.fillPolygon(handle);
            }

            Image icon = node.getIcon();

            if (icon != null) {
                g.drawImage(icon, x + INDENT, middle - icon.getHeight(this) / 2, this);
            }

            g.setColor(node.getColor(this));
            // Places the baseline so the text is centred on the line's middle.
            g.drawString(label, textX, middle + (fm.getAscent() - fm.getDescent()) / 2);
        }
    }


    /** Open a closed folder or close an open one. */
    private void toggle(ArrayNode folder)
    {
        // revalidate, since opening or closing changes the number of lines and so the preferred
        // size.
        folder.setOpen(!folder.isOpen());
        folder.notifyOpenChanged();
        revalidate();
        repaint();
    }


    private class MouseHandler extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            // Cleared on every press, so a drag never carries over from an earlier press.
            dragNode = null;
            dragging = false;

            Line line = lineAt(e.getY());

            if (line == null) {
                return;
            }

            // Popup clicks are checked on press here and on release below, since platforms differ
            // in which event reports the trigger.
            if (e.isPopupTrigger()) {
                popup(line, e);

                return;
            }

            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            int x = handleX(line);

            // A click on the handle toggles without selecting or starting a drag.
            if (hasHandle(line.node) && (e.getX() >= x) && (e.getX() < x + INDENT)) {
                toggle((ArrayNode) line.node);

                return;
            }

            setSelectedNode(line.node);

            // The first click of a double click has already selected the folder; the second
            // toggles it and starts no drag.
            if ((e.getClickCount() == 2) && (line.node instanceof ArrayNode)) {
                toggle((ArrayNode) line.node);
            } else if (line.node.isDraggable() && (line.parent != null)) {
                dragNode = line.node;
                dragParent = line.parent;
                dragStart = e.getPoint();
            }
        }


        public void mouseDragged(MouseEvent e)
        {
            if (dragNode == null) {
                return;
            }

            // A drag starts only after moving DRAG_DISTANCE pixels from the press; after that
            // every move updates the drop target.
            if (!dragging && (dragStart.distance(e.getPoint()) < DRAG_DISTANCE)) {
                return;
            }

            dragging = true;
            dropNode = null;

            Line line = lineAt(e.getY());

            if (line != null) {
                // Dropping on a folder puts the node into it, dropping on a leaf puts it into the
                // leaf's folder.
                Node targetParent = (line.node instanceof ArrayNode) ? line.node : line.parent;

                if (line.node.isDropable(Tree.this, dragNode, dragParent, targetParent)) {
                    dropNode = line.node;
                }
            }

            // Scrolls the enclosing viewport when the mouse is dragged near or past its edge.
            scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
            repaint();
        }


        public void mouseReleased(MouseEvent e)
        {
            if (dragging && (dropNode != null)) {
                // The new parent is looked up before drop changes the tree.
                dragNode.drop(Tree.this, dragParent, getParent(dropNode), dropNode);
                dragNode.notifyLocationChanged();
                revalidate();
            } else if (e.isPopupTrigger()) {
                Line line = lineAt(e.getY());

                if (line != null) {
                    popup(line, e);
                }
            }

            // Drag state is cleared on every release, whether or not anything was dropped.
            dragNode = null;
            dragging = false;
            dropNode = null;
            repaint();
        }


        private void popup(Line line, MouseEvent e)
        {
            setSelectedNode(line.node);
            line.node.notifyPopupTrigger(Tree.this, e.getX(), e.getY());
        }
    }


    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }


    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // Scrolls by one line at a time, in both directions.
        return getLineheight();
    }


    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }


    /** The tree is at least as wide as the viewport showing it. */
    public boolean getScrollableTracksViewportWidth()
    {
        // Stretches to the viewport only when it is wider than needed; otherwise the tree keeps
        // its width and scrolls.
        return (getParent() instanceof JViewport) && (getParent().getWidth() > getPreferredSize().width);
    }


    public boolean getScrollableTracksViewportHeight()
    {
        return (getParent() instanceof JViewport) && (getParent().getHeight() > getPreferredSize().height);
    }
}
