package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;

import java.util.ArrayList;

/**
 * A RestorePoint that internally holds a group of other RestorePoints.
 * These are rolled-up and applied as if they were a single action.
 * 
 * @see RestoreManager.Mark
 */
public class HybridRestorePoint extends RestorePoint {

	private ArrayList<RestorePoint> points = new ArrayList<RestorePoint>();

	public HybridRestorePoint(Frame frame) {
		super(frame);
	}
	
	public HybridRestorePoint(Play play) {
		super(play);
	}

	/**
	 * Add a restore point to the group.
	 */
	public void add(RestorePoint point) {
		points.add(point);
	}
	
	@Override
	public void apply(boolean reloading) {
		// Points run in the order they were added; a rollup adds the newest first, so the group
		// undoes in reverse order of recording.
		for (RestorePoint point : points) {
			point.apply(reloading);
		}
	}

	@Override
	protected void restoreSelectionImpl(boolean redo) {
		// Each member switches the editor to its own frame before restoring its selection, so the
		// last member's frame ends up shown.
		for (RestorePoint point : points) {
			point.restoreSelection(redo);
		}
	}
}
