/*
 * Modal dialog that asks whether an unsynchronized project should join an existing file on the
 * server or be uploaded as a new named file. It fills the file list from FastShare.queryFdbFiles
 * and keeps the OK button and inputs in step with the radio choice. It then blocks in the
 * constructor until hidden. Afterwards the caller reads cancelled, the radio buttons, the selected
 * FdbFile and the typed name straight from the package-level fields.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This dialog is show when joining or creating a file on the FastShare
 * network.
 */
public class FastShareNetworkDialog extends JDialog {

	JButton okButton = new JButton("Ok");
	JButton cancelButton = new JButton("Cancel");
	/**
	 * Read by the caller as the description of a new upload; with new selected, it needs at least
	 * one character before OK is enabled.
	 */
	JTextField newNameField = new JTextField(30);
	JComboBox fdbChoice = new JComboBox();
	
	/**
	 * Set only by Cancel or the window close box; OK leaves it false, so the caller tells the two
	 * apart by this flag alone.
	 */
	boolean cancelled = false;
		
	/**
	 * Constructor.
	 * 
	 * @param owner The parent frame.
	 */
	public FastShareNetworkDialog(final JFrame owner) {
		// Fields declared below the constructor, such as the radio buttons and radioListener, are
		// already set here because field initializers run before the constructor body.
		super(owner, "FastShare", true);
		
		group.add(newRadio);
		group.add(joinRadio);
		newRadio.addItemListener(radioListener);
		joinRadio.addItemListener(radioListener);
		// Typing changes no radio state, so the listener is called by hand to re-check whether the
		// name is non-empty.
		newNameField.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) {
				radioListener.itemStateChanged(null);
			}
		});
		// Starts disabled; the radioListener call just before showing sets the real state.
		okButton.setEnabled(false);
		
		try {
			Vector<FastShare.FdbFile> fdbFiles = FastShare.queryFdbFiles();
			fdbChoice.setModel(new DefaultComboBoxModel(fdbFiles));
			// With no files to join, the join option is turned off and new is selected; the
			// listeners are already attached, so this selection change also updates the inputs.
			if (fdbFiles.size() == 0) {
				fdbChoice.setEnabled(false);
				joinRadio.setEnabled(false);
				joinRadio.setSelected(false);
				newRadio.setSelected(true);
			}
		} catch (IOException e) {
			// A message starting with ERROR is the server's own reply text and is shown unchanged.
			if (e.getMessage() != null && e.getMessage().startsWith("ERROR")) {
				JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),e.getMessage(),"FastDraw",JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Could not connect to FastShare server.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
			}
			// Returns before setVisible, so no dialog is shown and cancelled stays false.
			return;
		}
		
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				FastShareNetworkDialog.this.setVisible(false);
			}
		});
		
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				FastShareNetworkDialog.this.cancelled = true;
				FastShareNetworkDialog.this.setVisible(false);
			}
		});
		
		// Closing the window counts as cancel; DO_NOTHING_ON_CLOSE leaves the hiding to the
		// listener, so the flag is set before the dialog goes away.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				FastShareNetworkDialog.this.cancelled = true;
				FastShareNetworkDialog.this.setVisible(false);
			}
		});
		
		JInsetPanel pan = new LeftSidePanel(0, 2, true, new Object[] {
				"<html>The current FastDraw file is not yet synchronized with the FastShare network.<br>You may either join with an existing file on the FastShare network,<br>or you can add your file as a new file on the FastShare network.<br><br>Which would you like to do:",
				10,
				joinRadio,
				new FlowPanel(FlowLayout.LEFT, 0, 0, new Object[] {
						20, fdbChoice, 20
				}),
				10,
				newRadio,
				new FlowPanel(FlowLayout.LEFT, 0, 0, new Object[] {
						20, "Name:", 2, newNameField, 20
				}),
				20,
				new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[] {okButton, cancelButton})
		});
		pan.setInsets(20);
		getContentPane().add(pan);
		pack();
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((ss.width - getWidth())/2, (ss.height - getHeight())/2);
		
		// Brings the enabled states in line with the initial selection; for example, join selected
		// with files present enables the list and OK and disables the name field.
		radioListener.itemStateChanged(null);
		// Blocks until OK, Cancel or the close box hides the dialog.
		setVisible(true);
	}

	/**
	 * Selected by default, so join is the first choice unless the file list is empty.
	 */
	JRadioButton joinRadio = new JRadioButton("Join with the following file on the FastShare network", true);
	JRadioButton newRadio = new JRadioButton("Add this file as a new file on the FastShare network");
	ButtonGroup group = new ButtonGroup();
	
	private ItemListener radioListener = new ItemListener(){
		public void itemStateChanged(ItemEvent e) {
			fdbChoice.setEnabled(joinRadio.isSelected());
			newNameField.setEnabled(newRadio.isSelected());
			// For example, new selected with an empty name leaves OK disabled; typing one
			// character enables it.
			okButton.setEnabled((joinRadio.isSelected()) || (newNameField.getText().length() > 0));
		}
	};

}
