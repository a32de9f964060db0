/*
 * Wraps a deserialized license and answers questions about it: which product entry matches a name,
 * whether a feature is usable, and which features are, plus pass-through getters. It also builds a
 * one-day trial license in memory. Feature checks go through Product.hasExpired and
 * Feature.hasExpired, so an entry or feature without an expiry date counts as current.
 */
package com.wellarel.commons.license.xml;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.ICustomer;
import com.wellarel.commons.license.IFeature;
import com.wellarel.commons.license.IProduct;
import com.wellarel.commons.license.LicenseException;
import com.wellarel.commons.license.LicenseManager;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LicenseWrapper {

	private License license = null;
	
	/**
	 * The trial product has id 1 and quantity 1, with two features: TRIAL, which expires with the
	 * product, and the sport name with no expiry.
	 */
	public static LicenseWrapper createTrialLicenseWrapper(com.wellarel.commons.dictionary.Product corpProduct,
			Sport sport, String email) throws LicenseException {
		
		License trialLicense = null;
		
		Calendar cal = Calendar.getInstance();
		// The end date is one day after now. With the grace day added in hasExpired and a zone
		// offset of zero, the trial product lapses 48 hours after creation.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		Date endTrial = cal.getTime();
		
		LinkedList<Feature> fTmp = new LinkedList<Feature>();
		fTmp.add(new Feature(1, "TRIAL", endTrial));
		fTmp.add(new Feature(2, sport.name()));
		
		Product full;
		
		full = new Product(1, corpProduct.getName(), 1, endTrial, fTmp);
		String error = null;
		// A product that disallows trials still gets a license object; the refusal travels only as
		// its error text, so callers must check getError.
		if (!corpProduct.getAllowTrial())
			error = corpProduct.getName() + " does not support trials.";
		
		trialLicense = new License(LicenseManager.TRIALCODE, 
				email, full, error);
		
		return new LicenseWrapper(trialLicense);
	}
	
	public LicenseWrapper(License license) throws LicenseException {
		this.license = license;
	}

	public License getLicenseInstance() {
		return this.license;
	}

	public String getError() {
		return license.getError();
	}

	public String getSecret() {
		return license.getSecret();
	}

	public String getComputerId() {
		return license.getComputerId();
	}

	public String getComputerName() {
		return license.getComputerName();
	}
	
	public String getEmail() {
		return license.getEmail();
	}

	public String getSalesForceId() {
		return license.getSalesForceId();
	}
	
	public SupportLevel getSupportLevel() {
		return license.getSupportLevel();
	}
	
	public void updateActivationInfo(String email, String computerName)
	{
		license.updateActivationInfo(email, computerName);
	}
	

	public IProduct getProductInfo(com.wellarel.commons.dictionary.Product product) {

		Product resultProduct = null;

		//Loop over product list to check for a match
		for (Product checkProduct : license.getProduct())
		{
			if (checkProduct.getName().equals(product.getName()))
			{
				resultProduct = checkProduct;
			}
		}

		return resultProduct;
	}


	public ICustomer getCustomer() {
		return license.getCustomer();
	}
	
	public boolean isAuthorizedFeature(String productName, String checkFeature)
	{
		boolean result = false;
		
		// Returns true on the first unexpired feature with the given name under any unexpired
		// product entry with the given name.
		for (Product checkProduct : license.getProduct())
		{
			if (checkProduct.getName().equals(productName))
			{
				if (!checkProduct.hasExpired())
				{
					for (Feature checkFeatures : checkProduct.getFeatures())
					{
						
						// Make sure this feature isn't expired and the name matches
						// the query name. Note that hasExpired returns false 
						// when the expire date is not set.
						if (checkFeatures.getName().equals(checkFeature)
								&& (!checkFeatures.hasExpired()))
						{
							result = true;
							break;
						}
					}

					if (result)
						break;
				}
			}
		}

		return result;
	}
	
	public List<IFeature> getAuthorizedFeatures(String productName)
	{
		LinkedList<IFeature> result = new LinkedList<IFeature>();
		
		for (Product checkProduct : license.getProduct())
		{
			if (checkProduct.getName().equals(productName))
			{
				if (!checkProduct.hasExpired())
				{
					for (Feature checkFeatures : checkProduct.getFeatures())
					{
						if (!checkFeatures.hasExpired())
						{
							result.add(checkFeatures);
						}
					
					}

					
				}
			}
		}

		return result;
	}


}
