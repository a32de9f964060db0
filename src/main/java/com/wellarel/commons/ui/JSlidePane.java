package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A scroll pane without scroll bars that slides its view along one direction. When the view does
 * not fit, an arrow button appears at each end; holding one down, or turning the mouse wheel,
 * slides the view.
 */
public class JSlidePane extends JScrollPane {
    private static final int BUTTON_SIZE = 14;
    private static final int STEP = 16;
    private static final int REPEAT_DELAY = 40;

    private final boolean horizontal;
    private final JButton back;
    private final JButton forward;

    /**
     * A pane sliding vertically; set its view with setViewportView.
     */
    public JSlidePane() {
        this(null, false);
    }

    public JSlidePane(Component view, boolean horizontal) {
        // The arrow buttons take the place of scroll bars.
        super(view, VERTICAL_SCROLLBAR_NEVER, HORIZONTAL_SCROLLBAR_NEVER);
        this.horizontal = horizontal;
        setBorder(null);
        setLayout(new SlideLayout());

        // The sign sets the direction: -1 towards the start, 1 towards the end.
        back = createButton(horizontal ? SwingConstants.WEST : SwingConstants.NORTH, -1);
        forward = createButton(horizontal ? SwingConstants.EAST : SwingConstants.SOUTH, 1);
        add(back);
        add(forward);

        // The pane's own wheel scrolling is off, so a notch moves the view only once, by STEP
        // pixels along its one direction.
        setWheelScrollingEnabled(false);
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                slide(e.getWheelRotation());
            }
        });
        // Fires on each move or resize of the view, so the arrows' enabled state follows.
        getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateButtons();
            }
        });
    }

    private JButton createButton(int direction, final int sign) {
        JButton button = new BasicArrowButton(direction);
        // Not focusable, so pressing an arrow leaves the focus where it was.
        button.setFocusable(false);
        button.setVisible(false);
        // Sliding goes on while the button is held down.
        final Timer repeat = new Timer(REPEAT_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                slide(sign);
            }
        });
        button.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // One step at once, so a short click still moves the view.
                slide(sign);
                repeat.start();
            }

            public void mouseReleased(MouseEvent e) {
                repeat.stop();
            }
        });
        return button;
    }

    /**
     * Slides the view by steps (negative towards the start), keeping it within its bounds.
     */
    public void slide(int steps) {
        Point p = getViewport().getViewPosition();
        int max = getMaximumPosition();
        if (horizontal) {
            // Clamped to 0..max: at 90 with max 100, one step forward gives 100, not 106.
            p.x = Math.max(0, Math.min(max, p.x + steps * STEP));
        } else {
            p.y = Math.max(0, Math.min(max, p.y + steps * STEP));
        }
        getViewport().setViewPosition(p);
    }

    private int getMaximumPosition() {
        Dimension view = getViewport().getViewSize();
        Dimension extent = getViewport().getExtentSize();
        // 0 when the view fits, so sliding then leaves it at the start.
        return Math.max(0, horizontal ? view.width - extent.width : view.height - extent.height);
    }

    private void updateButtons() {
        Point p = getViewport().getViewPosition();
        int pos = horizontal ? p.x : p.y;
        back.setEnabled(pos > 0);
        forward.setEnabled(pos < getMaximumPosition());
    }

    /**
     * The scroll pane layout, with the viewport made shorter at both ends to make room for the
     * arrow buttons when the view is longer than the room there is.
     */
    private class SlideLayout extends ScrollPaneLayout {
        public void layoutContainer(Container parent) {
            // Taken before the superclass lays out the viewport, to be put back after the viewport
            // bounds change below.
            Point position = viewport.getViewPosition();
            super.layoutContainer(parent);
            Rectangle r = viewport.getBounds();
            Component view = viewport.getView();
            Dimension size = view == null ? new Dimension() : view.getPreferredSize();
            // Compared with the full viewport, before the buttons take room from it.
            boolean overflow = horizontal ? size.width > r.width : size.height > r.height;
            back.setVisible(overflow);
            forward.setVisible(overflow);
            if (overflow) {
                if (horizontal) {
                    back.setBounds(r.x, r.y, BUTTON_SIZE, r.height);
                    forward.setBounds(r.x + r.width - BUTTON_SIZE, r.y, BUTTON_SIZE, r.height);
                    // A 200 px viewport becomes 172 px, starting 14 px in.
                    viewport.setBounds(r.x + BUTTON_SIZE, r.y, r.width - 2 * BUTTON_SIZE, r.height);
                } else {
                    back.setBounds(r.x, r.y, r.width, BUTTON_SIZE);
                    forward.setBounds(r.x, r.y + r.height - BUTTON_SIZE, r.width, BUTTON_SIZE);
                    viewport.setBounds(r.x, r.y + BUTTON_SIZE, r.width, r.height - 2 * BUTTON_SIZE);
                }
            }
            // The view position from before the layout is pulled back if past the end after a resize.
            viewport.setViewPosition(position);
            // A zero step only clamps the restored position to the new maximum.
            slide(0);
            updateButtons();
        }
    }
}
