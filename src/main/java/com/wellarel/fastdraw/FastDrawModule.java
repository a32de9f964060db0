/*
 * Guice bindings: License and Project come from providers, FastDrawUI resolves through
 * FastDrawController.UIProvider to the UI that is current at lookup time, and FastDrawGUI is bound
 * to itself.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseProvider;
import com.google.inject.AbstractModule;

public class FastDrawModule extends AbstractModule {
	protected void configure() {
		bind(License.class).toProvider(LicenseProvider.class);
		bind(Project.class).toProvider(
				Project.getStaticProjectProvider());
    	bind(FastDrawUI.class).toProvider(
				new FastDrawController.UIProvider());
		bind(FastDrawGUI.class);
	}
}
