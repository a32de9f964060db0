package com.wellarel.commons.util;

/**
 * URL helpers.
 */
public class URLUtils {
	/**
	 * Shows the url in the user's web browser (see BrowserLauncher.openURL).
	 */
	public static void launchURL(String url) {
		// The url is passed on as given; nothing is checked or encoded here.
		BrowserLauncher.openURL(url);
	}
}
