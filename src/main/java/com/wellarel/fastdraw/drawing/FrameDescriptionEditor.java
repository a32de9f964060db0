package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.RichTextEditor;
import com.wellarel.commons.ui.editor.UnderlineAction;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.FastDrawGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * The dialog box used to edit text in HTML format. This is the dialog box that
 * appears when clicking on a frame description label.
 * 
 */
@SuppressWarnings("serial")
public class FrameDescriptionEditor extends JDialog {
    /**
     * Labels for the size combo box.
     */
    private static final String[] SIZES = new String[] { "Extra Small", "Small", "Medium", "Large", "Extra Large" };

    /**
     * Labels for the justification combo box.
     */
    private static final String[] JUSTIFICATIONS = new String[] { "Left", "Center", "Right", "Fill" };

    /**
     * The text editor panel.
     */
    private RichTextEditor editor = new RichTextEditor();

    /**
     * The ok button.
     */
    private JButton okButton = new JButton("Ok");

    /**
     * The cancel button.
     */
    private JButton cancelButton = new JButton("Cancel");

    /**
     * The size combo box.
     */
    private JComboBox size = new JComboBox(SIZES);

    /**
     * The justification combo box.
     */
    private JComboBox justification = new JComboBox(JUSTIFICATIONS);

    /**
     * Flag set to <code>true</code> if the user clicked ok.
     */
    private boolean ok = false;

    /**
     * Constructs a new frame editor.
     */
    public FrameDescriptionEditor() {
        this(false);
    }

    /**
     * Constructs a new editor with the options for the formatting bar.
     * 
     * @param showFormatOptions
     *            shows the format options if <code>true</code>, does not show
     *            them if <code>false</code>.
     */
    public FrameDescriptionEditor(boolean showFormatOptions) {
        // The dialog is modal, so setVisible(true) blocks the caller until Ok or Cancel hides the
        // dialog. After that, the caller reads isOk and getText.
        super(FastDrawGUI.getUI().getFrame(), "Edit Frame Description", true);

        // setup the buttons
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // set ok to true and exit
                ok = true;
                // The dialog is only hidden, not disposed, so its state stays readable after it
                // closes. The ok flag is never reset here; callers that reuse the dialog must call
                // setOk(false) before showing it again.
                setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // just terminate the window
                setVisible(false);
            }
        });

        // select all of the text for typing
        SwingUtilities.invokeLater(new Runnable() {
            // This is deferred until the dialog has been shown and laid out, so that selecting
            // everything takes effect in the visible editor and typing replaces the default text.
            @Override
            public void run() {
                editor.selectAll();
            }
        });

        FlowPanel buttonPanel = new FlowPanel(FlowLayout.CENTER, 5, 5, okButton, cancelButton);

        // set up the formatting panel
        JInsetPanel formattingPanel = new BottomPanel(
                // style
                new HoverButton("Bold", Icons.getImageIcon("bold_b_24.png"), new BoldAction()),
                new HoverButton("Italic", Icons.getImageIcon("italic_b_24.png"), new ItalicAction()),
                new HoverButton("Underline", Icons.getImageIcon("underline_b_24.png"), new UnderlineAction()),
                // spacer
                new JSpacer(10, 1),
                // cut/copy/paste
                new HoverButton("Cut", Icons.getImageIcon("cut_24.png"), new AbstractAction("Cut") {
                    // The toolbar buttons would otherwise be the event source. Redirecting the
                    // source to the permanent focus owner makes the shared TransferHandler action
                    // apply to the editor text instead.
                    public void actionPerformed(ActionEvent e) {
                        // get the component that has focus
                        e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                        TransferHandler.getCutAction().actionPerformed(e);
                    }
                }), new HoverButton("Copy", Icons.getImageIcon("copy_24.png"), new AbstractAction("Copy") {
                    public void actionPerformed(ActionEvent e) {
                        // get the component that has focus
                        e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                        TransferHandler.getCopyAction().actionPerformed(e);
                    }
                }), new HoverButton("Paste", Icons.getImageIcon("paste_24.png"), new AbstractAction("Paste") {
                    public void actionPerformed(ActionEvent e) {
                        // get the component that has focus
                        e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                        TransferHandler.getPasteAction().actionPerformed(e);
                    }
                }));
        formattingPanel.setInsets(3, 0, 1, 0);

        // add the content and button panels
        getContentPane().setBackground(JTitledPanel.lighterBlue);
        getContentPane().add(formattingPanel, BorderLayout.NORTH);
        getContentPane().add(editor, BorderLayout.CENTER);
        if (showFormatOptions) {
            // add the formatting buttons
            FlowPanel options = new FlowPanel(FlowLayout.CENTER, 5, 5, "Size:", size, 30, "Align:", justification);
            getContentPane().add(new LeftSidePanel(0, 10, true, options, buttonPanel), BorderLayout.SOUTH);
        } else {
            // just add the ok/cancel buttons
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        }

        // set the size and location of the window
        setSize(350, 300);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // This centers the dialog on the primary screen using its fixed 350 by 300 size. For
        // example, on a 1920 by 1080 screen it is placed at (785, 390).
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);

        // disable resizing
        setResizable(false);
    }

    /**
     * Gets the text that was typed into the editor.
     * 
     * @return the text the user typed.
     */
    public String getText() {
        return editor.getText();
    }

    /**
     * Sets the text in the editor.
     * 
     * @param text
     *            the HTML text to show in the editor.
     */
    public void setText(String text) {
        editor.setText(text);
    }

    /**
     * Gets the font size.
     * 
     * @return the font size.
     */
    public float getFontSize() {
        // The index is converted to a size by adding 1.4: Extra Small gives 1.4 and Extra Large
        // gives 5.4. If nothing is selected, the index is -1, which gives 0.4.
        return 1.4f + size.getSelectedIndex();
    }

    /**
     * Sets the font size.
     * 
     * @param size
     *            the size to set.
     */
    public void setFontSize(float size) {
        try {
            // This is not the inverse of getFontSize. A stored 2.4 truncates to index 1 (Small),
            // but getFontSize for Small returns 2.4, so the two agree only for values of the form
            // index plus 1.4. Values outside 1 to 5.99 make the index invalid, and Small is
            // selected instead.
            this.size.setSelectedIndex((int) (size - 1));
        } catch (Exception e) {
            this.size.setSelectedIndex(1);
        }
    }

    /**
     * Gets the justification.
     * 
     * @return the justification for the text.
     */
    public String getJustification() {
        return (String) this.justification.getSelectedItem();
    }

    /**
     * Sets the justification.
     * 
     * @param justification
     *            the justification to set.
     */
    public void setJustification(String justification) {
        try {
            // An item that is not in JUSTIFICATIONS is simply not selected and causes no
            // exception, so the fallback to Left only runs on an exception.
            this.justification.setSelectedItem(justification);
        } catch (Exception e) {
            this.justification.setSelectedIndex(0);
        }
    }

    /**
     * Gets the ok flag.
     * 
     * @return true if the user clicked ok, false otherwise.
     */
    public boolean isOk() {
        return ok;
    }

    /**
     * Sets the ok flag.
     * 
     * @param ok
     *            ok has been clicked if true.
     */
    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
