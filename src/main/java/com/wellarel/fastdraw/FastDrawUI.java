/*
 * Declares the component accessors and view switches that a top-level FastDraw window provides, so
 * callers can work with whichever window is current, such as the compact window, which passes most
 * accessors to the full window it replaces.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.playbook.PlaybookEditor;
import com.wellarel.fastdraw.playbook.PlaybookLibrary;
import com.wellarel.fastdraw.playlibrary.PlayLibraryPanel;
import com.wellarel.fastdraw.print.FDPrintPreview;
import com.wellarel.fastdraw.print.PrintStylePanel;

import javax.swing.JFrame;

/**
 * Used to allow the interface to be swapped in
 * 
 */
public interface FastDrawUI {
    public StencilPalette getStencilPalette();

    public Backgrounder getBackgrounder();

    public Menubar getMenubar();

    public PlaybookEditor getPlaybookEditor();

    public PlaybookLibrary getPlaybookLibrary();

    public PlayEditor getPlayEditor();
    
    public FDPrintPreview getPreviewEditor();

    public PrintStylePanel getPrintOptions();

    public Toolbar getToolbar();

    public PlayLibraryPanel getPlayLibrary();

    public StatusBar getStatusBar();

    /**
     * Returns the top-level frame; the compact window hides and shows the parent's frame through
     * it when switching.
     */
    public JFrame getFrame();

    /**
     * What the force flag does is up to each implementation; the compact window ignores it in all
     * three methods.
     */
    public void showPlayEditor(boolean force);

    public void showPlaybookEditor(boolean force);

    public void showPreview(boolean force);

    /**
     * Each of these reports whether the matching view is shown; the compact window always reports
     * only the play editor as showing.
     */
    public boolean isPlayEditorShowing();

    public boolean isPlaybookEditorShowing();

    public boolean isPreviewShowing();

	public void updateTitleBar();
}
