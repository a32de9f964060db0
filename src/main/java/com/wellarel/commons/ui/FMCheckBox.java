package com.wellarel.commons.ui;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * A check box for multi-line HTML labels: the box lines up with the first line of text instead of
 * the middle of the label.
 */
public class FMCheckBox extends JCheckBox {

    public FMCheckBox(String text) {
        super(text);
        // The text position tops the text beside the box; the alignment keeps both at the top.
        setVerticalTextPosition(SwingConstants.TOP);
        setVerticalAlignment(SwingConstants.TOP);
    }
}
