/*
 * Holds the single current FastDrawUI as a Guice singleton; UIProvider fetches the controller
 * through Commons on each get, so it returns whatever setCurrentUI set last.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class FastDrawController {
	private FastDrawUI currentUI;

	public FastDrawUI getCurrentUI() {
		return currentUI;
	}

	public void setCurrentUI(FastDrawUI UI) {
		currentUI = UI;
	}

	public static class UIProvider implements Provider<FastDrawUI> {
		public FastDrawUI get() {
			return Commons.getInstance(FastDrawController.class).getCurrentUI();
		}
	}
}
