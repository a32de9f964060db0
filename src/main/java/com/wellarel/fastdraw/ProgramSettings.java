package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Convenience class for getting module specific settings for this program
 */
public class ProgramSettings {

	private ProgramSettings() {
	}

	/** returns settings for the package of the current SportModule */
	public static Preferences getPreferences() {
		// The node is chosen by the package of the current SportModule's runtime class, so each
		// sport keeps its own settings.
		Preferences result = Preferences.userNodeForPackage(((Object) Commons.getInstance(
				SportModule.class)).getClass());
		copyFromOldIfEmpty(result, ProgramSettingsDialog.class);
		return result;
	}

	/** returns preferences for any class in the fastdraw package */
	public static Preferences getPreferences(Sport sport, Class<?> c) {
		Preferences result = Preferences.userNodeForPackage(
				((Object) SportFeatureSelector.getModuleForSport(sport)).getClass()).node(
					c.getName().replace("com.wellarel.fastdraw.", "").replaceAll("\\.", "/"));
		copyFromOldIfEmpty(result, c);
		return result;
	}

	/** returns preferences for any class in the fastdraw package */
	public static Preferences getPreferences(Class<?> c) {
		return getPreferences(Commons.getInstance(Sport.class), c);
	}

	/**
	 * One-time migration. Keys are copied from the source class's package node only when the
	 * target has no keys at all, so an existing target is never merged or overwritten.
	 */
	public static void copyFromOldIfEmpty(Preferences target, Class<?> source) {
		try {
			if(target.keys().length == 0) {
				Preferences sourcePrefs = Preferences.userNodeForPackage(source);
				for(String key : sourcePrefs.keys()) {
					target.put(key, sourcePrefs.get(key, null));
				}
				// The copy is flushed right away, so a later call already sees a non-empty target
				// and skips the copy.
				target.flush();
			}
		} catch (BackingStoreException e) {
			// report an unhandled exception
			new UnhandledExceptionHandler().uncaughtException(e);
		}
	}
}
