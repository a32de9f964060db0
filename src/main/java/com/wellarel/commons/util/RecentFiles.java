package com.wellarel.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.prefs.Preferences;

public class RecentFiles {
	private static final String RECENT_FILES = "recentFiles";
	
	/** add this file to preferences of recent files
	 * 
	 * @param file
	 */
	public synchronized static void recordRecentFile (File file, Preferences prefs) {
		try {
			String[] files = getRecentFiles(prefs);
			
			ArrayList<String> list = new ArrayList<String>();

			// The new path goes first; older duplicates of it are dropped, so the list stays
			// most-recent-first with no repeats. The list size is never capped.
			list.add(file.getCanonicalPath());
			for (String p : files) {				
				if (!list.contains(p)) {
					list.add(p);
				}
			}
			
			StringBuilder sb = new StringBuilder();
			for (String p : list) {
				sb.append(p).append("\n");
			}
			
			prefs.put(getRecentFilesKey(), sb.toString());		
			prefs.flush();
		} catch (Exception hmm) {
			// Failures are passed to the exception handler instead of propagating to the caller.
			new UnhandledExceptionHandler().uncaughtException(hmm);
		}
	}
	
	
	/** get array of recent file paths
	 * 
	 * @return
	 */
	public synchronized static String[] getRecentFiles(Preferences prefs) {
		String list = prefs.get(getRecentFilesKey(), "");	

		// use default if no recent files for this config
		if (list.equals("")) {
			// Falls back to the shared default key when this configuration has no list yet.
			list = prefs.get(RECENT_FILES, "");				
		}

		// An empty store gives a one-element array holding "", not an empty array.
		return list.split("\n");
	}
	
	
	public static String getRecentFilesKey() {
		// if we can find an appConfig.xml and specify a "recentFiles" property within, use that as the key.  this is used
		// to allow a single project to serve multiple sub-projects which share a code-base.  
		//
		// if there is no appConfig file, or no 'recentFiles' key in the xml, or we cant read it, just
		// check the default under 'recentFiles'.
		//
		// if 'recentFiles' is defined in the xml, check that first, then the default under 'recentFiles'.
		File appConfig = new File (System.getProperty("user.dir"), "appConfig.xml");
		
		if (appConfig.exists() && appConfig.canRead()) {
			try {
				Properties props = new Properties();
				
				// The stream is never closed here, and an unreadable or malformed file falls
				// through to the default key.
				props.loadFromXML(new FileInputStream (appConfig));
				
				if (!props.containsKey(RECENT_FILES)) {
					return RECENT_FILES;
				} else {
					// Example: a recentFiles value of "lite" in the config gives the key
					// "recentFiles.lite".
					return RECENT_FILES + "." + props.getProperty(RECENT_FILES);
				}
			} catch (Exception hmm) {
				// intentionally ignored after defaulting
			}
		}
		
		return RECENT_FILES;
	}
}
