package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/**
 * A JSplitPane one side of which can be collapsed and opened again at its former size, and whose
 * divider location can be read and set as a share of the pane.
 */
public class JSmartSplitPane extends JSplitPane
{
    /** 0 when the left/top component collapses, 1 when the right/bottom one does. */
    private int collapsingSide;
    private boolean collapsed = false;
    /** Share of the pane at which the divider stands when open again. */
    private double openLocation = 0.5;


    /**
     * @param orientation JSplitPane.HORIZONTAL_SPLIT or VERTICAL_SPLIT
     * @param collapsingSide 0 to collapse the first component, 1 to collapse the second
     */
    public JSmartSplitPane(int orientation, int collapsingSide, Component first, Component second)
    {
        super(orientation, first, second);
        this.collapsingSide = collapsingSide;

        // Dragging the divider out of the collapsed position opens the pane.
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Also fires when setCollapsed moves the divider; it leaves the flag alone only
                // because that move lands on the collapsed location.
                if (collapsed && (getDividerLocation() != collapsedLocation())) {
                    collapsed = false;
                }
            }
        });
    }


    /** Length of the pane the divider can travel. */
    private int span()
    {
        // Pane length minus the divider; 0 or less before the pane has a size.
        return ((getOrientation() == VERTICAL_SPLIT) ? getHeight() : getWidth()) - getDividerSize();
    }


    private int collapsedLocation()
    {
        return (collapsingSide == 0) ? 0 : span();
    }


    public boolean isCollapsed()
    {
        return collapsed;
    }


    public void setCollapsed(boolean collapse)
    {
        if (collapse == collapsed) {
            return;
        }

        if (collapse) {
            // An unsized pane gives no share to save, so the last open share is kept.
            if (span() > 0) {
                openLocation = getDividerLocationRel();
            }

            // Set before moving the divider, so the listener sees the collapsed location and keeps
            // the flag set.
            collapsed = true;
            setDividerLocation(collapsedLocation());
        } else {
            collapsed = false;
            // Uses the double form, so the saved share is applied to the current size.
            setDividerLocation(openLocation);
        }
    }


    /** A collapsed pane keeps its divider at the end when resized. */
    public void doLayout()
    {
        // Resizing moves the far end, so a pane collapsed on the second side follows the new span.
        if (collapsed && (getDividerLocation() != collapsedLocation())) {
            setDividerLocation(collapsedLocation());
        }

        super.doLayout();
    }


    /** The divider location as a share of the pane; while collapsed, the one it opens at. */
    public double getDividerLocationRel()
    {
        // While collapsed the current divider location is not the one to report.
        if (collapsed || (span() <= 0)) {
            return openLocation;
        }

        // A divider at 150 in a 300-pixel span gives 0.5.
        return (double) getDividerLocation() / span();
    }


    /**
     * Set the divider location as a share of the pane; while collapsed, the one it opens at.
     *
     * @throws IllegalArgumentException when the share is not between 0 and 1
     */
    public void setDividerLocationRel(double location)
    {
        if ((location < 0.0) || (location > 1.0)) {
            throw new IllegalArgumentException("proportional location must be between 0.0 and 1.0.");
        }

        // The divider stays at the end while collapsed; the share is only kept for opening again.
        if (collapsed) {
            openLocation = location;
        } else {
            setDividerLocation(location);
        }
    }
}
