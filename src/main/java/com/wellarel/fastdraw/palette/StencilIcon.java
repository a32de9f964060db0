/*
 * Palette entry that shows a stencil type as a labelled icon and lets the user stamp new stencils
 * of that type onto a frame editor by drag and drop. The constructor builds a template instance
 * through the type's (double, double) constructor and registers a RubberStampAction. Its drop
 * handler converts the drop point into frame coordinates and calls createStencil. It then offers
 * to replace a nearby stencil through StencilSwap, adds the result to the frame and selects it.
 * paintDragImage renders the template under the cursor at the editor's scale, and subclasses can
 * override createStencil and startInEditMode.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.RubberStampAction;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.PlayComponent;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Superclass of all icons shown on the library of the play editor.
 * In most cases the client needs merely supply a subclass that implements the
 * createStencil() method;
 */
public class StencilIcon extends JLabel implements DragAndDropPaintable {

    /**
     * Concrete Stencil class created by reflection; it needs a public constructor taking two
     * doubles.
     */
    protected Class             type;
    protected Stencil           stencilTemplate;

    public static Font          arial         = new Font("Arial", 0, 12);

    protected RenderProperties  renderPropsPalette = new RenderProperties(); 
    /**
     * Render settings reused by every drag paint; the frame and court stored here persist between
     * calls.
     */
    protected RenderProperties  renderPropsDrag = new RenderProperties(); 

    public StencilIcon(String name, Icon icon, int align, Class stencilType) {
        this(name, icon, align, stencilType, arial.deriveFont(Font.PLAIN, 12));
    }

    public StencilIcon(String name, Icon icon, int align, Class stencilType, Font font) {
        super(name, icon, align);
        type = stencilType;
        setFont(font);

        try {
            // Reflection unboxes the Integer zeros and widens them to double. Any failure is
            // swallowed, which leaves stencilTemplate null.
            stencilTemplate = (Stencil) (type.getConstructor(new Class[] { double.class, double.class }).newInstance(new Object[] {
                    new Integer(0), new Integer(0) }));
        } catch (Exception e) {
        }

        new RubberStampAction(this, FrameEditor.getInstances()) {

            // Stamping needs at least the ADVANCED product level and is refused while the play
            // component is in FAST_MOTION mode.
            protected boolean isStampingAllowed() {
                return License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)
                        && FastDrawGUI.currentPlayEditor().getPlayComponent().getMode() != PlayComponent.EditMode.FAST_MOTION;
            }

            public void componentDropped(JComponent targetComponent, int sourceX, int sourceY, int targetX, int targetY) {
                if (License.getInstance().isReadonly(true))
                    return;

                try {
                    Point2D.Double totalOffset = new Point2D.Double(targetX, targetY);
                    Point2D.Double pt = new Point2D.Double(0, 0);
                    FrameEditor editor = (FrameEditor) targetComponent;
                    Frame frame = editor.getFrame();
                    // Maps the drop point from editor pixels into frame coordinates, writing the
                    // result into pt.
                    editor.inverseTransform(totalOffset, pt);
                    Stencil newStencil = createStencil(pt.getX(), pt.getY());
                    newStencil.move(0, 0, frame.getCourt().getVisibleRectangle());

                    // The first stencil dropped onto an empty frame with no description gives the
                    // editor an alternate description, then the play component is revalidated and
                    // scrolled to show the editor.
                    if (frame.size() == 0 && frame.getDescription().length() == 0) {
                        editor.setAlternateDescription();
                        editor.invalidate();
                        FastDrawGUI.currentPlayEditor().getPlayComponent().validate();
                        FastDrawGUI.currentPlayEditor().getPlayComponent().scrollRectToVisible(editor.getBounds());
                    }

                    // Runs before add so that, if the user agrees, a nearby compatible stencil is
                    // removed and the swap search never meets the new stencil itself.
                    StencilSwap.swap(newStencil, frame);

                    frame.add(newStencil);
                    editor.setSelectedStencil(newStencil);
                    // Reports the insertion to the editor's restore manager as a one-element list.
                    editor.getRestoreManager().addedStencils(frame, Arrays.asList(new Stencil[] { newStencil }));

                    if (startInEditMode())
                        newStencil.startEditMode(editor, targetX, targetY);

                    frame.getPlay().setModified();
                    FastDrawGUI.currentPlayLibrary().repaint();
                    StencilIcon.this.repaint();
                } catch (Exception e) {
                    // Any exception during the drop goes to the shared unhandled exception handler
                    // instead of escaping the drag code.
                    new UnhandledExceptionHandler().uncaughtException(e);
                }
            }
        };
    }

    /**
     * Creates a new stencil of this icon's type at the given position.
     */
    public Stencil createStencil(double x, double y) {
        try {
            // The boxed Double arguments are unwrapped for the (double, double) constructor. On
            // failure the error is reported and null is returned, so callers must expect null.
            Stencil stencil = (Stencil) (type.getConstructor(new Class[] { double.class, double.class }).newInstance(new Object[] { new Double(x), new Double(y) }));
            return stencil;
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            return null;
        }
    }

    /**
     * The base implementation always returns true.
     * Override this method to choose.
     */
    public boolean startInEditMode() {
        return true;
    }

    public void paintDragImage(Graphics2D g) {
        double scale = FastDrawGUI.currentPlayEditor().getScale();
        AffineTransform origTransform = g.getTransform();
        
        g.scale(scale, scale);

        // Each lookup sits in its own try block. If the current play has no first frame, the frame
        // and court from an earlier drag stay in renderPropsDrag.
        try {
            //required to determine court orientation
            renderPropsDrag.frame = FastDrawGUI.currentPlayEditor().getCurrentPlay().get(0);
        } catch (Exception e) {
            // NOP
        }
        try {
            //required to determine court orientation
            renderPropsDrag.court = renderPropsDrag.frame.getCourt();
        } catch (Exception e) {
            // NOP
        }
        
        try {
            // On horizontal courts the template is turned a quarter turn counter-clockwise (-π/2
            // radians) after scaling.
            if (renderPropsDrag.court.getOrientation() == Court.Orientation.Horizontal) {
                g.rotate(-Math.PI / 2);
            }
        } catch (Exception e) {
            //NOP
        }
        
        stencilTemplate.render(g, renderPropsDrag);
        // Restores the caller's transform so the scale and rotation do not leak into later
        // painting.
        g.setTransform(origTransform);
    }

    public Dimension getDragImageSize() {
        double scale = FastDrawGUI.currentPlayEditor().getScale();
        // A fixed 100 by 100 box scaled like the image; at scale 1.5 it is 150 by 150, with
        // fractions truncated.
        return new Dimension((int) (100 * scale), (int) (100 * scale));
    }

}
