/*
 * Builds a tabbed Swing panel that shows and edits the print settings attached to the playbook,
 * chapter and section at the current print-preview position. setLocation walks from the deepest
 * location on the page up through its parents. It hands each level's location to the matching
 * StyleTab and enables only the tabs that apply. Each StyleTab fills a combo box with the named
 * styles, mirrors the stylable's current style into a PrintStyleComponent, and writes edits or
 * newly chosen styles back to the stylable. After a change it calls fireChangeEvent so registered
 * ChangeListeners can refresh. notifyProjectChange has to be called when the project or its named
 * styles change, so every tab rebuilds its choices.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.Location;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicArrowButton;

public class PrintStylePanel extends JInsetPanel {
    JTabbedPane tabs = new JTabbedPane();
    StyleTab playbookTab;
    StyleTab chapterTab;
    StyleTab sectionTab;

    /**
     * The last non-null location passed to setLocation. The clear-style action replays it so all
     * tabs are rebuilt after a style is removed.
     */
    Location currentLocation;

    public PrintStylePanel() {
        super(new BorderLayout(0, 10));

        add(tabs, BorderLayout.CENTER);

        // The playbook level has no parent level, so it is built with rootLevel true and no
        // location indicator above its controls.
        playbookTab = new StyleTab("Playbook", true,
                null
        );
        // The chapter indicator offers the chapter's sibling chapters in a combo box, and picking
        // one moves the print preview to that chapter.
        chapterTab = new StyleTab("Chapter", false,
                new LocationIndicator() {
                    // Set while setLocation changes the selection, so the listener below does not
                    // send the preview back to the location it was just given.
                    boolean updating = false;
                    JComboBox chapterSelector = new JComboBox();

                    {
                        add(new MatrixPanel(1, 2, 5, 0, new Object[]{
                                "Chapter:", chapterSelector
                        }));
                        add(new JSeparator());

                        chapterSelector.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Also skips events fired while the model has no selection.
                                if (updating || chapterSelector.getSelectedItem() == null) return;

                                FastDrawGUI.currentPrintPreviewEditor().setLocation(
                                        ((Location) chapterSelector.getSelectedItem()));
                            }
                        });
                    }

                    void setLocation(Location location) {
                        // Rebuilt from the parent's children on every call, so the list follows
                        // the playbook's current chapters. The location passed in must have a
                        // non-null parent.
                        chapterSelector.setModel(new DefaultComboBoxModel(location.getParent().getChildren().toArray()));
                        updating = true;
                        chapterSelector.setSelectedItem(location);
                        updating = false;
                    }
                }
        );
        // The section indicator shows the owning chapter's name and offers the sibling sections of
        // that chapter for navigation.
        sectionTab = new StyleTab("Section", false,
                new LocationIndicator() {
                    boolean updating = false;
                    JLabel currentChapter = new JLabel();
                    JComboBox sectionSelector = new JComboBox();

                    {
                        add(new MatrixPanel(2, 2, 5, 5, new Object[]{
                                "Chapter:", currentChapter,
                                "Section:", sectionSelector
                        }));
                        add(new JSeparator());

                        sectionSelector.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                if (updating || sectionSelector.getSelectedItem() == null) return;

                                FastDrawGUI.currentPrintPreviewEditor().setLocation(
                                        ((Location) sectionSelector.getSelectedItem()));
                            }
                        });
                    }

                    void setLocation(Location location) {
                        // The label is refreshed on each call because the section may now belong
                        // to a different chapter.
                        currentChapter.setText(location.getParent().toString());
                        sectionSelector.setModel(new DefaultComboBoxModel(location.getParent().getChildren().toArray()));
                        updating = true;
                        sectionSelector.setSelectedItem(location);
                        updating = false;
                    }
                }
        );

        // The tabs are added in the order playbook, chapter, section, and setLocation relies on
        // these being tab indices 0, 1 and 2.
        tabs.add(playbookTab);
        tabs.add(chapterTab);
        tabs.add(sectionTab);

    }

    /**
     * Pushes the flag to every tab header and tab panel. Each StyleTab's "enabled" property
     * listener then passes it on to its editor, combo box and menu button.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        tabs.setEnabled(enabled);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.setEnabledAt(i, enabled);
            tabs.getComponentAt(i).setEnabled(enabled);
        }
    }

    /**
     * A null location disables the whole panel and leaves currentLocation unchanged. Any other
     * location re-enables the panel before the tabs are rebuilt for it.
     */
    public void setLocation(Location location) {
        if (location == null) {
            setEnabled(false);
            return;
        }
        if (!isEnabled())
            setEnabled(true);

        currentLocation = location;

        // Every tab starts out disabled with no icon or tooltip. The walk below re-enables only
        // the levels actually found on the page.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.setEnabledAt(i, false);
            tabs.setIconAt(i, null);
            tabs.setToolTipTextAt(i, null);            
        }

        // Climbs from the deepest location on the page through getParent. On a section page this
        // visits the section, then its chapter, then the playbook, and configures each tab as it
        // meets it.
        Location current = location.deepestChildOnPage();
        SectionLocation sectionLoc = null;
        ChapterLocation chapterLoc = null;
        PlaybookLocation playbookLoc = null;
        while (current != null) {
            if (current instanceof SectionLocation) {
                sectionLoc = ((SectionLocation) current);
                sectionTab.setStyleLocation(sectionLoc);
                // A section whose chapter's stylable is a FastChapter still has its tab loaded,
                // but the tab stays disabled.
                if (!(sectionLoc.getParent().getStylable() instanceof FastChapter))
                    tabs.setEnabledAt(2, true);
            } else if (current instanceof ChapterLocation) {
                chapterLoc = ((ChapterLocation) current);
                chapterTab.setStyleLocation(chapterLoc);
                tabs.setEnabledAt(1, true);
            } else if (current instanceof PlaybookLocation) {
                playbookLoc = ((PlaybookLocation) current);
                playbookTab.setStyleLocation(playbookLoc);
                tabs.setEnabledAt(0, true);
            }

            current = current.getParent();
        }

        // If the selected tab was just disabled, the selection steps left toward the playbook tab
        // until it lands on an enabled one. For example, a selected section tab (index 2) on a
        // page with no section moves to the chapter tab (index 1).
        while (!tabs.isEnabledAt(tabs.getSelectedIndex()))
            tabs.setSelectedIndex(tabs.getSelectedIndex() - 1);
    }

    /**
     * Holds the ChangeListeners told after any style on the current levels is changed through this
     * panel.
     */
    EventListenerList listenerList = new EventListenerList();

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    protected void fireChangeEvent() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Entries alternate between listener class and listener, so each even index holds the
            // class key and the slot after it holds the listener.
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(new ChangeEvent(this));
            }
        }
    }

    /**
     * Forwarded to all three tabs, so each one reloads its named-style list and its stylable's
     * current style.
     */
    public void notifyProjectChange() {
        playbookTab.notifyProjectChange();
        chapterTab.notifyProjectChange();
        sectionTab.notifyProjectChange();
    }

    /**
     * A panel shown above a tab's controls that reflects the current location and lets the user
     * move to another one. Subclasses decide what setLocation displays.
     */
    private abstract class LocationIndicator extends JInsetPanel {
        protected LocationIndicator() {
            super(new LeftSideLayout(0, 5, true));
        }

        abstract void setLocation(Location location);
    }
    
    /**
     * One tab that edits the style of a single stylable level. styleLocation must be set through
     * setStyleLocation before its listeners or menu actions run, because almost all of them
     * dereference it.
     */
    private class StyleTab extends JInsetPanel {
        /**
         * Holds the names of the named styles at the same indices as styles. It may also hold one
         * extra "(Based on ...)" entry appended after them, and any index at or past styles.size()
         * means no named style is chosen.
         */
        JComboBox styleChoice = new JComboBox();
        JTextArea styleInfo = new JTextArea(0, 25);
        /**
         * updateStyleInfo rewrites the text of this item and of updateStyle to append the parent
         * style's name.
         */
        JMenuItem resetCurrent = new JMenuItem(REAPPLY_STYLE);
        JMenuItem removeStyle = new JMenuItem(CLEAR_STYLE);
        JMenuItem updateStyle = new JMenuItem(SAVE_CHANGES + "Print Setting");
        JMenuItem saveAs = new JMenuItem("Save as New Print Settings...");
        JMenuItem advanced = new JMenuItem("Advanced...");
        JMenuItem setDefault = new JMenuItem("Set as Default");

        JPopupMenu styleMenu = new JPopupMenu();
        JButton styleMenuButton = new BasicArrowButton(BasicArrowButton.EAST);

        LocationIndicator locationIndicator;
        PrintStyleComponent styleComponent;
        JInsetPanel styleControls;

        private static final String REAPPLY_STYLE = "Reapply Print Settings ";
        private static final String CLEAR_STYLE = "Clear Print Settings ";
        private static final String SAVE_CHANGES = "Save Changes to ";

        /**
         * The location whose stylable this tab edits. It is null until setStyleLocation runs, and
         * the clear-style action sets it back to null.
         */
        FDLocation styleLocation;

        /**
         * Runs on every edit in styleComponent. It calls update() on the edited style, shows its
         * description, stores it on the stylable and notifies the panel's listeners.
         */
        private final ChangeListener changeHandler = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                PrintStyle newStyle = styleComponent.getCurrentStyle();
                newStyle.update();
                updateStyleInfo(newStyle);

                styleLocation.getStylable().setStyle(newStyle);

                fireChangeEvent();
            }
        };

        /**
         * Asks for a name. If a named style with that name already exists, it is overwritten after
         * confirmation; otherwise a new NamedPrintStyle is built from the current edits.
         */
        private ActionListener saveAsAction = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        String styleName = (String) JOptionPane.showInputDialog(
                                StyleTab.this.getParent(),
                                "Print Settings Name:",
                                "Save Print Settings As", 
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                null,
                                "New Print Settings");

                        // Cancelling the dialog returns null, and an empty name is treated the
                        // same way, so nothing is saved in either case.
                        if (styleName == null || styleName.equals("")) return;

                        NamedPrintStyle overwriteStyle = null;
                        for (Iterator<PrintStyle> it = PrintStyle.getNamedStyles().iterator();
                             it.hasNext(); ) {
                            PrintStyle testStyle = it.next();
                            // Only NamedPrintStyle entries carry a name to compare against.
                            if (!(testStyle instanceof NamedPrintStyle)) continue;
                            NamedPrintStyle namedStyle = (NamedPrintStyle) testStyle;

                            if (!styleName.equals(namedStyle.getName())) continue;

                            if (JOptionPane.showConfirmDialog(
                                    PrintStylePanel.this.getParent(),
                                    "There is already a Print Setting named '" + namedStyle.getName() + "'.  " +
                                            "Replacing it will affect all Playbooks that use this Print Setting.  Do you want to replace it?",
                                    "Save Print Setting As", 
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE
                            ) != JOptionPane.YES_OPTION) {
                                // Declining the overwrite ends the whole save rather than creating
                                // a second style with the same name.
                                return;
                            }

                            overwriteStyle = namedStyle;
                            overwriteStyle.copyFrom(styleComponent.getCurrentStyle());
                            break;
                        }

                        if (overwriteStyle == null) {
                            overwriteStyle = new NamedPrintStyle(styleName, styleComponent.getCurrentStyle());
                        }

                        overwriteStyle.update();

                        // The style is fetched again by id from the current project, and the
                        // stylable is given that returned instance. notifyProjectChange then
                        // rebuilds every tab's choice list so the new name shows up.
                        NamedPrintStyle saved = (NamedPrintStyle) PrintStyle.getStyle(overwriteStyle.getId(), null, Project.getCurrent());
                        PrintStylePanel.this.notifyProjectChange();

                        styleLocation.getStylable().setStyle(saved);
                        setStyle(saved);
                        fireChangeEvent();
                    }
                };
        /**
         * Overwrites the selected named style with the current edits after confirmation.
         * getSelectedStyle returns null when the "(Based on ...)" entry is selected, and that ends
         * the action.
         */
        private ActionListener updateStyleAction = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        NamedPrintStyle currentNamedStyle = (NamedPrintStyle) getSelectedStyle();
                        if (currentNamedStyle == null) return;

                        if (JOptionPane.showConfirmDialog(
                                PrintStylePanel.this.getParent(),
                                "Are you sure you want to update Print Settings '" + currentNamedStyle.getName() + "'?  " +
                                        "This will affect all Playbooks that use this Print Setting.",
                                "Update Print Setting", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE
                        ) != JOptionPane.YES_OPTION) {
                            return;
                        }

                        currentNamedStyle.copyFrom(styleComponent.getCurrentStyle());
                        currentNamedStyle.update();

                        styleLocation.getStylable().setStyle(currentNamedStyle);
                        setStyle(currentNamedStyle);
                        fireChangeEvent();
                    }
                };
        /**
         * Works out which named style should become the default for new playbooks. Empty derived
         * styles are skipped in favour of their parent style. A derived style with its own changes
         * must first be saved as a new style or used to update the selected one. The action then
         * goes on only if the stylable now holds exactly the selected style.
         */
        private ActionListener setDefaultAction = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Stylable stylable = styleLocation.getStylable();
                        PrintStyle styleToCheck = stylable.getStyle();

                        // Only derived styles are looked through; a named style held directly by
                        // the stylable leaves the loop at once and becomes the candidate.
                        while (styleToCheck != null && styleToCheck instanceof DerivedPrintStyle) {
                            if (styleToCheck.isEmpty()) {
                                styleToCheck = ((DerivedPrintStyle) styleToCheck).getParentStyle();
                                continue;
                            }

                            PrintStyle currentNamedStyle = getSelectedStyle();
                            if (currentNamedStyle == null) return;

                            switch (JOptionPane.showOptionDialog(
                                    FastDrawGUI.getUI().getFrame(),
                                    "The current Print Settings must be saved in order to set them as the default for new playbooks.",
                                    "Save Settings", 
                                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                    null,
                                    new String[]{"Save as New Print Settings", "Update " + getSelectedStyle().toString(), "Cancel"},
                                    null
                            )) {
                                case 0: //Save as
                                    saveAsAction.actionPerformed(e);
                                    break;
                                case 1:
                                    updateStyleAction.actionPerformed(e);
                                    break;
                                default:
                                    return;
                            }

                            // After saving, the selected entry is the style that was just saved or
                            // updated, and the stylable must hold that same instance before it is
                            // used as the default.
                            styleToCheck = getSelectedStyle();

                            if (styleToCheck != styleLocation.getStylable().getStyle()) return;

                            break;
                        }

                        // A chain of empty derived styles ending with no parent leaves nothing to
                        // make the default.
                        if (styleToCheck == null) return;

                        Playbook.setDefaultStyle(styleToCheck);

                        // settingStyle keeps styleChoiceListener quiet while the list is rebuilt
                        // with the new check mark and the default is reselected.
                        settingStyle = true;
                        try {
                            updateStyleChoices();
                            styleChoice.setSelectedIndex(styles.indexOf(styleToCheck));
                        } finally {
                            settingStyle = false;
                        }

                    }
                };
        /**
         * A snapshot of PrintStyle.getNamedStyles taken by the last updateStyleChoices call. The
         * combo box indices map straight into it.
         */
        private List<PrintStyle> styles;

        public StyleTab(String name, boolean rootLevel, LocationIndicator locationIndicator) {
            super(new BorderLayout(10, 10));

            setName(name);

            // Keeps the editor, combo box and menu button in step with this tab's enabled state,
            // which PrintStylePanel.setEnabled changes.
            addPropertyChangeListener("enabled", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    boolean enabled = (Boolean) evt.getNewValue();

                    styleComponent.setEnabled(enabled);
                    styleChoice.setEnabled(enabled);
                    styleMenuButton.setEnabled(enabled);
                }
            });

            styleComponent = new PrintStyleComponent(1, rootLevel);
            styleComponent.setBorder(BorderFactory.createLoweredBevelBorder());

            styleControls = new BorderPanel(10,
                    styleComponent,
                    new BorderPanel(10,
                            new JScrollPane(
                                    styleInfo,
                                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                            ),
                            new TopPanel(
                                    true,
                                    "Print Settings: ",
                                    styleChoice,
                                    5,
                                    styleMenuButton
                            )
                    )
            );
            styleInfo.setEditable(false);
            // Uses the tab's background so the read-only text area reads like a label.
            styleInfo.setBackground(getBackground());
            styleInfo.setLineWrap(true);
            styleInfo.setWrapStyleWord(true);


            ActionListener styleChoiceListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Ignores selection changes made in code by setStyle and setDefaultAction.
                    if (settingStyle)
                        return;

                    PrintStyle style = getSelectedStyle();
                    PrintStyle currentStyle = styleComponent.getCurrentStyle();

                    // A null selection means the "(Based on ...)" entry is chosen. An existing
                    // derived style loses its named parent but keeps its local changes; any other
                    // current style is replaced by a new, empty derived style.
                    if (style == null) {
                        if (currentStyle instanceof DerivedPrintStyle) {
                            ((DerivedPrintStyle) currentStyle).setParentStyle(null);
                        } else {
                            currentStyle = new DerivedPrintStyle(null, styleLocation.getStylable());
                        }
                        styleLocation.getStylable().setStyle(currentStyle);
                        setStyle(currentStyle);

                    } else {
                        // If the user cancels the apply-to-children prompt, setStyle puts the
                        // combo box back on the style still in effect.
                        if (!checkApplyToChildren("Apply Print Settings '" + style.toString() + "' to")) {
                            setStyle(currentStyle);
                            return;
                        }


                        styleLocation.getStylable().setStyle(style);
                        setStyle(style);
                    }

                    fireChangeEvent();
                }
            };
            styleChoice.addActionListener(styleChoiceListener);
            styleComponent.addChangeListener(changeHandler);

            // Reapplies the selected named style to the stylable, replacing the derived changes
            // shown in styleInfo. It does nothing further if no named style is selected.
            resetCurrent.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!checkApplyToChildren(resetCurrent.getText() + " to"))
                        return;

                    PrintStyle style = getSelectedStyle();
                    if (style != null) {
                        styleLocation.getStylable().setStyle(style);
                        setStyle(style);
                        fireChangeEvent();
                    }
                }
            });
            styleMenu.add(resetCurrent);

            // Sets the stylable's style to null and drops styleLocation. It then replays
            // currentLocation on the outer panel so the tabs are rebuilt from the model.
            removeStyle.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!checkApplyToChildren("Clear the Print Settings from"))
                        return;

                    styleLocation.getStylable().setStyle(null);
                    styleLocation = null;
                    PrintStylePanel.this.setLocation(currentLocation);
                    fireChangeEvent();
                }
            });
            styleMenu.add(removeStyle);

            updateStyle.addActionListener(updateStyleAction);
            styleMenu.add(updateStyle);

            saveAs.addActionListener(saveAsAction);
            styleMenu.add(saveAs);

            setDefault.addActionListener(setDefaultAction);
            styleMenu.add(setDefault);

            advanced.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Opens the font and colour dialog on the current style, which must be a
                    // DerivedPrintStyle for the cast. A non-null result is treated as an edit and
                    // sent through changeHandler as if styleComponent had changed.
                    if (FontColorDialog.show(FastDrawGUI.getUI().getFrame(),
                            styleLocation.getStylable(),
                            (DerivedPrintStyle) styleComponent.getCurrentStyle(),
                            0) != null) {
                        changeHandler.stateChanged(null);
                    }
                }
            });
            styleMenu.addSeparator();
            styleMenu.add(advanced);

            styleMenuButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Opens the menu at the right edge of the arrow button.
                    styleMenu.show(styleMenuButton, styleMenuButton.getWidth(), 0);
                }
            });

            setInsets(10);
            add(styleControls, BorderLayout.CENTER);

            this.locationIndicator = locationIndicator;
            if (this.locationIndicator != null)
                add(locationIndicator, BorderLayout.NORTH);
        }

        /**
         * Returns whether the calling action should go ahead. Sections have no children, so the
         * answer is true at once. For a chapter or playbook it asks whether the children's own
         * styles should be cleared too: Yes clears them and goes ahead, No goes ahead without
         * touching them, and Cancel or closing the dialog returns false.
         */
        boolean checkApplyToChildren(String message) {
            if (styleLocation instanceof SectionLocation)
                return true;  //Default for Sections

            String childrenType;
            if (styleLocation instanceof ChapterLocation)
                childrenType = "Sections";
            else
                childrenType = "Chapters and Sections";

            int applyToChildren = JOptionPane.showConfirmDialog(
                    Commons.getAppFrame(),
                    "Would you also like to " + message + " all " + childrenType + " in the " + styleLocation.getType() + "?",
                    message,
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );

            switch (applyToChildren) {
                case JOptionPane.YES_OPTION:
                    clearChildStyles(styleLocation.getStylable());
                    return true;
                case JOptionPane.NO_OPTION:
                    return true;
                default:  //X Out or Cancel!
                    return false;
            }
        }

        /**
         * Sets every chapter of a playbook, and every section of each chapter, to a null style by
         * recursion. Any other stylable ends the recursion.
         */
        void clearChildStyles(Stylable stylable) {
            List toClear;

            if (stylable instanceof Playbook)
                toClear = ((Playbook) stylable).getChapters();
            else if (stylable instanceof PlaybookChapter)
                toClear = ((PlaybookChapter) stylable).getSections();
            else
                return;

            for (Iterator i = toClear.iterator(); i.hasNext();) {
                Stylable currentStylable = (Stylable) i.next();

                currentStylable.setStyle(null);
                clearChildStyles(currentStylable);
            }
        }

        /**
         * True while the combo box is being changed in code, so styleChoiceListener ignores those
         * selections.
         */
        boolean settingStyle = false;


        /**
         * Brings the combo box, editor and info text in line with style. A null style is replaced
         * by a new empty derived style that is also stored on the stylable, so the editor always
         * has an object to work on.
         */
        private void setStyle(PrintStyle style) {
            // Rebuilding the choices first leaves only the named styles in the combo box, so the
            // "(Based on ...)" entry added below appears at most once.
            updateStyleChoices();
            settingStyle = true;

            if (style == null) {
                style = new DerivedPrintStyle(null, styleLocation.getStylable());
                styleLocation.getStylable().setStyle(
                        style
                );
            }

            if (style instanceof DerivedPrintStyle) {
                DerivedPrintStyle derivedStyle = (DerivedPrintStyle) style;

                String inheritedDescription = null;
                // Only levels with a parent get the "(Based on ...)" entry. At the playbook level,
                // a derived style without a parent shows the project's default style in the list.
                Location parentLocation = styleLocation.getParent();
                if (parentLocation != null) {
                    inheritedDescription = "(Based on " + parentLocation.getType() + ")";
                    styleChoice.addItem(inheritedDescription);
                }

                if (derivedStyle.getParentStyle() != null) {
                    // A derived style that has a named parent selects that parent in the list.
                    styleChoice.setSelectedIndex(styles.indexOf(derivedStyle.getParentStyle()));
                } else if (inheritedDescription != null) {
                    styleChoice.setSelectedItem(inheritedDescription);
                } else {
                    styleChoice.setSelectedIndex(styles.indexOf(PrintStyle.getDefaultStyle(Project.getCurrent())));
                }

            } else {
                styleChoice.setSelectedIndex(styles.indexOf(style));
            }

            styleComponent.setCurrentStyle(style);

            updateStyleInfo(style);

            settingStyle = false;
        }

        /**
         * Resets the menu items to their disabled default texts, then enables reapply and save
         * only for a non-empty derived style that has a named parent. For a derived style based on
         * a style named "Compact" with changes, the items read "Reapply Print Settings Compact"
         * and "Save Changes to Compact". A non-empty derived style without a parent cannot be set
         * as the default directly.
         */
        private void updateStyleInfo(PrintStyle style) {
            styleInfo.setText("");

            resetCurrent.setEnabled(false);
            resetCurrent.setText(REAPPLY_STYLE);

            updateStyle.setEnabled(false);
            updateStyle.setText(SAVE_CHANGES + "Print Setting");

            // For example, on the chapter tab this reads "Clear Print Settings from" followed by
            // whatever getType returns for the chapter location.
            removeStyle.setText("Clear Print Settings from " + styleLocation.getType());

            setDefault.setEnabled(true);

            if (style instanceof DerivedPrintStyle) {
                DerivedPrintStyle derivedStyle = (DerivedPrintStyle) style;

                if (!style.isEmpty()) {
                    styleInfo.setText(" + " + derivedStyle.getDerivedDescription());

                    if (derivedStyle.getParentStyle() != null) {
                        resetCurrent.setEnabled(true);
                        resetCurrent.setText(REAPPLY_STYLE + derivedStyle.getParentStyle());

                        updateStyle.setEnabled(true);
                        updateStyle.setText(SAVE_CHANGES + derivedStyle.getParentStyle());
                    } else {
                        setDefault.setEnabled(false);
                    }
                }
            }

            //May wrap to two lines, so resize!
            styleInfo.revalidate();
            revalidate();
        }

        /**
         * Does nothing when there is no current project. A tab that was never given a location
         * only refreshes its choices.
         */
        public void notifyProjectChange() {
            if (Project.getCurrent() == null) return;

            PrintStyle style = styleLocation == null ? null : styleLocation.getStylable().getStyle();
            if (style != null)
                setStyle(style);
            else
                updateStyleChoices();
            styleComponent.notifyProjectChange();

        }

        /**
         * Marks the default style for new playbooks with a check mark. The check is by identity,
         * so only that same instance is marked.
         */
        private void updateStyleChoices() {
            styles = PrintStyle.getNamedStyles();

            String[] choices = new String[styles.size()];
            PrintStyle defaultStyle = Playbook.getDefaultStyle();

            for (int i = 0; i < styles.size(); i++) {
                choices[i] = styles.get(i).toString();
                if (styles.get(i) == defaultStyle)
                    choices[i] = "\u2713 " + choices[i];
            }
            styleChoice.setModel(new DefaultComboBoxModel(choices));
        }

        /**
         * Indices past the named styles, that is the "(Based on ...)" entry, give null.
         */
        private PrintStyle getSelectedStyle() {
            if (styleChoice.getSelectedIndex() < styles.size())
                return styles.get(styleChoice.getSelectedIndex());

            return null;
        }

        public FDLocation getStyleLocation() {
            return styleLocation;
        }

        /**
         * Called from PrintStylePanel.setLocation. It stores the location, loads its style, and
         * marks the tab with an icon and a tooltip when the stylable has a non-empty style of its
         * own.
         */
        public void setStyleLocation(FDLocation styleLoc) {
            styleLocation = styleLoc;
            PrintStyle style = styleLoc.getStylable().getStyle();

            setStyle(style);

            // The tab index is looked up from this component rather than fixed, because the same
            // code serves all three tabs.
            int tabIndex = tabs.indexOfComponent(this);
            if (style != null && !style.isEmpty()) {
                tabs.setIconAt(tabIndex, Resources.createImageIcon("icons/layout_24.gif"));
                tabs.setToolTipTextAt(tabIndex, "Print Settings: " + style);
            } else
                tabs.setIconAt(tabIndex, null);

            if (locationIndicator != null)
                locationIndicator.setLocation(styleLoc);
        }
    }
}
