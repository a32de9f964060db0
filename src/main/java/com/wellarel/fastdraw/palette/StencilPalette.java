/*
 * Vertical panel of StencilIconContainer groups that stays in step with the project through
 * event-bus handlers registered in the constructor. On a project change it refreshes positions,
 * has the project's SavedStencilManager rebuild the saved groups, and then reorders all groups
 * from a per-project preference that saveOrder writes. Each group passed to add becomes draggable.
 * During a drag, the dragging flag and the containers' collapsed state shrink every group to its
 * title row, and the drop fields let paintChildren mark the target slot. Subclasses supply
 * updatePositions.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * A mechanism for holding a set of StencilIcons in their respective groups
 * and rendering them on the UI.
 */
public abstract class StencilPalette extends JPanel {

    /**
     * Vertical gap between groups; it is also added to a title row's height to get the row pitch
     * used for drop slots.
     */
    public static final int GAP = 8;

    private boolean isDragging = false;
    /**
     * Drop marker state shared between the drag callbacks and paintChildren; a dropY of -1 hides
     * the marker.
     */
    private int dropY = -1;
    private int interval = -1;
    private int index = -1;

    public StencilPalette() {
        super(new LeftSideLayout(0, GAP, true));
        setBackground(Color.white);
        AnnotationProcessor.process(this);
    }

    public abstract void updatePositions(Positions positions);

    @EventTopicSubscriber(topic="PositionsUpdated")
    public void handlePositionsUpdated(String topic, Positions positions) {
        updatePositions(positions);
        GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
    }

    @EventSubscriber
    public void handleStencilRemoved(SavedStencilManager.StencilRemoved event) {
        invalidate();
        GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
    }

    @EventSubscriber
    public void handleStencilAdded(SavedStencilManager.StencilAdded event) {
        StencilIconContainer container;
        // Groups are matched by component name; an unknown group gets a new container, which add
        // makes draggable.
        container = getStencilIconContainer(event.group);
        if (container == null) {
            container = new StencilIconContainer(event.group, new LeftSideLayout(0, 2, true));
            add(container);
        }

        container.add(new SavedStencilIcon(event.stencil, event.name, event.data));
        // Validates the parent so the new icon has bounds before the group is scrolled into view.
        getParent().validate();
        scrollRectToVisible(container.getBounds());
        GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
    }

    @EventTopicSubscriber(topic="ProjectChanged")
    public void handleProjectChanged(String topic, Project project) {
        // A null project is ignored. Saved stencils are restored before restoreOrder so that their
        // groups take part in the saved ordering.
        if (project != null) {
            if (project.positions != null) {
                updatePositions(project.positions);
            }
            try {
                project.getSavedStencilManager().restoreSavedStencilsToPalette(this);
            } catch (IOException e) {
                new UnhandledExceptionHandler().uncaughtException(e);
            }
            
            restoreOrder();
        }
    }

