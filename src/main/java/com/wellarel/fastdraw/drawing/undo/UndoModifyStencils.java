package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;

/**
 * Restore stencils modified in a frame. The stencil objects passed in should
 * reflect the state before the modification.
 */
public class UndoModifyStencils extends StencilRestorePoint {

	public UndoModifyStencils(Frame frame, List<Stencil> stencils) {
		super(frame, stencils);
	}
	
	@Override
	protected StencilInfo captureStencil(int index, Stencil stencil) {
		return new StencilInfo(index, stencil);
	}

	@Override
	public void apply(boolean reloading) {
		// Restore the data for the stencils by replacing it at the same index in the frame.
		for (StencilInfo si : stencilData) {
			Stencil s = Stencil.read(si.data);
			assert s != null;
			
			getFrame().set(si.index, s);
		}
		
		play.setModified();
	}
}
