package com.wellarel.commons.util;

import com.wellarel.commons.Commons;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Opens web pages in the desktop's browser.
 */
public class BrowserLauncher {
	/**
	 * Opens the url in the default browser. Where there is no browser to open it with, or opening
	 * fails, the user is told the address to open by hand (on the console when there is no
	 * display).
	 */
	public static void openURL(String url) {
		String problem;
		// BROWSE is checked as well, since a desktop can be supported without a browse action.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
				return;
			} catch (Exception e) {
				// A malformed address fails here too, so the user is still shown it to open by
				// hand.
				problem = "The web browser could not be opened (" + e.getMessage() + ").";
			}
		} else {
			problem = "No web browser is available to open this page.";
		}

		// Without a display no dialog can be shown, so the message goes to the console.
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(problem + " Please open " + url);
		} else {
			// a text field, so that the address can be copied
			JTextField address = new JTextField(url);
			address.setEditable(false);
			JOptionPane.showMessageDialog(Commons.getAppFrame(),
					new Object[] { problem, "Please open this address in your web browser:", address },
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
