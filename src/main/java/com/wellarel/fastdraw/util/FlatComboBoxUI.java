/*
 * Look-and-feel delegate for a borderless, non-opaque combo box. It replaces the standard arrow
 * button with a flat icon button painted by EmptyBorderButtonUI. It maps the Up and Down keys to
 * actions that do nothing while the combo box or anything inside it has focus. Its popup is at
 * least as wide as the combo box's preferred width. installKeyboardActions and
 * uninstallKeyboardActions add and remove the same two input-map and action-map entries, so the
 * two must stay paired.
 */
package com.wellarel.fastdraw.util;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class FlatComboBoxUI
extends BasicComboBoxUI
{
    /** The icon for the combobox open/close button. */
    public static final ImageIcon DOWN_ARROW_ICON =
        new ImageIcon(FlatComboBoxUI.class.getResource("/com/wellarel/fastdraw/images/down_arrow.png"));

    /**
     * The basic defaults run first. Clearing the border and opacity afterwards lets the parent's
     * background show around the flat box.
     */
    protected void installDefaults()
    {
        super.installDefaults();
        comboBox.setOpaque(false);
        comboBox.setBorder( BorderFactory.createEmptyBorder() );
    }

    /** Create a borderless arrow button showing the down arrow icon.
     */
    protected JButton createArrowButton()
    {
        JButton button = new JButton(DOWN_ARROW_ICON);
        button.setUI(new EmptyBorderButtonUI());
        button.setOpaque(false);
        return button;
    }

    /**
     * The superclass bindings are installed first, so the two entries added here sit in the
     * component's own input map.
     */
    protected void installKeyboardActions()
    {
        super.installKeyboardActions();
        // This map applies while the combo box or any component inside it has focus. Entries put
        // directly in it take precedence over those in its parent map, which the look and feel
        // supplies.
        InputMap inputMap = comboBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke("UP"), "FlatCombo.up");
        inputMap.put(KeyStroke.getKeyStroke("DOWN"), "FlatCombo.down");

        ActionMap map = comboBox.getActionMap();
        // Both actions are empty, so pressing Up or Down while focused leaves the selection as it
        // is.
        map.put("FlatCombo.up", new AbstractAction() {
           public void actionPerformed( ActionEvent e ) {
                // do nothing
            }
        });
        map.put("FlatCombo.down", new AbstractAction() {
           public void actionPerformed( ActionEvent e ) {
                // do nothing
            }
        });
    }

    /**
     * Putting null into an input map or action map removes the key. The two custom entries are
     * therefore removed before the superclass uninstalls its own, which reverses the install
     * order.
     */
    protected void uninstallKeyboardActions()
    {
        InputMap inputMap = comboBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke("UP"), null);
        inputMap.put(KeyStroke.getKeyStroke("DOWN"), null);

        ActionMap map = comboBox.getActionMap();
        map.put("FlatCombo.up", null);
        map.put("FlatCombo.down", null);
        super.uninstallKeyboardActions();
    }

    /** Create the popup window and its subcomponents.  The popup is
    * made at least as wide as the combobox's preferred width.
     */
    protected ComboPopup createPopup()
    {
        BasicComboPopup result = new BasicComboPopup(FlatComboBoxUI.this.comboBox)
        {
            public void show()
            {
                // The popup sits directly below the combo box, at y equal to its height. Its width
                // is the larger of the current and preferred widths: a current width of 80 and a
                // preferred width of 120 give 120. Its height fits up to getMaximumRowCount rows.
                Rectangle bounds = computePopupBounds(
                    0, comboBox.getBounds().height,
                    Math.max(comboBox.getWidth(), comboBox.getPreferredSize().width),
                    getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
                // Pinning the scroller's minimum, preferred and maximum sizes to the computed
                // bounds keeps the popup at that size when it is laid out.
                scroller.setMaximumSize(bounds.getSize());
                scroller.setPreferredSize(bounds.getSize());
                scroller.setMinimumSize(bounds.getSize());
                this.list.invalidate();

                // -1 means the combo box has no selection, so the list's selection is cleared
                // rather than set.
                int selectedIndex = comboBox.getSelectedIndex();
                if (selectedIndex == -1) 
                    this.list.clearSelection();
                 else 
                     this.list.setSelectedIndex(selectedIndex);

                this.list.ensureIndexIsVisible( this.list.getSelectedIndex() );
                this.setLightWeightPopupEnabled( comboBox.isLightWeightPopupEnabled() );

                show( comboBox, bounds.x, bounds.y );
            }
        };
        // Makes the combo box the popup's parent in the accessibility tree.
        result.getAccessibleContext().setAccessibleParent( comboBox );
        return result;
    }
}
