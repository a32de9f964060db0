/*
 * Shows trial-license dialogs at startup and shutdown, each offering a purchase action. onOpening
 * and onClosing do nothing when the license has no "Trial" feature. Otherwise each one counts the
 * days left against the feature's offset expiry and increments the persisted "opens" count. Each
 * then builds a purchase link from the license's account ID and shows an HTML link dialog that
 * embeds the sport-specific video link from getVideoURL. Because both methods increment "opens",
 * one session that opens and closes adds two.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseException;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.license.xml.Feature;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.HTTPUtils;

import java.awt.event.ActionEvent;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

/**
 * Manages the Trial version of FastDraw.
 */
public class Trial {
	/**
	 * Features are checked in a fixed order, basketball, football, soccer, so a license
	 * authorizing several gets the first match. No match, or a LicenseException, falls back to the
	 * basketball link.
	 */
	public static String getVideoURL( ) {
		try {
			if (LicenseManager.getInstance().isAuthorizedFeature("FastDraw", "Basketball")) 
				return "http://videos.vendor.example/basketball/";
			else if (LicenseManager.getInstance().isAuthorizedFeature("FastDraw", "Football")) 
				return "http://videos.vendor.example/football/";
			else if (LicenseManager.getInstance().isAuthorizedFeature("FastDraw", "Soccer")) 
				return "http://videos.vendor.example/soccer/";
			else 
				return "http://videos.vendor.example/basketball/";
		} catch(LicenseException e) { return "http://videos.vendor.example/basketball/"; }
	}
	
	public static void onOpening( ) {
		Feature trial = License.getInstance().getFeature( "Trial" );
		if (trial == null)
			return;
		
		long millisLeft;
		// Uses the last time reported by a server when it is positive, falling back to the local
		// clock otherwise.
		if (HTTPUtils.getLastServerTime() > 0)
			millisLeft = (trial.getOffsetExpires().getTime() - HTTPUtils.getLastServerTime());
		else
			millisLeft = (trial.getOffsetExpires().getTime() - System.currentTimeMillis());
		// Rounds up to whole days and adds one. For example, 1.5 days left gives ceil(1.5)+1 = 3,
		// and half a day past expiry gives ceil(-0.5)+1 = 1. The result drops below zero only once
		// at least two full days have passed since expiry, as with -2 days giving -1.
		int daysLeft = (int) Math.ceil( millisLeft / 86400000.0 ) + 1;
			
		Preferences prefs = ProgramSettings.getPreferences();
		// The count is read before it is incremented, so opens is 0 only on the first recorded
		// run. A failed flush is ignored, and the in-memory preference is still updated.
		int opens = prefs.getInt( "opens", 0 );
		prefs.putInt( "opens", opens+1 );
		try { prefs.flush(); } catch(BackingStoreException e) { }
		final String purchaseURL = "http://www.vendor.example/SF/trialPurchase.php?aid=" + HTTPUtils.urlEncode( License.getInstance().getSalesforceID() );
		
		// The expired dialog offers purchase or Exit, which ends the process with status 1.
		if (daysLeft < 0) {
			String message = "<html><b>Thanks for participating in our FastDraw Trial!</b><br><br>"
					+ "Your trial period has expired. To continue using FastDraw, you may <a href=\"" + purchaseURL + "\">purchase a subscription</a>." + "<br><br>"
					+ "We'd really enjoy your feedback, so feel free to e-mail us at <a href=\"mailto:info@vendor.example\">info@vendor.example</a>.";
			
			JOptionLinkPane.showOptionDialog( message, new AbstractAction( "Purchase a Subscription" ) { 
				public void actionPerformed(ActionEvent e) {
					// Every purchase handler opens the page in a browser, asks the user to restart
					// after buying, then throws a RuntimeException out of the action.
					BrowserLauncher.openURL(purchaseURL);
					JOptionLinkPane.showMessageDialog("<html><b>Thank you for purchasing FastDraw Trial.</b><br><br>" + "After completing your purchase, please exit and restart FastDraw.");
					throw new RuntimeException();
				}
			}, new AbstractAction( "Exit" ) { 
				public void actionPerformed(ActionEvent e) {
					System.exit(1);
					throw new RuntimeException();
				}
			} );
		} 
		
		// The first recorded run gets the welcome dialog, and later runs get the reminder with the
		// days left. Both offer "Launch Trial Version", whose handler is empty.
		if (opens == 0) {
			String message = "<html><b>Thank you for activating your FastDraw Trial!</b><br><br>" 
					+ " We're so excited for you to check it out.<br>"
					+ "If you're looking for some guidance please view our <a href=\"" + getVideoURL() + "\">Feature Video</a>." + "<br><br>"
					+ "You can convert your trial into a full version by " 
					+ "<a href=\"" + purchaseURL + "\">purchasing a subscription</a>.";
			
			JOptionLinkPane.showOptionDialog( message, new AbstractAction( "Purchase a Subscription" ) {
				public void actionPerformed(ActionEvent e) {
					BrowserLauncher.openURL(purchaseURL);
					JOptionLinkPane.showMessageDialog("<html><b>Thank you for purchasing FastDraw Trial.</b><br><br>" + "After completing your purchase, please exit and restart FastDraw.");
					throw new RuntimeException();
				}
			}, new AbstractAction( "Launch Trial Version" ) { 
				public void actionPerformed(ActionEvent e) { }
			} );
		} 
		
		else {
			String message = "<html><b>Are you getting the most out of your trial of FastDraw?</b><br><br>"
					+ "Check out a special <a href=\"" + getVideoURL() + "\">feature video</a> for tips and tricks within FastDraw.  " 
					+ "You have " + daysLeft +" days left on your trial.<br>"
					+ "<br><br>" + "You can convert your trial into a full version by " 
					+ "<a href=\"" + purchaseURL + "\">purchasing a subscription</a>.";
			
			JOptionLinkPane.showOptionDialog( message, new AbstractAction( "Purchase a Subscription" ) {
				public void actionPerformed(ActionEvent e) {
					BrowserLauncher.openURL(purchaseURL);
					JOptionLinkPane.showMessageDialog("<html><b>Thank you for purchasing FastDraw Trial.</b><br><br>" + "After completing your purchase, please exit and restart FastDraw.");
					throw new RuntimeException();
				}
			}, new AbstractAction( "Launch Trial Version" ) { 
				public void actionPerformed(ActionEvent e) { }
			} );
		}
	}
	
