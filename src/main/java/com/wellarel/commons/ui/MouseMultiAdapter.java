package com.wellarel.commons.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * One adapter for mouse, mouse motion and mouse wheel events, so a single handler object can be
 * added to (and later removed from) a component for all three.
 */
public class MouseMultiAdapter extends MouseAdapter implements MouseListener, MouseMotionListener,
        MouseWheelListener {
}
