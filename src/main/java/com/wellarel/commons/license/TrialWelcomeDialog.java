/*
 * Shows a message after trial activation with two buttons built as Swing actions. Continue closes
 * the dialog with no further effect. Upgrade reads the product URL from the current license
 * singleton, warns the user with an information box, and then opens that URL.
 */
package com.wellarel.commons.license;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.util.URLUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class TrialWelcomeDialog {

	/**
	 * The product passed in only supplies the name shown in the message text; the Upgrade button
	 * takes its URL from the license singleton instead.
	 */
	public static void ShowDialog(Product product) {

		JOptionLinkPane.showOptionDialog(
				"<html>Your trial has been successfully activated!<br><br>"
						+ "Use the Upgrade button to learn more about converting your<br>"
						+ "trial into the FULL version of " + product.getName(),
				new AbstractAction("Upgrade") {

					public void actionPerformed(ActionEvent e) {
						String url = License.getInstance().getProduct()
								.getProductURL();
						if (url.length() >= 0) {
							JOptionPane
									.showMessageDialog(
											null,
											"You are about to be taken to the Fast Model website.  After purchasing the full version, restart the application and use your newly provided Activation code.",
											"Upgrade",
											JOptionPane.INFORMATION_MESSAGE);
							URLUtils.launchURL(url);
							throw new RuntimeException();
						}
					}

				}, new AbstractAction("Continue") {

					public void actionPerformed(ActionEvent e) {
					}

				});

	}
}
