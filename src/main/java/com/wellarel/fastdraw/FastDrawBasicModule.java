package com.wellarel.fastdraw;

import com.google.inject.AbstractModule;

/**
 * Bindings for a Basic licence, installed by LicenseFeatureSelector in a child of the sport
 * injector. It adds none: every type the program looks up after that point (the UI, controller,
 * project, FastTrade manager, and the sport's palette, court factory and editor, FastAdd source
 * and FastMotion rules and panel) is already bound by FastDrawModule or the SportModule, or is a
 * concrete class Guice builds itself, and a child injector may not bind them again. Advanced
 * features (FastAdd, FastMotion, undo, stamping, FastShare) are withheld from a Basic licence by
 * License.isAtLeastProductLevel checks where they are offered, not by leaving them unbound: the
 * play editor builds its FastAdd and FastMotion panels at every level.
 */
public class FastDrawBasicModule extends AbstractModule {
	/**
	 * A binding of a type FastDrawModule or the SportModule already binds makes creating the child
	 * injector fail, so this stays empty.
	 */
	protected void configure() {
		// nothing beyond the sport's bindings, see above
	}
}
