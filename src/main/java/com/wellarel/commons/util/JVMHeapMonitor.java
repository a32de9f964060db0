/*
 * Shows a non-modal dialog whose label reports used and total JVM heap once a second, with a
 * button that requests garbage collection. The constructor lays out both, starts the Swing timer
 * and shows the dialog; closing stops the timer and only hides the window.
 */
package com.wellarel.commons.util;

import com.wellarel.commons.ui.layout.FlowPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

public class JVMHeapMonitor extends JDialog {
	
	JLabel label = new JLabel();
	JButton gc = new JButton (new AbstractAction ("gc") {
		public void actionPerformed(ActionEvent event) {
			System.gc();
		}
	});
	
	Timer timer = new Timer (1000, new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// Used heap is total minus free memory, and both figures are divided by 1024000, so
			// the M values are approximate.
			label.setText(String.format("%dM/%dM", 
					(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024000,
					Runtime.getRuntime().totalMemory() / 1024000));
		}
	});
	
	
	public JVMHeapMonitor (Frame parent) {
		super(parent, "JVM Heap Monitor", false);
		
		label.setPreferredSize(new Dimension(150,25));
		
		getContentPane().add(new FlowPanel (new Object[] { label, gc } ));
		
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				timer.stop();
				setVisible(false);
			}
		});
		timer.start();
		pack();
		setVisible(true);
	}

}
