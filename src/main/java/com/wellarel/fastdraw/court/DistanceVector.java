package com.wellarel.fastdraw.court;

import java.util.Vector;

/**
 * <p>
 * A list of labelled distances. All added distances are kept in a base list; this list only
 * holds those lying between the minimum and maximum value.
 * </p>
 * 
 * <p>
 * For two-character labels ending in zero, the render text separates the zero, i.e. "40" is
 * rendered as "4 0".
 * </p>
 **/
@SuppressWarnings("serial")
public class DistanceVector extends Vector<DistanceVector.Distance> {

    /**
     * A label with its distance in feet. For a two-character label ending in '0' the render text
     * separates the zero, so "40" becomes "4 0"; "5" or "100" stay as they are.
     */
    public static class Distance {
        public String text;

        public String renderText;

        public double distance;

        public Distance(String s, double d) {
            text = s;
            renderText = text;

            if (renderText.length() == 2 && renderText.charAt(1) == '0')
                renderText = renderText.charAt(0) + " 0";

            distance = d;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    Vector<Distance> baseVector = new Vector<Distance>();

    /**
     * Every distance is kept in baseVector; it is also put in this list only if it lies within
     * [minimumValue, maximumValue], bounds included.
     */
    public void addDistance(String s, double distAbsoluteFeet) {
        Distance d = new Distance(s, distAbsoluteFeet);
        baseVector.add(d);
        if (distAbsoluteFeet >= minimumValue && distAbsoluteFeet <= maximumValue)
            add(d);
    }

    /**
     * Returns the first visible entry whose distance is at least abs, so entries are expected in
     * ascending order of addition. Returns null when abs is beyond all of them.
     */
    public Distance getDistance(double abs) {
        for (Distance d : this) {
            if (d.distance >= abs)
                return d;
        }
        return null;
    }

    double minimumValue = 0;

    double maximumValue = 9999999;

    public double getMinimumValue() {
        return minimumValue;
    }

    /**
     * Rebuilds the visible list from baseVector, so raising and then lowering the bound brings
     * back entries that were hidden.
     */
    public void setMinimumValue(double minimumValue) {
        this.minimumValue = minimumValue;
        clear();
        for (Distance d : baseVector)
            if (d.distance >= minimumValue && d.distance <= maximumValue)
                add(d);
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    /**
     * Same rebuild as setMinimumValue, applied for the new upper bound.
     */
    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
        clear();
        for (Distance d : baseVector)
            if (d.distance >= minimumValue && d.distance <= maximumValue)
                add(d);
    }
}
