package com.wellarel.commons.license;

import com.google.inject.Provider;

/**
 * This object's instances are used in a 'provider-pattern' method of supplying an object. This is desirable when the creation of the object is
 * technically challenging and is better done outside of a component of the Guice IOC framework. A provider of License classes is created by Guice when a
 * binding is made in the following manner: "bind( {@link License}.class ).toProvider( LicenseProvider.class )". Once Guice is configured such, obtaining a
 * LicenseProvider is accomplished by a call to with the {@link com.google.inject.Inject} annotation like such: "@Inject
 * LicenseProvider( LicenseProvider.class )".
 */
public class LicenseProvider implements Provider<License>
{
	/**
	 * Returns an instance of the {@link License} class. The returned instance is created via the convenience {@link License#getInstance()} method.
	 * 
	 * @return an instance of {@link License}.
	 */
	public License get()
	{
		return License.getInstance();
	}
}
