/*
 * Draws a rounded search box: paintComponent fills a pill-shaped background, draws a gradient
 * outline with two translucent inner lines across the top half, adds a three-ring glow while
 * focused, and places a search icon at the left and, when there is text, a clear icon at the
 * right, all before JTextField paints the text on top. Fixed EmptyBorder insets keep the text
 * clear of both icons. A left-button press and release outside the inner text area clears the
 * field and posts an action event, and releasing Escape does the same. When per-keystroke
 * notification is on, every other key release also posts an action event.
 */
package com.wellarel.fastdraw.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;

public class SearchTextField extends JTextField
{
    /**
     * Border palette: the two darker variants reuse the base RGB at alpha 100 and 50 and are drawn
     * only over the upper half to give an inset top edge.
     */
    private Color borderColor = new Color(86, 88, 72);
    private Color borderColorDarker1 = new Color(86, 88, 72, 100);
    private Color borderColorDarker2 = new Color(86, 88, 72, 50);
    /**
     * Focus ring colours, drawn from the innermost ring outward with falling alpha (200, 125, 50);
     * setFocusColor replaces the RGB but keeps these alphas.
     */
    private Color focusColor1 = new Color(106, 152, 230, 200);
    private Color focusColor2 = new Color(106, 152, 230, 125);
    private Color focusColor3 = new Color(106, 152, 230, 50);
    private Color borderHighlightColor = new Color(227, 227, 227);

    private final String EMPTY = ""; //NOI18N
    /**
     * Off by default, so action events come only from Escape, the clear area and JTextField's own
     * Enter action; when on, each released key other than Escape also posts one.
     */
    private boolean sendsNotificationForEachKeystroke = false;

    /**
     * Set by CancelListener while a left-button gesture is over the clear area; mouseReleased
     * clears the field only if this is still true, so dragging off before releasing cancels
     * nothing.
     */
    private boolean isArmed = false;

    private final ImageIcon SEARCH_ICON = new ImageIcon(
            getClass().getResource( "/com/wellarel/fastdraw/images/search.png")); 
    private final ImageIcon CLEAR_ICON = new ImageIcon(
            getClass().getResource( "/com/wellarel/fastdraw/images/clear.png")); 

    public SearchTextField( int columnCount )
    {
        super( columnCount );
        setOpaque( false );
        // The 25-pixel left inset leaves room for the search icon and the 20-pixel right inset for
        // the clear icon; getBorder below returns an EmptyBorder with the same insets, so that
        // border decides the insets actually used.
        setBorder( BorderFactory.createEmptyBorder( 5, 25, 5, 20 ) );
        initKeyListener();

        // One listener takes both mouse and motion events, so a drag keeps recomputing whether the
        // pointer is still over the clear area.
        CancelListener cl = new CancelListener();
        addMouseListener( cl );
        addMouseMotionListener( cl );
        // Repaint on every focus change because the focus ring is drawn only when hasFocus() is
        // true at paint time.
        addFocusListener(new FocusListener()
        {
            public void focusGained( FocusEvent focusEvent )
            {
                SearchTextField.this.repaint();
            }

            public void focusLost( FocusEvent focusEvent )
            {
                SearchTextField.this.repaint();
            }
        });
    }

    /**
     * Passing null throws NullPointerException; nothing is repainted here, so the new colour shows
     * at the next repaint (for example the next focus change).
     */
    public void setFocusColor( Color color )
    {
        focusColor1 = new Color( color.getRed(), color.getGreen(), color.getBlue(), 200 );
        focusColor2 = new Color( color.getRed(), color.getGreen(), color.getBlue(), 125 );
        focusColor3 = new Color( color.getRed(), color.getGreen(), color.getBlue(), 50 );
    }
    
    @Override
    protected void paintComponent( Graphics graphics )
    {
        boolean focus = hasFocus();

        Graphics2D g = (java.awt.Graphics2D) graphics;
        g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        // The 3-pixel pad leaves room for the focus rings, which reach 2 pixels beyond the
        // outline; for a 200x30 field the outline is a 194x24 rectangle at (3,3) and the outer
        // ring a 198x28 one at (1,1).
        int PAD = 3;
        int x = PAD;
        int y = PAD;
        int width = getWidth() - PAD*2;
        int height = getHeight() - PAD*2;

        g.setColor(getBackground());
        // Arc size equal to the height makes both ends semicircles; the background is filled here
        // because the field is non-opaque and its text is painted last by super.paintComponent.
        g.fillRoundRect( x, y, width, height, height, height);               //fill background
        g.setColor(borderHighlightColor);
        g.drawRoundRect( x, y, width, height, height, height);               //draw border highlight
        g.setColor(borderColor);
        // The gradient paint replaces the colour just set, so the outline fades from the border
        // colour at the top to the highlight colour at the bottom.
        g.setPaint(new GradientPaint( x, y, borderColor, x, y + height, borderHighlightColor ));
        g.drawRoundRect( x, y, width, height, height, height);               //draw border

        // Save the clip, limit drawing to the top half, draw two translucent outlines shifted down
        // 1 and 2 pixels, then restore the clip so the focus rings and icons below are not cut
        // off.
        Shape clipBounds = g.getClip();
        g.clipRect( 0, 0, getWidth(), getHeight()/2 );
        g.setColor( borderColorDarker1 );
        g.drawRoundRect( x, y + 1, width, height - 1, height, height - 1 );
        g.setColor( borderColorDarker2 );
        g.drawRoundRect( x, y + 2, width, height - 2, height, height - 2);
        g.setClip( clipBounds );

        if( focus )
        {
            g.setColor( focusColor1 );
            g.drawRoundRect( x, y, width, height, height, height);               //draw focus ring
            g.setColor( focusColor2 );
            g.drawRoundRect( x - 1, y - 1, width + 2, height + 2, height + 2, height + 2);               //draw focus ring
            g.setColor( focusColor3 );
            g.drawRoundRect( x - 2, y - 2, width + 4, height + 4, height + 4, height + 4);               //draw focus ring
        }

        // Icons are drawn before super.paintComponent so the text is painted over them.
        paintSearchIcon(graphics, x, y);

        paintClearIcon( graphics, width, height, x, y );

        super.paintComponent( graphics );
    }

