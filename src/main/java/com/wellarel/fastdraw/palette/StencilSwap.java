/*
 * Offers to replace an existing stencil when a new one is dropped close to a compatible one in the
 * same frame; StencilIcon calls it just before adding the new stencil.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

public class StencilSwap {

    public static void swap(Stencil newStencil, Frame frame) {
        Rectangle2D rect = newStencil.getBoundingRectangle(frame.getCourt().getOrientation());
        // Scans from the last stencil backwards. Two starts closer than half the new stencil's
        // bounding width count as overlapping, so a 40-unit width gives a threshold of 20. A yes
        // removes that one stencil and stops the scan, while a no moves on to earlier ones.
        for (int i = frame.size() - 1; i >= 0; i--) {
            Stencil oldStencil = frame.get(i);
            if (isCompatibleSwap(newStencil, oldStencil)) {
                if (newStencil.getStart().distance(oldStencil.getStart()) < rect.getWidth() / 2) {
                    // The two stencils start within half a stencil of each other.  See if we should swap them.
                    if (JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(), "Do you want to replace the existing stencil?", "FastDraw", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        frame.remove(oldStencil);
                        break; // don't loop further
                    }
                }
            }
        }
    }

    private static boolean isCompatibleSwap(Stencil newStencil, Stencil oldStencil) {
        // The checks run in this order, so a position stencil pairs only with another position
        // stencil. SVG stencils pair only with SVG stencils, and only when both are players
        // without a ball.
        if (newStencil instanceof PositionStencil || oldStencil instanceof PositionStencil) {
            return newStencil instanceof PositionStencil && oldStencil instanceof PositionStencil;
        } else if (newStencil instanceof SVGStencil || oldStencil instanceof SVGStencil) {
            return newStencil instanceof SVGStencil && oldStencil instanceof SVGStencil
                   && newStencil.isPlayerWithoutBall() && oldStencil.isPlayerWithoutBall();
        } else if (newStencil instanceof PlayerStencil || oldStencil instanceof PlayerStencil) {
            return newStencil instanceof PlayerStencil && oldStencil instanceof PlayerStencil;
        } else {
            return false;
        }
    }

}
