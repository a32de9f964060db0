package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.ArrayList;
import java.util.List;

/**
 * For operations that affect a stencil directly (creating, deleting or
 * modifying).
 * 
 */
abstract class StencilRestorePoint extends RestorePoint {

    // Stencil index in frame it came from
    // Bytes generated from stencil before reverting to this previous state
    ArrayList<StencilInfo> stencilData = new ArrayList<StencilInfo>();

    protected abstract StencilInfo captureStencil(int index, Stencil stencil);

    StencilRestorePoint(Frame frame, List<Stencil> stencils) {
        super(frame);
        // Indices are taken before any change happens and are used later to find each stencil's
        // slot when the point is applied.
        for (Stencil stencil : stencils) {
            // Store stencil location (will be needed to access a stencil to modify it), which
            // then has the data captured.
            int index = frame.indexOf(stencil);
            stencilData.add(captureStencil(index, stencil));
        }
    }
    
    // Can represent data from a stencil that was removed or a reference
    // to a stencil (of which need to store only the index in the frame)
    static class StencilInfo {
        /**
         * Position of the stencil within its frame; with data null only the position is kept.
         */
        int index;
        byte[] data;
        
        // reference to a stencil by index in frame
        StencilInfo(int index) {
            assert this.index != -1;
            this.index = index;
            this.data = null;
        }

    // data only for stencil at index
        StencilInfo(int index, Stencil s) {
            // Data is serialized now so later edits to the live stencil don't change the snapshot.
            assert index != -1 && s != null;
            this.index = index;
            this.data = s.getBytes();
            assert this.data != null;
        }
    }

    protected void restoreSelectionImpl(boolean redo) {
        // After undo/redo update whatever stencils were selected to point to correct one in the frame.
        if (stencilData.size() == 1) {
            Stencil stencil = getFrame().get(stencilData.get(0).index);
            FrameEditor.getCurrent().setSelectedStencil(stencil);
        } else {
            // have to find the right stencils in the frame by index
            FrameEditor.getCurrent().setSelectedStencil(null);
            
            for (StencilInfo si : stencilData) {
                Stencil stencil = getFrame().get(si.index);
                FrameEditor.getCurrent().addSelectedStencil(stencil);
            }
        }
    }
}
