package com.wellarel.commons.ui;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * A component that paints the image shown under the mouse while one of its items is dragged by a
 * DragAndDropAction.
 */
public interface DragAndDropPaintable {

    /**
     * Paints the dragged item. The origin of g is the mouse point, which is also the point the
     * drop is reported at, so an item centred on (0, 0) lands centred under the mouse.
     */
    void paintDragImage(Graphics2D g);

    /**
     * How far the drag image reaches from the mouse point in each direction; null or an empty
     * size shows no image.
     */
    Dimension getDragImageSize();
}