    /**
     * Right-aligns the clear icon 2 pixels inside the outline and centres it vertically, using the
     * icon height for both sizes; with height 24 and a 16-pixel icon, offY is y + (24 + 1 - 16) /
     * 2 = y + 4.
     */
    private void paintClearIcon( Graphics graphics, int width, int height, int x, int y )
    {
        if( getText() == null || getText().equals( EMPTY ) )
        {
            return;
        }
        int dim = CLEAR_ICON.getIconHeight();
        int offX = x + width - 2 - dim;
        int offY = y + (height + 1 - dim) / 2;
        graphics.drawImage(CLEAR_ICON.getImage(),  offX, offY, null);
    }

    /**
     * Offsets the search icon by half its height from the outline's top-left corner; a 16-pixel
     * icon with x = y = 3 is drawn at (11, 11).
     */
    private void paintSearchIcon( Graphics graphics, int x, int y )
    {
        int dim = SEARCH_ICON.getIconHeight();
        int offX = x + dim/2;
        int offY = y + dim/2;
        graphics.drawImage(SEARCH_ICON.getImage(),  offX, offY, null);
    }

    /**
     * A new EmptyBorder is returned on each call, so the insets stay 5, 25, 5, 20 whatever
     * setBorder received; isOverButton depends on them through calculateInnerArea.
     */
    @Override
    public Border getBorder()
    {
        return new EmptyBorder( 5, 25, 5, 20 );
    }

    class CancelListener extends MouseInputAdapter
    {
        /**
         * Counts as "over the button" when the point is inside the component but outside the inner
         * text area, which includes the border ring above, below and right of the text, not only
         * the clear icon; the left margin holds the search icon and does not count.
         */
        private boolean isOverButton( MouseEvent e )
        {
            if( !SearchTextField.this.contains( e.getPoint() ) )
            {
                return false;
            }
            // calculateInnerArea subtracts the insets; a 200x30 field gives an inner area of (25,
            // 5, 155, 20), so a point at x = 190 counts as over the button and one at x = 10 does
            // not.
            Rectangle r = SwingUtilities.calculateInnerArea( SearchTextField.this, null );
            return e.getX() >= r.x && !r.contains( e.getPoint() );
        }

        public void mouseDragged( MouseEvent e )
        {
            arm( e );
        }

        public void mouseEntered( MouseEvent e )
        {
            arm( e );
        }

        public void mouseExited( MouseEvent e )
        {
            disarm();
        }

        public void mousePressed( MouseEvent e )
        {
            arm( e );
        }

        /**
         * Cancels only if the last press or drag armed the listener, and always disarms so the
         * next gesture starts fresh.
         */
        public void mouseReleased( MouseEvent e )
        {
            if( isArmed )
            {
                cancel();
            }
            disarm();
        }

        private void arm( MouseEvent e )
        {
            // isLeftMouseButton reads the event's modifiers, so entering the area with no button
            // held leaves the listener disarmed.
            isArmed = isOverButton( e ) && SwingUtilities.isLeftMouseButton( e );
            repaint();
        }

        private void disarm()
        {
            isArmed = false;
            repaint();
        }

    }

    /**
     * The text is emptied before the event is posted, so action listeners already see the empty
     * field.
     */
    private void cancel()
    {
        setText( "" );
        postActionEvent();
    }

    private void maybeNotify()
    {
        postActionEvent();
    }

    public void setSendsNotificationForEachKeystroke( boolean state )
    {
        sendsNotificationForEachKeystroke = state;
    }

    private void initKeyListener()
    {
        // Listening on key release means the document already holds the typed character when
        // listeners run; Escape cancels whether or not per-keystroke notification is on.
        addKeyListener(new KeyAdapter()
        {
            public void keyReleased( KeyEvent e )
            {
                if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
                {
                    cancel();
                }
                else if( sendsNotificationForEachKeystroke )
                {
                    maybeNotify();
                }
            }
        } );
    }
}
