package com.wellarel.fastdraw.court;

import com.wellarel.fastdraw.drawing.Play;

/**
 * 
 * <code>CourtEditor</code> defines the service for dialogs to view and edit 
 * court information.
 * 
 */
public interface CourtEditor {
	
	/**
	 * Returns null when the user cancelled.
	 */
	public abstract Play getPlay();

}
