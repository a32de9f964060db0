package com.wellarel.fastdraw;

import com.google.inject.AbstractModule;

/**
 * Bindings for every licence above Basic (Trial and Advanced), installed by LicenseFeatureSelector
 * in a child of the sport injector. Like FastDrawBasicModule it adds none, for the same reason:
 * all that is looked up after that point is bound by FastDrawModule or the SportModule, and the
 * Advanced features are enabled by License.isAtLeastProductLevel checks where they are offered.
 */
public class FastDrawProModule extends AbstractModule {
	/**
	 * As for Basic, binding anything the parent injectors bind would fail child injector creation.
	 */
	protected void configure() {
		// nothing beyond the sport's bindings, see FastDrawBasicModule
	}
}
