/*
 * Lays out and draws one topic block on a page. createPrimitives copies the template's shared
 * topic primitives, plus either the half-width or the full-width set depending on the column
 * count. computeHeight binds the topic content to the resolver, validates the primitives at the
 * box's width and takes the height from the lowest primitive. It also records whether validation
 * was cancelled and picks up the column gap color. render then draws nothing for a cancelled box,
 * and otherwise draws the primitives and a gap bar to the box's left.
 */
package com.wellarel.commons.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.CancelledException;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;

import java.awt.Color;
import java.awt.Graphics2D;

public class Box extends PageBlock {
    @Primitive.CopyValidated
    protected DataTree configuration;

    @Primitive.CopyValidated
    protected DataTree content;

    /**
     * Set by computeHeight when validation throws CancelledException; render then draws nothing
     * for this box.
     */
    @Primitive.CopyValidated
    protected boolean cancelled = false;

    @Primitive.CopyValidated
    protected LayoutTemplate template;

    /**
     * Above 1 selects template.halfTopic and allows a column gap color; 0 or 1 selects
     * template.fullTopic.
     */
    @Primitive.CopyValidated
    protected int ncolumns;

    @Primitive.CopyValidated
    protected String topicName;

    /**
     * Non-null only after computeHeight on a multi-column box whose template names columngapcolor;
     * render draws the gap bar only in that case.
     */
    private Color columnGapColor;

    protected Box() {
    }

    protected PrimitiveSet createPrimitives() {
        PrimitiveSet set = new PrimitiveSet();
        set.addAll(template.allTopics.copy());
        if (ncolumns > 1) {
            set.addAll(template.halfTopic.copy());
        } else {
            set.addAll(template.fullTopic.copy());
        }
        return set;
    }

    public String toString() {
        // For example, topic "Scoring" on page 3 gives "Scoring (pg. 3)"; before a page is
        // assigned only the topic name is returned.
        return topicName + (page == null ? "" : " (pg. " + page.getPageNumber() + ")");
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getTopicName() {
        return topicName;
    }

    public DataTree getContent() {
        return content;
    }

    public int getNcolumns() {
        return ncolumns;
    }

    public LayoutTemplate getTemplate() {
        return template;
    }

    public DataTree getConfiguration() {
        return configuration;
    }

    public int computeHeight(LayoutTemplate template, Resolver resolver) {
        // The topic is bound before validation so the primitives resolve against this box's
        // content and configuration.
        resolver.put("topic", content, configuration);
        try {
            primitives.validate(template, resolver, width);
        } catch (CancelledException e) {
            // The cancellation is swallowed, so validated and height are still set from whatever
            // the primitives reached.
            cancelled = true;
        }
        if (ncolumns > 1 && template.columngapcolor != null)
            columnGapColor = template.getColor(template.columngapcolor, resolver);
        validated = true;
        return height = primitives.getMaxY();
    }

    // The passed width is ignored; the box renders with its own width.
    public void render(Graphics2D d, LayoutTemplate template, int ignoredWidth) {
        if (cancelled) return;
        super.render(d, template, width);
        if (columnGapColor != null) {
            // A box at x 0 has no column to its left, so it gets no bar; otherwise the bar starts
            // one pixel left of x, is columngap wide and spans the box height.
            if (x > 0) {
                d.setColor(columnGapColor);
                d.fillRect(x - 1, y, template.columngap, height);
            }
        }
    }
}
