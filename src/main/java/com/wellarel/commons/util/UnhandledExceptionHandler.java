package com.wellarel.commons.util;

import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** an Unhandled Exception handler that collects error messages for review by app developer.  If a message.log
 * file is in the working directory, the stack trace is also shown in a dialog.
 * 
 *
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler 
{
    public static final String MESSAGE_FILE = "message.log";
    
    /**
     * Method invoked when the given thread terminates due to the
     * given uncaught exception.
     * @param t the thread
     * @param e the exception
     */
    public void uncaughtException(Thread t, Throwable e) {    	
    	// if a message.log file is present, display the exception
    	if (new File (System.getProperty("user.dir"), MESSAGE_FILE).exists()) {
    		// The dialog is modal, so this call blocks until the user dismisses it, and only then
    		// is the error collected.
    		new DisplayStackTrace(e);
    	}
    	
    	// failures while collecting the error are ignored
		try {
			// Catching Throwable keeps a failure in the collector from escaping the handler.
			new ErrorCollectionUtil(t, e).start();
		} catch (Throwable whatever) {
			
		}
    }
    
    /**
     * Method invoked when a worker thread terminates due to the
     * given uncaught exception.
     * @param e the exception
     */
    public void uncaughtException(Throwable e) {
    	// if a message.log file is present, display the exception
    	if (new File (System.getProperty("user.dir"), MESSAGE_FILE).exists()) {
    		new DisplayStackTrace(e);
    	}
    	
    	// failures while collecting the error are ignored
		try {
	    	// Same as above, but with no thread; used for exceptions caught on worker threads.
	    	new ErrorCollectionUtil(e).start();
		} catch (Throwable whatever) {
			
		}
    }
    
    static class DisplayStackTrace extends JDialog {
    	JTextArea nameField = new JTextArea();
    	
    	JButton ok = new JButton ("Ok");
    	
    	DisplayStackTrace(Throwable e) throws HeadlessException {    	
    		super();
    		
    		setTitle("Exception");

    		setModal(true);
    		
    		// Builds the report from the timestamp, the stack trace and the license details.
    		String text = "An unhandled exception occurred at " + new Date().toString() + "\n\n" +
                            getStackTrace(e);
    		
    		// add some licence information
    		text += "\n\nLicence information " +
    				"\n   License Code: " + License.getInstance().getCode() + "\n" +
    				"   Name: " + License.getInstance().getName() + "\n" +
    				"   Organization: " + License.getInstance().getOrganization() + "\n" +  
    				"   Level: " + License.getInstance().getLevelString() + "\n";   

    		
    		nameField.setText(text);
    		nameField.setEditable(false);
    		nameField.setAutoscrolls(true);

    		ok.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent _event) {
    				setVisible(false);
    			}
    		});
    		
    		
    		JScrollPane sp = new JScrollPane(nameField);
    		sp.setPreferredSize(new Dimension(600,500));
    		
    		JInsetPanel ip = new BorderPanel(10, new Component[] {
    				sp,
    				null,
    				null,
    				new FlowPanel (1, 10, 0, 
    						new Object[] {ok} )
    		});
    		ip.setInsets(10);
    		
    		// Must pack before centering, since getWidth and getHeight are only meaningful after
    		// layout.
    		getContentPane().add(new FlowPanel (1, 10, 0, new Object[] {ip}));
    		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    		pack();
    		
            Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
            
    		// Centers on the primary screen.
    		setLocation((desktopSize.width - getWidth())/2, (desktopSize.height-getHeight())/2);
    		
    		setResizable(false);
    		setVisible(true);
    	}
    	
    	private static String getStackTrace(Throwable aThrowable) {
    		StringWriter result = new StringWriter();
    		PrintWriter printWriter = new PrintWriter(result, true);
    		
    		aThrowable.printStackTrace(printWriter);
    		
    		// ensure the Writers use a flush() on the underlying output stream
    		printWriter.flush();
    		// StringWriter.flush does nothing; the PrintWriter was created with autoflush and
    		// flushed just above.
    		result.flush();

    		return result.toString();
    	}
    }
}
