/*
 * Compares positions on one chosen property, in either direction, for sorting the editor rows and
 * the Positions array.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;
import java.util.Comparator;

@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public class PositionsComparator implements Comparator<Position>
{
    public static enum Sort { Active, Name, Type, Unit, Text, Shape, Shading, FgColor, BgColor, ShColor }
	public static final PropertyList<Sort>        SortList = new PropertyList<Sort>(Sort.class);

    Sort    sortCol;
    boolean isSortAsc;

    public PositionsComparator(Sort sortCol, boolean isSortAsc)
    {
        this.sortCol   = sortCol;
        this.isSortAsc = isSortAsc;
    }

    public int compare(final Position p1, final Position p2)
    {
        switch(sortCol)
        {
            // The sign factor flips the direction. For Active, inactive sorts before active when
            // ascending.
            case Active:     return  (isSortAsc ? 1 : -1) * ((p1.isActive() ? 1 : 0) - (p2.isActive() ? 1 : 0));
            case Name:       return  (isSortAsc ? 1 : -1) * (p1.getName().name().compareToIgnoreCase(p2.getName().name()));
            case Type:       return  (isSortAsc ? 1 : -1) * (p1.getType().name().compareToIgnoreCase(p2.getType().name()));
            case Unit:       return  (isSortAsc ? 1 : -1) * (p1.getUnit().name().compareToIgnoreCase(p2.getUnit().name()));
            case Text:       return  (isSortAsc ? 1 : -1) * (p1.getText().compareToIgnoreCase(p2.getText()));
            case Shape:      return  (isSortAsc ? 1 : -1) * (p1.getShape().name().compareToIgnoreCase(p2.getShape().name()));
            case Shading:    return  (isSortAsc ? 1 : -1) * (p1.getShading().name().compareToIgnoreCase(p2.getShading().name()));
            // Colors compare by intensity. For example, white is 3 × 255² = 195075 and black is 0,
            // so the difference can never overflow.
            case FgColor:    return  (isSortAsc ? 1 : -1) * (getIntensity(p1.getFgColor()) - getIntensity(p2.getFgColor()));
            case BgColor:    return  (isSortAsc ? 1 : -1) * (getIntensity(p1.getBgColor()) - getIntensity(p2.getBgColor()));
            case ShColor:    return  (isSortAsc ? 1 : -1) * (getIntensity(p1.getShColor()) - getIntensity(p2.getShColor()));
        }
        return 0;
    }

    // Sum of the squared red, green and blue channels, ranging from 0 to 195075.
    private static final int getIntensity(Color color)
    {
        return color.getRed() * color.getRed() + color.getBlue() * color.getBlue() + color.getGreen() * color.getGreen();
    }
}
