package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Restore stencils deleted from a play. !Note: the stencil objects passed in
 * should be the actual stencils that were deleted.
 */
public class UndoDeleteStencils extends StencilRestorePoint {

    public UndoDeleteStencils(Frame frame, List<Stencil> stencils) {
        super(frame, stencils);
    }

    @Override
    protected StencilInfo captureStencil(int index, Stencil stencil) {
        return new StencilInfo(index, stencil);
    }

    @Override
    public void apply(boolean reloading) {
        // Return all of the stencils in ascending index order so each one lands
        // at its original position.
        Collections.sort(stencilData, new Comparator<StencilInfo>() {
            public int compare(StencilInfo o1, StencilInfo o2) {
                return o1.index < o2.index ? -1 : o1.index > o2.index ? 1 : 0;
            }
        });

        for (StencilInfo si : stencilData) {
            // A new stencil object is built from the bytes each time, so applying again does not
            // reuse an instance already in the frame.
            Stencil s = Stencil.read(si.data);
            assert s != null;
            getFrame().add(si.index, s);
        }

        play.setModified();
    }

    protected void restoreSelectionImpl(boolean redo) {
        // On undo the stencils are back and get selected; on redo they have been deleted again, so
        // the selection is cleared.
        if (!redo) {
            super.restoreSelectionImpl(redo);
        } else {
            // Stencil now not in play
            FrameEditor.getCurrent().setSelectedStencil(null);
        }
    }

}
