package com.wellarel.commons.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sets of rendering hints for screen, preview and print drawing, and a per-graphics stack so a
 * painter can apply a set and later put back the hints it found.
 */
public class Rendering {

    /** Antialiased shapes and text for drawing on screen. */
    public static final Map<?, ?> normalRenderingHints;

    /**
     * Screen drawing with fractional text metrics, so text laid out for the page keeps its page
     * widths when shown scaled in a preview.
     */
    public static final Map<?, ?> fractionalRenderingHints;

    /** Best quality with fractional metrics and no stroke adjustment, for printing. */
    public static final Map<?, ?> printingRenderingHints;

    static {
        RenderingHints normal = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        normal.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        normal.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        normal.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        normal.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        // Only a read-only view is published; later sets are made from clones, so normal itself
        // never changes.
        normalRenderingHints = Collections.unmodifiableMap(normal);

        // A clone, so the changes below do not reach the normal set.
        RenderingHints fractional = (RenderingHints) normal.clone();
        fractional.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // Pure strokes keep line geometry exact when the page is scaled, rather than snapped to
        // pixels.
        fractional.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        fractionalRenderingHints = Collections.unmodifiableMap(fractional);

        // Printing inherits the fractional settings and adds quality hints for images, colour and
        // alpha.
        RenderingHints printing = (RenderingHints) fractional.clone();
        printing.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        printing.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        printing.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        printingRenderingHints = Collections.unmodifiableMap(printing);
    }

    /** Saved hints of each graphics; weak so graphics that are dropped unpopped are not held. */
    private static final Map<Graphics, Deque<RenderingHints>> saved =
            Collections.synchronizedMap(new WeakHashMap<Graphics, Deque<RenderingHints>>());

    /**
     * Saves the current hints of g and adds the given ones. Every push must be matched by a pop
     * on the same graphics.
     */
    public static void push(Graphics g, Map<?, ?> hints) {
        Graphics2D g2 = (Graphics2D) g;
        Deque<RenderingHints> stack = saved.get(g);
        if (stack == null) {
            stack = new ArrayDeque<RenderingHints>();
            saved.put(g, stack);
        }
        // A copy is saved, so later changes to g's hints cannot alter what pop restores.
        stack.push((RenderingHints) g2.getRenderingHints().clone());
        // Added hints are merged in; keys not in the set keep g's current values.
        g2.addRenderingHints(hints);
    }

    /**
     * Puts back the hints saved by the matching push. Does nothing when nothing was pushed.
     */
    public static void pop(Graphics g) {
        Deque<RenderingHints> stack = saved.get(g);
        // An unmatched pop is ignored.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        ((Graphics2D) g).setRenderingHints(stack.pop());
        if (stack.isEmpty()) {
            // The entry is dropped once the stack is empty, so balanced use leaves nothing in the
            // map.
            saved.remove(g);
        }
    }
}
