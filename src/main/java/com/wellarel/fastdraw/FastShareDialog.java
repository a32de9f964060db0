/*
 * Modal dialog that runs a FastShare synchronization on a background thread and shows its
 * progress. The start button saves the current file, hides itself and hands the shared progress
 * bar and cancel flag to FastShare.doSynchronization. The cancel button raises that flag and
 * closes the dialog. Because the dialog is modal, the constructor does not return until the dialog
 * is hidden.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.util.CancelledException;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class FastShareDialog extends JDialog {
	
	JButton okButton = new JButton("Start Sharing");
	JButton cancelButton = new JButton("Cancel");
	JLabel label = new JLabel("<html><i style=\"font-size:3em;\">Fast<br>Share",
			Resources.createImageIcon("images/sync.png"),
			JLabel.RIGHT);
	/**
	 * The 0 to 100 range only holds at the start; the upload and download steps reset minimum and
	 * maximum to byte counts.
	 */
	JProgressBar pbar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	/**
	 * Shared with the worker thread; the sync code polls this flag between steps rather than being
	 * interrupted.
	 */
	MutableBoolean cancelled = new MutableBoolean(false);

	public FastShareDialog(final JFrame owner) {
		this(owner, false);
	}
	
	public FastShareDialog(final JFrame owner, boolean startImmediately) {
		super(owner, "FastShare", true);
		pbar.setPreferredSize(new Dimension(250, 20));
		pbar.setStringPainted(true);
		
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding the button keeps a second click from starting a parallel synchronization.
				okButton.setVisible(false);		
				Menubar.saveAction(owner);		
				
				new Thread() {
					@Override
					public void run() {
						try {
							FastShare.doSynchronization(pbar, cancelled);
							// When a download ran, doSynchronization has already queued its own
							// Runnable that swaps in the downloaded project, so this one runs
							// after it and the second save writes the new version.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									Menubar.saveAction(owner);		
									FastShareDialog.this.setVisible(false);
								}
							});
						} catch (CancelledException e) {
							JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"FastShare Cancelled.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
						} catch (Exception e) {
							// Server errors arrive as IOExceptions whose message is the server's
							// ERROR line, so that text is shown as is; any other failure is
							// reported as a connection problem.
							if (e.getMessage() != null && e.getMessage().startsWith("ERROR"))
								JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),e.getMessage(),"FastDraw",JOptionPane.INFORMATION_MESSAGE);
							else
								JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),"Could not connect to FastShare server.","FastDraw",JOptionPane.INFORMATION_MESSAGE);
							new UnhandledExceptionHandler().uncaughtException(e);
						}
					}
				}.start();
																			
			}
		});
		
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				FastShareDialog.this.cancelled.setValue(true);
				FastShareDialog.this.setVisible(false);
			}
		});
		
		
		JInsetPanel pan = new LeftSidePanel(0, 2, true, new Object[] {
				label, 10,
				new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[] {pbar}), 10,
				new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[] {okButton, cancelButton})
		});
		pan.setInsets(20,20,20,20);
		getContentPane().add(pan);
		pack();
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog; for example, a 1920-pixel-wide screen and a 400-pixel dialog give x
		// = 760.
		setLocation((ss.width - getWidth())/2, (ss.height - getHeight())/2);
		
		if (startImmediately) {
			// Queued before the blocking setVisible call; the modal dialog's event loop runs it
			// once the dialog is up, so the click happens on a visible dialog.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					okButton.doClick();
				}
			});
		}
		setVisible(true);
	}
}
