package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.Location;
import com.wellarel.commons.print.Page;
import com.wellarel.commons.print.PrintPreviewComponent;
import com.wellarel.commons.print.PrintPreviewEditor;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.playbook.Playbook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Print preview pane.  Includes the toolbar on the pane and implements the
 * <code>PrintPreviewEditor</code> interface.
 */

public class FDPrintPreview extends JTitledPanel implements PrintPreviewEditor{
    private Playbook currentPlaybook;
    private PrintStylePanel printOptions;

    /**
     * Constructor of pane
     * @param printOptions shared print options panel
     */
    public FDPrintPreview(PrintStylePanel printOptions){
        super("", new BorderLayout(), false);
        this.printOptions = printOptions;
        setInset(5);
        setBackground(lighterBlue);
        scrollpane.setBorder(new LineBorder(Color.black));
        scrollpane.getViewport().setBackground(Color.gray);

        //The preview component is wrapped in a FlowPanel inside the viewport.
        JInsetPanel panel = new FlowPanel(new Object[] {previewComponent});
        panel.setInsets(20); //spacing around the page.
        panel.setBackground(Color.gray);

        scrollpane.getViewport().add(panel);
        scrollpane.setWheelScrollingEnabled(true);
        scrollpane.getVerticalScrollBar().setUnitIncrement(15);
        scrollpane.getHorizontalScrollBar().setUnitIncrement(15);

        //jump to play when user double clicks
        previewComponent.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                if (e.getClickCount() == 2){
                    Point pt = e.getPoint();
                    float zoom = previewComponent.getScale();
                    // The click point is in scaled component pixels, so it is divided by the zoom
                    // to get page coordinates. For example, at a scale of 2 a click at (300, 100)
                    // becomes page point (150, 50).
                    pt = new Point((int)(pt.getX()/zoom), (int)(pt.getY()/zoom));
                    // getPage() is 1 based, while the printer lookup here takes the page index, so
                    // one is subtracted.
                    Location loc = ((FastDrawPrinter)previewComponent.getPrinter()).
                                       getLocation(getPage() - 1, pt);
                    if (loc != null && loc.getPrimitive() instanceof PlayBox){
                        PlayBox box = (PlayBox)loc.getPrimitive();

                        FastDrawGUI.currentPlayLibrary().setSelectedPlay(box.getPlay());
                        // The editor opens only if the library actually accepted this play as its
                        // selection.
                        if (FastDrawGUI.currentPlayLibrary().getSelectedPlay() == box.getPlay()){
                            FastDrawGUI.getUI().showPlayEditor(true);
                        }
                    }
                }
            }
        });

        //build tool bar
        JPanel c0, c1, c2, c3, c4;
        chapterToolbar = new FlowPanel(0, 15, 5, new Object[]{
            c0 = new MatrixPanel(1, 3, 5, 0, new Object[]{previousPage, page, nextPage}),
            c1 = new MatrixPanel(1, 2, 5, 0, new Object[]{"Zoom: ", zoomCombo}),
            c2 = new MatrixPanel(1, 2, 5, 0, new Object[]{"Chapter: ", chapterCombo}),
            c3 = new MatrixPanel(1, 2, 5, 0, new Object[]{"Section: ", sectionCombo}),
            c4 = new MatrixPanel(1, 2, 5, 0, new Object[]{"Play: ", playCombo})
        });

        chapterToolbar.setBackground(lighterBlue);
        c0.setBackground(lighterBlue);
        c1.setBackground(lighterBlue);
        c2.setBackground(lighterBlue);
        c3.setBackground(lighterBlue);
        c4.setBackground(lighterBlue);

        searchPane.setInsets(5,0,0,0);
        searchPane.setOpaque(false);

        clearSearch.setVisible(false);
        showNext.setVisible(false);
        showPrev.setVisible(false);

        add(chapterToolbar, BorderLayout.NORTH);
        add(scrollpane, BorderLayout.CENTER);
        add(searchPane, BorderLayout.SOUTH);

        // The saved zoom is restored before the listener is attached, so restoring it does not
        // write the preference back or re-show the page.
        zoomCombo.setSelectedItem(prefs.get("preview.zoom", "100%"));
        zoomCombo.addActionListener(zoomListener);
        zoomCombo.setMaximumRowCount(30);
        chapterCombo.setMaximumRowCount(30);
        playCombo.setMaximumRowCount(30);

        chapterCombo.addActionListener(chapterComboActionListener);
        sectionCombo.addActionListener(sectionComboActionListener);
        playCombo.addActionListener(playComboActionListener);

        previousPage.setToolTipText("Previous Page");
        nextPage.setToolTipText("Next Page");

        previousPage.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                setPage(getPage()-1);
            }
        });

        nextPage.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                setPage(getPage()+1);
            }
        });

        page.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // This re-applies the typed number. Empty text falls back to page 1 through
                // getPage().
                setPage(getPage());
            }
        });

        search.addActionListener(searchListener);
        doSearch.addActionListener(searchListener);

        clearSearch.addActionListener(clearSearchListener);

        showNext.addActionListener(showNextListener);
        showPrev.addActionListener(showPrevListener);

        printOptions.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                // Any print option change marks the playbook modified and rebuilds the preview
                // from scratch.
                currentPlaybook.setModified();
                rebuildPreview();
            }
        });
    }

    /**
     * Sets the playbook to the passed in value and refreshes the
     * preview window.
     * @param playbook Playbook to set
     */
    public void setPlaybook(Playbook playbook){
        this.currentPlaybook = playbook;
        rebuildPreview();
    }

    /**
     * Returns the current page (1 based) that is
     * displayed in the text box or 1 on parse errors.
     */
    public int getPage(){
        try{
            // Empty text fails to parse, so 1 is returned.
            return Integer.parseInt(page.getText());
        }
        catch(Exception e){
            return 1;
        }
    }

    /**
     * Used internally to keep us from reentrantly updating the comboboxes
     */
    boolean settingPage = false;

    /**
     * Sets the page to the passed in value (1 based) and makes
     * sure that the dependant combo boxes are also updated.  This
     * includes the play, section and chapter comboboxes, as well
     * as the print options panel.
     * @param pageNumber Number of the page to jump to.
     */
    public void setPage(int pageNumber){
        // With no printer, as for an empty playbook, this does nothing.
        FastDrawPrinter printer = (FastDrawPrinter)previewComponent.getPrinter();
        if (printer != null){
            setLocation(printer.getTocLocation(pageNumber));
        }
    }

    /**
     * Shows <code>location</code>'s page in the print preview and sets the
     * chapter, section and play comboboxes by walking up from the deepest
     * child of <code>location</code> on that page.
     * @see setPage()
     * @param location Location to jump to
     */
    void setLocation(Location location){
        // updatePage runs before the flag is set, so it still changes the shown page. Inside the
        // loop, the combo changes fire the combo listeners and updatePage, and both return early
        // while settingPage is true.
        updatePage(location);
        if (!settingPage){
            settingPage = true;
            // This walks from the deepest location on the page up towards the root. It stops
            // before the node with no parent, because setComboLocation needs the parent's
            // children.
            Location cburv = location.deepestChildOnPage();
            for (Location lcv = cburv; lcv != null && lcv.getParent() != null;
                    lcv = lcv.getParent()){
                // TOC entries share the combos too: a ChapterTOCLocation fills the section combo
                // and a TOCLocation fills the chapter combo.
                if (lcv instanceof PlayLocation){
                    setComboLocation(playCombo, lcv);
                }
                else if (lcv instanceof SectionLocation ||
                         lcv instanceof ChapterTOCLocation){
                    setComboLocation(sectionCombo, lcv);
                }
                else if (lcv instanceof ChapterLocation ||
                         lcv instanceof TOCLocation){
                    setComboLocation(chapterCombo, lcv);
                }
            }
            // Cleared here so that later combo changes made by the user are handled again.
            settingPage = false;
        }
    }

    /**
     * Updates pagenumber, pagecount and title on the preview window
     */
    private void updatePage(Location loc){
        // This skips the combo-triggered calls made during setLocation's walk, so they cannot move
        // the page.
        if (settingPage){
            return;
        }
        //The location object may not have a page.
        try{
            // A location without a page throws here. The exception is swallowed and the currently
            // shown page stays.
            int pageNo = loc.getPage().getPageNumber();
            previewComponent.showPage(pageNo);
        }
        catch(NullPointerException npe){}//loc.getPage()

        // The text box and title use the page the component actually shows, not the one requested.
        page.setText(String.valueOf(previewComponent.getPageNumber()));
        setName("Print Preview  -  Page "
                + previewComponent.getPageNumber()
                + " of "
                + previewComponent.getPageCount());

        printOptions.setLocation(loc);
    }

    /**
     * Isolates location as the combo's possible locations and sets it as
     * the combo's selection.
     * @param combo Combo to set
     * @param location Location to restrict and select
     */
    private void setComboLocation(JComboBox combo, Location location){
        // The combo lists all siblings of the location, meaning every child of its parent.
        List children = location.getParent().getChildren();
        combo.setModel(new DefaultComboBoxModel(children.toArray()));
        combo.setSelectedItem(location);
    }

    /**
     * Retrieves the selected zoom percentage from the zoom combobox as a float.
     * @return zoom percentage selected by user.
     */
    public float getZoom(){
        try{
            // '%' becomes a space, which parseFloat ignores, so "75%" gives 75.0. Values below 1
            // are raised to 1, and an unparsable or null selection gives 100.
            float f = Float.parseFloat(zoomCombo.getSelectedItem().toString().replace('%',' '));
            if (f<1){
                f = 1f;
            }
            return f;
        }
        catch(Exception e){
            return 100f;
        }
    }

    //Preferences used in preview window
    Preferences prefs = ProgramSettings.getPreferences(PrintStyleComponent.class);

    //Controllers for handling preview window display:
    //Options for zoom percentage
    JComboBox zoomCombo = new JComboBox(new Object[]{
                "25%","50%","75%","85%","90%","95%","100%","125%","150%","200%","300%","400%","500%"});
    //Text field used to change pages
    JTextField page = new JTextField(new IntegerDocument(), "", 2);
    //Page Navigation buttons
    JButton previousPage = new JButton("<<");
    JButton nextPage = new JButton(">>");
    //Drop down menus for the current chapter, section and play.  Changing these
    //initiates a jump to the first page of the corresponding section.
    JComboBox chapterCombo = new JComboBox() {
        // The tooltip shows the full name of the selection. A null selection gives no tooltip.
        public String getToolTipText(MouseEvent e){
            try{
                return getSelectedItem().toString();
            }
            catch (Exception ex){
                return null;
            }
        }
    };
 
    JComboBox sectionCombo = new JComboBox();
    
    JComboBox playCombo = new JComboBox() {
        // The tooltip shows the full name of the selection. A null selection gives no tooltip.
        public String getToolTipText(MouseEvent e){
            try{
                return getSelectedItem().toString();
            }
            catch (Exception ex){
                return null;
            }
        }
    };
    //Components used for searching on pages in the preview window
    JTextField search = new JTextField(20);
    HoverButton
            doSearch = new HoverButton("Search", Resources.createImageIcon("images/search.png")),
            clearSearch = new HoverButton("Clear Search", Resources.createImageIcon("images/clear.png")),
            showNext = new HoverButton("Go to Next Match", Resources.createScaledIcon("images/next.png", 18)),
            showPrev = new HoverButton("Go to Previous Match", Resources.createScaledIcon("images/back.png", 18));
    JInsetPanel searchPane = new TopPanel(0, 5, true, new Object[]{search, doSearch, clearSearch, 10, showPrev, showNext});
    //the preview component handles the default print preview component.  This
    //pane is passed as its PrintPreviewEditor.
    PrintPreviewComponent previewComponent = new PrintPreviewComponent(this);
    //scroll panel used to allow users to scroll when page is bigger than display area.
    JScrollPane scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    //toolbar panel that has chapter, section and play combo boxes, zoom, navigation and
    //text field page control.
    JInsetPanel chapterToolbar;

    /**
     * Selector used to choose which chapter comboBox will jump to.  There
     * is a small preprocessing step where we check to see if the combobox change
     * was selfinitiated, as performed by setLocation().
     */
    private ActionListener chapterComboActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            // Changes made by setLocation are ignored here.
            if (settingPage){
                return;
            }
            Location in = (Location)chapterCombo.getSelectedItem();
            if (in != null && !in.isEmpty()){
                // Selecting the first section through setSelectedItem fires the section combo's
                // listener, which carries on down to the play combo and the page.
                setComboLocation(sectionCombo, in.getFirstChild());
            }
            else {
                // A missing or empty chapter clears the sections and shows the chapter's own page.
                sectionCombo.setModel(new DefaultComboBoxModel());
                updatePage(in);
            }
        }
    };

    /**
     * Selector used to choose which section comboBox will jump to.  There
     * is a small preprocessing step where we check to see if the combobox change
     * was selfinitiated, as performed by setLocation().
     */
    private ActionListener sectionComboActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            if (settingPage){
                return;
            }
            Location in = (Location)sectionCombo.getSelectedItem();
            if (in != null && !in.isEmpty()){
                setComboLocation(playCombo, in.getFirstChild());
            }
            else {
                // A missing or empty section clears the plays and shows the section's own page.
                playCombo.setModel(new DefaultComboBoxModel());
                updatePage(in);
            }
        }
    };

    /**
     * Selector used to choose which play comboBox will jump to.  There
     * is a small preprocessing step where we check to see if the combobox change
     * was selfinitiated, as performed by setLocation().
     */
    private ActionListener playComboActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            if (settingPage){
                return;
            }
            Location in = (Location)playCombo.getSelectedItem();
            // The selection can be null after the model has been replaced.
            if (in != null){
                updatePage(in);
            }
        }
    };

    /**
     * Listens for zoom changes to recalculate the size of the preview area
     */
    private ActionListener zoomListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            prefs.put("preview.zoom", zoomCombo.getSelectedItem().toString());
            // Flush failures are ignored, and the value stays in the in-memory node.
            try{prefs.flush();}catch(Exception exc){}

            // The current page is re-shown so the preview takes up the newly selected zoom.
            previewComponent.showPage(previewComponent.getPageNumber());
        }
    };

    //References to location objects found on the latest search
    private ArrayList<Location> searchResults = new ArrayList<Location>();

    //Current search result we are displaying
    private Location currentResult = null;

    /**
     * Finds the nodes on the TOC that have the text searched on it.
     * Allows users to hit the next and previous buttons to view different pages.
     */
    private ActionListener searchListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            String searched = search.getText().trim();
            // The previous results are always cleared first, which resets their colors. Blank
            // input only clears.
            clearSearchListener.actionPerformed(e);
            if (searched.equals("")){
                return;
            }
            
            //Make sure the pretty text is in the text box
            search.setText(searched);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try{
                FastDrawPrinter fdpp = ((FastDrawPrinter)previewComponent.getPrinter());
                // Results are appended in depth-first order, so next and previous follow
                // table-of-contents order.
                search(fdpp.getToc(), searched);
                if (searchResults.size() > 0){
                    //If results were found then show the first, hilight them in light
                    //color and enable the clear seach button and prev/next tab buttons.
                    highlightSearchResults(Colors.searchFound);
                    showSearchResult(searchResults.get(0));
                    clearSearch.setVisible(true);
                    showNext.setVisible(true);
                    showPrev.setVisible(true);

                    // With a single result, next and previous would wrap to the same play, so they
                    // are disabled.
                    showNext.setEnabled(searchResults.size() > 1);
                    showPrev.setEnabled(searchResults.size() > 1);
                }
            }
            catch(Exception exc){
                new UnhandledExceptionHandler().uncaughtException(exc);
            }
            finally{
                // Runs even when the search throws, so the wait cursor never stays.
                setCursor(Cursor.getDefaultCursor());
            }
        }

        /**
         * Collects the play locations below root whose play contains
         * the searched text, using depth first search.
         * @param root Root to search.  This should have children.
         * @param searched String found on the text search the user wants to find results.
         */
        void search(Location root, String searched){
            // The recursion stops at plays, so locations below a play are never searched.
            if (root instanceof PlayLocation){
                PlayLocation loc = (PlayLocation)root;
                if (loc.getPlay().containsText(searched)){
                    searchResults.add(loc);
                }
            }
            else{
                for (Location l : root.getChildren()){
                    search(l, searched);
                }
            }
        }
    };

    /**
     * Displays the found result in the preview and highlights the
     * node as the active search result.
     * @param location Play to show
     */
    private void showSearchResult(Location location){
        if (currentResult != null){
            // The previous active result drops back to the plain found color.
            highlightLocation(currentResult, Colors.searchFound);
        }
        currentResult = location;
        highlightLocation(currentResult, Colors.searchHighlight);

        Page page = location.getPage();
        // Going through setPage also updates the combos and the print options.
        setPage(page.getPageNumber());

        //Now -- we could scroll even further... get the bounds
        //of our search target on page:
        Rectangle r = page.getBoundsOf(location.getPrimitive());

        //Adjust it for the zoom.
        float z = previewComponent.getScale();
        // Bounds are in page units and are scaled to component pixels before scrolling. The
        // compound assignment truncates, so at z = 1.5, x = 101 becomes 151.
        r.x *= z;
        r.y *= z;
        r.width *= z;
        r.height *= z;

        previewComponent.scrollRectToVisible(r);
        previewComponent.repaint();
    }

    /**
     * This method makes a call per possible result and highlights
     * it in the passed in color.
     * @param result color to hilight search results
     */
    private void highlightSearchResults(Color result){
        for (Location pb : searchResults){
            highlightLocation(pb, result);
        }
    }

    /**
     * Sets the passed in location's color as result.
     */
    private void highlightLocation(Location loc, Color result){
        // Only PlayBox primitives and their direct PlayBox children are recolored. Passing null,
        // as clearing does, removes the search color.
        if (loc.getPrimitive() instanceof PlayBox){
            ((PlayBox)loc.getPrimitive()).setHighlightColor(result);
            for (Location aChild : loc.getChildren()){
                if (aChild.getPrimitive()!=null && aChild.getPrimitive() instanceof PlayBox) {
                    ((PlayBox)aChild.getPrimitive()).setHighlightColor(result);
                }
            }
        }
    }

    /**
     * Removes the search results from the plays and reverts them back to their
     * visited, or not visited, highlight colors.
     */
    private ActionListener clearSearchListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            // With no results nothing happens, and in that case the search text is left in place.
            if (searchResults.size() == 0){
                return;
            }
            highlightSearchResults(null);
            searchResults.clear();
            currentResult = null;
            search.setText("");
            clearSearch.setVisible(false);
            showNext.setVisible(false);
            showPrev.setVisible(false);
            previewComponent.repaint();
        }
    };

    /**
     * Shows the next search result, wrapping to the first.
     */
    private ActionListener showNextListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            // Wraps past the end. With 3 results, index 2 moves to 0.
            int index = searchResults.indexOf(currentResult)+1;
            if (index == searchResults.size()){
                index = 0;
            }
            showSearchResult(searchResults.get(index));
        }
    };

    /**
     * Shows the previous search result, wrapping to the last.
     */
    private ActionListener showPrevListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            // Wraps before the start. With 3 results, index 0 moves to 2.
            int index = searchResults.indexOf(currentResult)-1;
            if (index < 0){
                index = searchResults.size()-1;
            }
            showSearchResult(searchResults.get(index));
        }
    };

   //This implements the PrintPreviewEditor interface.
    public JFrame getAppFrame(){
        return FastDrawGUI.getUI().getFrame();
    }

    /**
     * Rebuilds the preview window by setting a new FastDrawPrinter.
     * Called on <code>setPlaybook()</code> and when the print options
     * change.
     * @see setPlaybook
     */
    public void rebuildPreview(){
        // The results and highlights refer to the old printer's locations, so they are dropped
        // before that printer is replaced.
        clearSearchListener.actionPerformed(null);

        // With no playbook, or an empty one, the printer, combos and options are reset and the
        // page box shows "0".
        if (currentPlaybook == null || currentPlaybook.size() == 0){
            previewComponent.setPrinter(null);
            chapterCombo.setModel(new DefaultComboBoxModel());
            sectionCombo.setModel(new DefaultComboBoxModel());
            playCombo.setModel(new DefaultComboBoxModel());
            page.setText("0");
            printOptions.setLocation((Location)null);
            setName("Print Preview");
        }
        else {
            FastDrawPrinter printer = (FastDrawPrinter)previewComponent.getPrinter();
            Location loc = null;
            // The position is kept only when the same playbook is rebuilt. The old location is
            // then mapped to its equivalent in the new printer.
            if (printer != null && printer.getPlaybook() == currentPlaybook){
                loc = printer.getTocLocation(getPage());
            }
            printer = new FastDrawPrinter(currentPlaybook, true);
            previewComponent.setPrinter(printer);
            if (loc != null){
                setLocation(printer.getLocation(loc));
            }
            else{
                // Otherwise the preview starts at the playbook's top location.
                setLocation(printer.getPlaybookLocation());
            }
        }
    }

    public Preferences getPreferencesNode(){
        return prefs;
    }

}
