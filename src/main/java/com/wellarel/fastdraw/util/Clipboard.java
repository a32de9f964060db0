package com.wellarel.fastdraw.util;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
   Holds copies of the stencils and the frame that have been copied,
   so that they can be pasted later.
*/
public class Clipboard
{
    /**
     * Holds independent copies, never the originals. Null until the first copy, and replaced
     * wholesale by each copy call.
     */
    private static Stencil[] stencils;

    private static Frame frame;

    public static void copy(Stencil stencil)
    {
        stencils = new Stencil[]{ stencil.copy() };
    }

    public static void copy(Stencil[] s)
    {
        stencils = new Stencil[s.length];
        for (int i = 0; i < stencils.length; i++)
            stencils[i] = s[i].copy();
    }

    /**
     * Call only when hasStencils() is true: with nothing copied, stencils is null and this throws.
     * Each paste makes fresh copies, so one clipboard can be pasted many times.
     */
    public static void pasteStencils(Frame frame)
    {
        FrameEditor current = FrameEditor.getCurrent();
        // Clear the selection first so that only the pasted stencils end up selected.
        current.setSelectedStencil(null);
        Stencil[] copies = new Stencil[stencils.length];
        int copyNo = 0;
        for (Stencil stencil : stencils)
        {
            Stencil copy = stencil.copy();

            // move the copied stencil inside the court of the frame
            //  that we are pasting into
            Rectangle2D courtRect = frame.getCourt().getSubCourtRectangle();
            // Measured on the clipboard stencil in the target court's orientation, so the offsets
            // below place the copy relative to that court.
            Rectangle2D stencilRect = stencil.getBoundingRectangle(frame.getCourt().getOrientation());
            
            // Each axis is clamped on its own. If the max edge overflows, the min edge is not
            // checked, so a stencil wider than the court ends up flush with the max edge. Example:
            // court x 0..100, stencil x 90..120 gives a move of -20, to 70..100.
            if (stencilRect.getMaxX() > courtRect.getMaxX())
                copy.move(courtRect.getMaxX() - stencilRect.getMaxX(), 0, null);
            else if (stencilRect.getMinX() < courtRect.getMinX())
                copy.move(courtRect.getMinX() - stencilRect.getMinX(), 0, null);
            if (stencilRect.getMaxY() > courtRect.getMaxY())
                copy.move(0, courtRect.getMaxY() - stencilRect.getMaxY(), null);
            else if (stencilRect.getMinY() < courtRect.getMinY())
                copy.move(0, courtRect.getMinY() - stencilRect.getMinY(), null);

            // nudge the copy while the frame already contains it
            while (frame.contains(copy))
                copy.move(3, 3, null);

            copies[copyNo++] = copy;
        }
        // add these stencils to the frame and the selection
        for (Stencil stencil : copies)
        {
            frame.add(stencil);
            current.addSelectedStencil(stencil);
        }

        // add stencil restore action
        FastDrawGUI.currentPlayEditor().getPlayComponent()
        .getRestoreManager().addedStencils(frame, Arrays.asList(copies));
    }

    public static boolean hasStencils()
    {
        return stencils != null && stencils.length > 0;
    }

    public static void copy(Frame frame)
    {
        // The stored frame has no play; pasteFrame copies it again into the target play, so
        // repeated pastes never share one Frame.
        Clipboard.frame = new Frame(null, frame);
    }

    /**
     * The play is registered with the restore manager before set() overwrites the frame at
     * insertPoint, so the earlier state can be restored.
     */
    public static void pasteFrame(Play play, int insertPoint)
    {
        FastDrawGUI.currentPlayEditor().getPlayComponent()
        .getRestoreManager().modifyingPlay(play);

        play.set(insertPoint, new Frame(play, frame));
    }

    public static boolean hasFrame()
    {
        return frame != null;
    }

    /** Clear the clipboard completely. */
    public static void clear()
    {
        stencils = null;
        frame = null;
    }
}
