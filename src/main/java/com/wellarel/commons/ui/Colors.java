package com.wellarel.commons.ui;

import java.awt.Color;

/**
 * The shared colour scheme of the program's panels, status bar, tooltips and search results.
 */
public class Colors {
    /** Borders and frames around panels. */
    public static Color dark = new Color(0x5a, 0x6e, 0x92);

    /** Bars and strips that sit between the light and dark shades. */
    public static Color medium = new Color(0xa1, 0xb0, 0xcf);

    /** Backgrounds of panels and message areas. */
    public static Color light = new Color(0xe4, 0xe9, 0xf3);

    /** Every item that matched a search. */
    public static Color searchFound = new Color(0xff, 0xf3, 0x9c);

    /** The search result currently shown, set apart from the other matches. */
    public static Color searchHighlight = new Color(0xff, 0xa8, 0x40);

    /**
     * Tooltip background. Like the other fields it is not final; reassigning it affects only code
     * that reads it afterwards.
     */
    public static Color tooltipbackground = new Color(0xf9, 0xf8, 0xc1);
}
