/*
 * Moves an activation that version two of a product left in preferences into the current license
 * format. execute inspects the stored "key" and "license3.0" values and either discards the old
 * key or decrypts it. A decrypted key is read as properties and used to configure and register the
 * license manager. The key is then blanked so the migration is attempted only once.
 */
package com.wellarel.commons.license;

import com.wellarel.commons.dictionary.Product;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.jasypt.util.text.BasicTextEncryptor;

public class UpgradeManager {

	/**
	 * Preference node
	 */
	private Preferences prefs = null;

	/**
	 * Product associated with this License
	 */
	private Product product = null;

	/**
	 * Version of product
	 */
	private String version = null;

	public UpgradeManager(Product product, Preferences prefs, String version) {
		this.product = product;
		this.prefs = prefs;
		this.version = version;
	}

	/**
	 * Empty strings count as absent. With both values set, the old key is just cleared; with only
	 * the key set, it is migrated; with no key, nothing happens.
	 */
	void execute()
	{
		 String key = prefs.get("key", "");
		 String license3 = prefs.get("license3.0", "");
		 
	
		 if (key.length() != 0 && license3.length() != 0)
		 {
			clearFromPrefs("key");
		 }
		 else if (key.length() != 0)
		 {
			upgradeFromVersionTwo( key);
		 }
		
	}
	void upgradeFromVersionTwo( String key) {

		String password = null;

		
		if (product.equals(Product.FASTDRAW))
		{
			password = License.class.getName().replace("commons","fastdraw").replace("license", "util");
		}
		
		if (product.equals(Product.FASTSCOUT))
		{
			password = "com.wellarel.fastscout.ApplicationFrame";
		}

		// License information from version 2 of product
		String code = null;
		String computer = null;
		String uid = null;

		// Any decryption, parsing or registration failure is swallowed, and the finally block
		// still blanks the key, so a failed migration is not retried.
		try {

			BasicTextEncryptor encrypter = new BasicTextEncryptor();
			encrypter.setPassword(password);			

			String pDecrypted = encrypter.decrypt(key);
	
			//Read version 2 activation 
			Properties properties = new Properties();
			properties.load(new ByteArrayInputStream(pDecrypted.getBytes("ISO8859_1")));

			//Store into version 3 license
			code = (String) properties.get("code");
			computer = (String) properties.get("computer");
			uid = (String)properties.get("uid");
			
			
			LicenseManager.getInstance().configure(code,
					computer,
					uid,
					product,"NA", version);
			
			LicenseManager.getInstance().register();
			
			

		} 
		catch (Exception e) {
		} 
		finally {
			clearFromPrefs("key");
		}
			
	}
	
	/*
	 * Helper method to remove license information.
	 */
	private void clearFromPrefs(String field) {
		// The field is set to an empty string rather than removed, which execute treats the same
		// as missing. flush persists the change, and a storage failure is ignored.
		try {
			prefs.put(field, "");
			prefs.flush();
		} catch (BackingStoreException e) {

		}
	}
}
