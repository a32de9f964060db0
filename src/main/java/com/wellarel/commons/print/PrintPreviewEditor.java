/*
 * Host-editor callbacks for the preview; PrintPreviewComponent uses getZoom as a percentage.
 */
package com.wellarel.commons.print;

import java.util.prefs.Preferences;

import javax.swing.JFrame;

public interface PrintPreviewEditor {
	public void rebuildPreview();

	public int getPage();

	public void setPage(int page);

	public float getZoom();

	public JFrame getAppFrame();

	public Preferences getPreferencesNode();
}
