package com.wellarel.fastdraw.util;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI with no border and no background. Disabled buttons draw their icon at half opacity.
 */
public class EmptyBorderButtonUI extends BasicButtonUI {

    /**
     * Installs the defaults, then sets a <code>null</code> border and makes the button non-opaque.
     */
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        b.setBorder(null);
        b.setOpaque(false) ;
    }

    /**
     * @param c an instance of {@link JComponent}
     * @return new instance of {@link EmptyBorderButtonUI}
     */
    public static ComponentUI createUI(JComponent c) {
        return new EmptyBorderButtonUI();
    }

    /**
     * Icon precedence: pressed and armed uses the pressed icon, then rollover (the selected
     * variant if selected), then the selected icon, else the default icon. With no default icon
     * nothing is drawn, even if the other icons exist.
     */
    protected void paintIcon( Graphics g, JComponent c, Rectangle iconRect ) {
        AbstractButton button = (AbstractButton)c;
        Graphics2D g2 = (Graphics2D) g;

        ButtonModel model = button.getModel();

        Icon theIcon = button.getIcon();
        Icon altIcon = null;

        if (theIcon == null)
            return;

        if ( model.isPressed() && model.isArmed() ) {
            altIcon = button.getPressedIcon();
            if ( altIcon != null ) {
                // Apply a shift offset of zero when drawing the icon
                // since the pressed icon should already take into
                // account the desired pixel shift.
                clearTextShiftOffset();
            }
        }
        else if ( button.isRolloverEnabled() && model.isRollover() ) {
            if ( model.isSelected() ) {
                altIcon = button.getRolloverSelectedIcon();
            }
            else {
                altIcon = button.getRolloverIcon();
            }
        }
        else if ( model.isSelected() ) {
            altIcon = button.getSelectedIcon();
        }

        if ( altIcon != null ) {
            theIcon = altIcon;
        }

        Composite oldComposite = g2.getComposite();
        // Disabled icons are drawn with a 50% source-over composite rather than the disabled icon.
        // The old composite is restored so later painting on g is not faded.
        if (!button.isEnabled())
            g2.setComposite(java.awt.AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        // When a pressed icon was found, the shift offset was cleared above, so this draws it
        // unshifted.
        if ( model.isPressed() && model.isArmed() ) {
            // Shift the image for pressed buttons
            theIcon.paintIcon( c, g, iconRect.x + getTextShiftOffset(), iconRect.y + getTextShiftOffset() );
        } else {
            theIcon.paintIcon( c, g, iconRect.x, iconRect.y );
        }
        if (!button.isEnabled())
            g2.setComposite(oldComposite);
    }
}