    public int getIndexOf(Component component) {
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) == component)
                return i;
        }
        return -1;
    }

    public StencilIconContainer getStencilIconContainer(String group) {
        for (Component c : getComponents()) {
            if (c instanceof StencilIconContainer && group.equals(c.getName())) {
                return (StencilIconContainer) c;
            }
        }
        return null;
    }
    
    public void add(final StencilIconContainer cont) {        
        //
        // DragAndDropAction
        //
        addImpl(cont, null, -1);
        // The container is dragged over this palette, which is also the drop target, so a drop
        // only reorders groups.
        DragAndDropAction action = new DragAndDropAction(cont, StencilPalette.this) {

            public void componentDropped(JComponent targetComponent, int sourceX, int sourceY, int targetX, int targetY) {
                setDragging(false);
                cont.setBeingDragged(false);
                // The pitch is the title row height plus GAP, and the drop y is rounded to the
                // nearest slot. With a 20-pixel row the pitch is 28, and targetY 50 gives (50 +
                // 14) / 28 = 2, capped at the component count.
                interval = cont.getDragImageSize().height + GAP;
                index = Math.min((targetY + interval / 2) / interval, getComponentCount());
                dropY = -1;
                try {
                    // addImpl first removes the container from this panel, which shifts later
                    // indexes down by one, so a slot below the current position is reduced by one
                    // to match.
                    if (index > getIndexOf(cont))
                        index -= 1;
                    addImpl(cont, null, index);
                } catch (Exception e) {
                    // If the panel rejects the computed position, the container is appended at the
                    // end instead.
                    addImpl(cont, null, -1);
                }
                FastDrawGUI.getUI().getFrame().repaint();
            }

            protected void componentDragged(JComponent sourceComponent, int sourceX, int sourceY, int targetX, int targetY) {
                // Entering drag mode collapses every group, so each row is the title height that
                // the slot arithmetic expects.
                setDragging(true);
                cont.setBeingDragged(true);
                dropY = targetY;
                interval = cont.getDragImageSize().height + GAP;
                index = Math.min((targetY + interval / 2) / interval, getComponentCount());
                StencilPalette.this.repaint();
            }

            protected void componentDraggedOffTarget() {
                dropY = -1;
            }

            protected void dragAbandoned() {
                setDragging(false);
                cont.setBeingDragged(false);
                dropY = -1;
            }
        };
        action.setDragOnMousePress(false);
        action.setNotifyDropTargetDuringDrag(true);
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    protected static ImageIcon createImageIcon(String path) {
        // Resolves path as a class-path resource relative to the Stencil class; a missing resource
        // is logged to standard error and yields null.
        URL imgURL = Stencil.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, null);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    public void saveOrder() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Writes each group as a UTF name followed by its collapsed flag, in the current
            // display order; other component types are skipped.
            for (Component c : getComponents()) {
                if (c instanceof StencilIconContainer) {
                    StencilIconContainer cont = (StencilIconContainer) c;
                    dos.writeUTF(cont.getName());
                    dos.writeBoolean(cont.isCollapsed());
                }
            }
            Preferences prefs = ProgramSettings.getPreferences(StencilPalette.class);
            // The key includes the project UUID, so each project keeps its own order. Any failure,
            // including in flush, is silently dropped.
            prefs.putByteArray("PaletteOrder." + Project.getCurrent().getUUID(), baos.toByteArray());
            prefs.flush();
        } catch (Exception e) {
            /* NOP */
        }
    }

    @SuppressWarnings("unchecked")
    public void restoreOrder() {
        List children = new ArrayList();

        Component[] components = getComponents();
        for (Component c : components) {
            children.add(c);
        }

        // Every child is detached here and re-added below, first the saved groups in saved order
        // and then the rest.
        removeAll();

        try {
        byte[] data = ProgramSettings.getPreferences(StencilPalette.class).getByteArray("PaletteOrder." + Project.getCurrent().getUUID(), null);
        if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                // Reads name and flag pairs until the stream ends, and EOFException is the normal
                // exit. Names with no matching group are skipped, and when names repeat the first
                // remaining match is taken.
                while (true) {
                    String name = dis.readUTF();
                    boolean collapsed = dis.readBoolean();
                    for (int i = 0; i < children.size(); i++) {
                        Component component = (Component) children.get(i);
                        if (component instanceof StencilIconContainer && name.equals(component.getName())) {
                            ((StencilIconContainer) component).setCollapsed(collapsed);
                            addImpl(component, null, -1);
                            children.remove(component);
                            break;
                        }
                    }
                }
            }
        } catch (EOFException e) {
            // That's o.k.  We have reached the end of the data
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Children not named in the saved data, including new groups and non-container components,
        // are appended in their previous relative order.
        for (Component component : (List<Component>)children) {
            addImpl(component, null, -1);
        }

        validate();
    }

    public boolean isDragging() {
        return isDragging;
    }

    public void setDragging(boolean b) {
        // Only a real change invalidates the children, so each container re-evaluates isCollapsed
        // against the new flag before layout and repaint.
        if (isDragging != b) {
            isDragging = b;
            for (Component c : getComponents()) {
                c.invalidate();
            }
            validate();
            repaint();
        }
    }

    @Override
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);

        // show a drop index if appropriate
        if (dropY >= 0) {
            // The clip is lifted so the marker can sit in the gap above a slot. For index 2 and
            // pitch 28 the 2-pixel line is drawn at y = 56 - 4 = 52.
            Shape clip = g.getClip();
            g.setClip(null);
            g.setColor(JTitledPanel.darkBlue);
            g.fillRect(0, index * interval - GAP / 2, getWidth(), 2);
            g.setClip(clip);
        }
    }

}
