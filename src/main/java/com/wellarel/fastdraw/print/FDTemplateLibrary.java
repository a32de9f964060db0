package com.wellarel.fastdraw.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.TemplateManager;
import com.wellarel.commons.print.TemplateManager.Style;
import com.wellarel.commons.print.TemplateManager.Template;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FDTemplateLibrary extends JPanel{

    private static final String templateHome = resolveTemplateHome();

    private static String resolveTemplateHome() {
            String workingDir = System.getProperty("user.dir");
            
            //Check if FastDraw is currently running.
            if (Commons.getAppFrame() != null && Commons.getAppFrame() instanceof FastDrawGUI) {
                //If it's running, then store the working dir in the user prefs.
                ProgramSettings.getPreferences().put("fastdraw.home", workingDir);
                return workingDir;
            } else {
                //Otherwise use the stored home dir, falling back to the working dir.
                return ProgramSettings.getPreferences().get("fastdraw.home", workingDir);
            }
    }

    static TemplateManager templateManager = new TemplateManager(templateHome, "Playbook Templates", PlaybookTemplate.class);

    static{
        //Download the latest templates defintions from the server
        templateManager.updateTemplates("https://download.example/silentUpdates/app/",
                "PlaybookTemplates3.9.0.zip");
       
        //Single Use template clean up code.
        try {
            File templateDir = new File( new File(templateHome), "Playbook Templates");
            FileUtil.delete(new File(templateDir, "Side-by-Side (Left)"));
            FileUtil.delete(new File(new File(templateDir, "Side-by-Side"), "Small Image"));
            FileUtil.delete(new File(new File(templateDir, "Side-by-Side"), "Large Image"));
        } catch (Throwable t) {
            new UnhandledExceptionHandler().uncaughtException(t);
        }

        //Set the template classes to search for.
        templateManager.addTemplateClassPackages("com.wellarel.fastdraw.print.template");
    }

    private Style selectedStyle = null;

    private JComboBox styleSelector;
    private Vector<Style> styles = listStyles();

    public FDTemplateLibrary(){
        super(new BorderLayout());
        styleSelector = new JComboBox(styles);

        if(selectedStyle != null) styleSelector.setSelectedItem(selectedStyle);
        else if (styleSelector.getItemCount() > 0) {
            styleSelector.setSelectedIndex(0);
            selectedStyle = (Style)styleSelector.getSelectedItem();
        }

        styleSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    selectedStyle = (Style)styleSelector.getSelectedItem();
                }
            }
        });
        addPropertyChangeListener("enabled", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt){
              styleSelector.setEnabled(isEnabled());
            }
        });
        add(styleSelector);
    }

    /**
     * Find the available styles.
     * @return a list of available styles.
     */
    private static Vector<Style> listStyles() {
        Vector<Template> templates = templateManager.loadTemplates();
        Vector<Style> allStyles = new Vector<Style>();
        for (Template template : templates) {
            allStyles.addAll(template);
        }
        return allStyles;
    }

    /**
     * Adds a listener for capturing the user's selection.
     */
    public void addActionListener(ActionListener listener){
        styleSelector.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener){
        styleSelector.removeActionListener(listener);
    }

    /**
     * @return the name of the selected Style.
     */
    public String getSelectedItem(){
        return styleSelector.getSelectedItem().toString();
    }

    /**
     * Returns the <code>Style</code> with the given compound name, or null.
     * The <code>styles</code> field is consulted when calling getStyle.
     */
    private Style getStyle(String name){
        return getStyle(name, styles);
    }

    private static Style getStyle(String name, Vector<Style> styles){
        for(Style st : styles){
            if(st.getCompoundName().equals(name))
                return st;
        }
        return null;
    }

    /**
     * Selects the passed in style, or the first style if it is not found.
     * @param styleName Style to set
     */
    public void setSelectedItem(String styleName){
        styleSelector.setSelectedItem(getStyle(styleName));
        if (styleSelector.getSelectedIndex() == -1 && styleSelector.getItemCount() > 0){
            styleSelector.setSelectedIndex(0);
        }
    }

    /**
     * @return the <code>PlaybookTemplate</code> associated with the selected <code>Style</code>.
     */
    public PlaybookTemplate getSelectedTemplate(){
        return getTemplate(getSelectedItem(), styles);
    }

    /**
     * Retreive the template associated with the given style.
     */
    public static PlaybookTemplate getTemplate(String style) {
        return getTemplate(style, listStyles());
    }

    private static PlaybookTemplate getTemplate(String style, Vector<Style> styles) {
        Style s = getStyle(style, styles);
        if (s != null) {
            return (PlaybookTemplate) templateManager.getLayoutTemplate(s.getDir());
        } else {
            return new PlaybookTemplate().initErrorTemplate("The Frame Layout '" + style + "' is no longer available.  " +
                    "Please select a new layout from the available Frame Layout options.");
        }
    }
}
