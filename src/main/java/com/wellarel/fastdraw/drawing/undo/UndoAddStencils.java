package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Restore stencils added to a frame. !Note: the stencil objects passed in
 * should be the actual stencils as they appear in the play.
 * 
 */
public class UndoAddStencils extends StencilRestorePoint {

    public UndoAddStencils(Frame frame, List<Stencil> stencils) {
        super(frame, stencils);
    }

    @Override
    protected StencilInfo captureStencil(int index, Stencil stencil) {
        // Only indices are kept, because undoing an add just removes the stencils at those
        // positions.
        return new StencilInfo(index);
    }

    @Override
    public void apply(boolean reloading) {
        // Remove all of the stencils, highest index first so the remaining
        // indices stay valid.
        Collections.sort(stencilData, new Comparator<StencilInfo>() {
            public int compare(StencilInfo o1, StencilInfo o2) {
                return o1.index < o2.index ? 1 : o1.index > o2.index ? -1 : 0;
            }
        });

        for (StencilInfo si : stencilData) {
            getFrame().remove(si.index);
        }

        play.setModified();
    }

    protected void restoreSelectionImpl(boolean redo) {
        // After a redo the added stencils are back at their indices; after an undo they are gone,
        // so the selection is cleared.
        if (redo) {
            super.restoreSelectionImpl(redo);
        } else {
            // Stencils now not in play
            FrameEditor.getCurrent().setSelectedStencil(null);
        }
    }
}