	public static void onClosing( ) {
		Feature trial = License.getInstance().getFeature( "Trial" );
		if (trial == null)
			return;
		
		long millisLeft;
		if (HTTPUtils.getLastServerTime() > 0)
			millisLeft = (trial.getOffsetExpires().getTime() - HTTPUtils.getLastServerTime());
		else
			millisLeft = (trial.getOffsetExpires().getTime() - System.currentTimeMillis());
		int daysLeft = (int) Math.ceil( millisLeft / 86400000.0 ) + 1;
		
		Preferences prefs = ProgramSettings.getPreferences();
		int opens = prefs.getInt( "opens", 0 );
		prefs.putInt( "opens", opens+1 );
		try { prefs.flush(); } catch(BackingStoreException e) { }
		final String purchaseURL = "http://www.vendor.example/SF/trialPurchase.php?aid=" + License.getInstance().getSalesforceID();

		String message = "<html><b>Thanks for checking out FastDraw!</b><br><br>" 
				+ "Check out a special <a href=\"" + getVideoURL() + "\">feature video</a> for tips and tricks within FastDraw.  " 
				+ "You'll be able to use the software for " + daysLeft + " more day" + ((daysLeft == 1) ? "" : "s") + ".<br>" 
				+ "<br><br>" + "You can convert your trial into a full version by " 
				+ "<a href=\"" + purchaseURL + "\">purchasing a subscription</a>.";
		
		JOptionLinkPane.showOptionDialog( message, new AbstractAction( "Purchase a Subscription" ) {
			public void actionPerformed(ActionEvent e) {
				BrowserLauncher.openURL(purchaseURL);
				JOptionLinkPane.showMessageDialog("<html><b>Thank you for purchasing FastDraw Trial.</b><br><br>" + "After completing your purchase, please exit and restart FastDraw.");
				throw new RuntimeException();
			}
		}, new AbstractAction( "Exit" ) { 
			// Exit here has an empty handler, so choosing it starts no further action in this
			// method.
			public void actionPerformed(ActionEvent e) { }
		} );
	}
	
}
