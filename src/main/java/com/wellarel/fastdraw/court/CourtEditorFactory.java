package com.wellarel.fastdraw.court;

import com.wellarel.fastdraw.drawing.Play;

import javax.swing.JFrame;

/**
 * CourtEditorFactory is the interface definition for generating a court drawing editor.
 */
public interface CourtEditorFactory {

	/**
	 * play may be null to create a new play.
	 */
	CourtEditor create(JFrame frame, Play play);

}
