/*
 * Collapsible titled group of stencil icons inside a StencilPalette that also serves as its own
 * drag image when the user reorders groups. While a drag is active it reports itself collapsed and
 * hides its border.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.layout.JTitledPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class StencilIconContainer extends JTitledPanel implements DragAndDropPaintable {

    boolean beingDragged = false;
    
    public StencilIconContainer(String title, LayoutManager manager, JComponent... components) {
        super(title, manager, true);
        for (JComponent element : components) {
            add(element);
        }
    }

    @Override
    public boolean isCollapsed() {
        // The parent cast assumes the container sits directly in a StencilPalette; during any
        // palette drag every group collapses to its title row.
        return super.isCollapsed() || ((StencilPalette) getParent()).isDragging();
    }

    // Overridden to eliminate the border while it is being dragged
    @Override
    public void paintBorder(Graphics g) {
        if (!beingDragged) {
            super.paintBorder(g);
        }
    }
    
    //
    // DragAndDropPaintable
    //

    public void paintDragImage(Graphics2D g) {
        // Paints the inherited border whatever beingDragged says, so the drag image shows the
        // outline that paintBorder hides in place.
        super.paintBorder(g);
    }

    public Dimension getDragImageSize() {
        return new Dimension(getWidth(), nameAreaHeight + 3);
    }

    public boolean isBeingDragged() {
        return beingDragged;
    }

    public void setBeingDragged(boolean beingDragged) {
        this.beingDragged = beingDragged;
    }
}
