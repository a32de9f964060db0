/*
 * A modal dialog asks for a new playbook's title and first chapter name; the constructor builds,
 * sizes, centres and shows it, and blocks until it is hidden or disposed. Done checks that both
 * fields are non-blank, then creates a playbook with that one chapter and the current season. It
 * tries to take the path of the selected playbook, then of the selected folder, adds the playbook
 * to the current project and refreshes the library with the new playbook selected. Cancel disposes
 * the dialog without creating anything.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  This Dialog is used to create a new playbook
 */
public class PlaybookDialog extends JDialog {

    JPanel 		main;
    JPanel 		buttonPanel;
    JTextField 	bookName;
    JTextField	chapterName;

    public PlaybookDialog (JFrame parent) {
        // Modal, so the setVisible(true) call at the end of this constructor returns only after
        // the dialog is closed.
        super(parent, "New Playbook", true);

        buildPanel();
        setLayout(new BorderLayout(10, 10));
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
        // Widens the packed size by 100 pixels so the text fields are wider than their preferred
        // size.
        setSize(getWidth() + 100, getHeight());
        
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres on the screen; e.g. a 1920x1080 screen and a 400x200 dialog give a location of
		// (760, 440).
		setLocation((d.width - getWidth()) / 2, (d.height - getHeight()) / 2); 
		
        setResizable(false);
        setVisible(true);
    }

    private void buildPanel () {
        main 		= new JPanel();
  		bookName	= new JTextField();
   		chapterName	= new JTextField();

        GridBagLayout 		gridbag = new GridBagLayout();
        GridBagConstraints 	c 		= new GridBagConstraints();

        main.setLayout(gridbag);

        // One shared constraints object; each row below changes gridy and the insets, and the
        // changes carry into later rows.
        c.anchor 	= GridBagConstraints.LINE_START;
        c.insets 	= new Insets(10, 10, 2, 10);
        c.fill 		= GridBagConstraints.HORIZONTAL;
        c.weightx 	= 1.0;
        c.gridy 	= 0;

        main.add( new JLabel( "Enter Playbook Title:" ), c );
        
        c.insets.bottom = 2;
        c.insets.top = 0;
        c.gridy = 1;
        main.add( bookName, c );

        c.insets.top = 10;
        c.gridy = 2;
        main.add( new JLabel( "Enter First Chapter Name:" ), c );
        
        // The large bottom inset separates the last field from the button row.
        c.insets.bottom = 50;
        c.insets.top = 0;
        c.gridy = 3;
        main.add( chapterName, c );

        main.setBorder( BorderFactory.createTitledBorder( "Create New Playbook" ) );

        buttonPanel 		= new JPanel(new BorderLayout(10, 10));
        JPanel buttons 		= new JPanel();

        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        buttons.add(Box.createHorizontalGlue());

        JButton ok = new JButton("Done");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) { createPlaybook(); }
        });
        buttons.add(ok);
        buttons.add(Box.createHorizontalStrut(10));

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) { dispose(); }
        });
        buttons.add(cancel);
        buttons.add(Box.createHorizontalStrut(17));

        buttonPanel.add(buttons, BorderLayout.CENTER);
        buttonPanel.add(new JSpacer(0, 10), BorderLayout.SOUTH);
    }

    /** Create the real playbook */
    private void createPlaybook () {
    
        // Blank input is detected after trimming, but the untrimmed text is what becomes the title
        // and chapter name.
        if( bookName.getText().trim().length() == 0 ) {
        
        	JOptionPane.showMessageDialog( this, 
        								   "Please enter a title for the Playbook", 
										   "FastDraw", 
									   	   JOptionPane.ERROR_MESSAGE );
									   	   
        	bookName.requestFocus();
        
        	return;
        }
        
        if( chapterName.getText().trim().length() == 0 ) {
        
       		JOptionPane.showMessageDialog( this, 
       									   "Please enter a name for the chapter", 
									   	   "FastDraw", 
										   JOptionPane.ERROR_MESSAGE );
										   
        	chapterName.requestFocus();
        
        	return;
        }
        
        Playbook playbook 			= new Playbook(Project.getCurrent());
        PlaybookChapter chapter		= new PlaybookChapter(chapterName.getText(), playbook);

        playbook.setTitle( bookName.getText() );
        playbook.add( chapter );
        playbook.setSeason( SeasonComboBox.getCurrentSeason() );
        
        // Try to set the path of this playbook to the currently selected playbook/folder
        try {
        	playbook.setPath( FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook().getPath() );
        }
        catch ( Exception e ) {
        	try {
        		playbook.setPath( FastDrawGUI.currentPlaybookLibrary().getSelectedFolder().getPath() );
        	}
        	catch(Exception e2) { }
        }
        
        // The playbook is added to the project before the library rebuilds, so select can find the
        // new entry.
        Project.getCurrent().addPlaybook(playbook);
        FastDrawGUI.currentPlaybookLibrary().rebuild();
        FastDrawGUI.currentPlaybookLibrary().select(playbook);
        
        // Hides rather than disposes, which ends the modal wait in the constructor.
        setVisible(false);
    }
}
