package com.wellarel.commons.license;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.xml.LicenseEncoderDecoder;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.commons.license.xml.SupportLevel;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.HTTPUtils;

import java.io.IOException;
import java.util.List;

/**
 * Process-wide holder of the licensing state. It keeps the registration inputs passed to configure
 * and the current LicenseWrapper. Every public method except getInstance and the constructor is
 * synchronized on this one instance, so registration, queries and server changes run one at a
 * time.
 */
public class LicenseManager
{
	/**
	 * Package-visible and set only by the first configure overload. register, deRegister and
	 * testConnection refuse to contact the server until it is true.
	 */
	boolean configured = false;
	/**
	 * Stays null until a license is decoded or registered. Every license-backed getter throws
	 * LicenseException while it is null, so callers can check hasLicense first.
	 */
	private LicenseWrapper license = null;
	private LicenseEncoderDecoder encoderDecoder = new LicenseEncoderDecoder();

	private static LicenseManager instance = null; // the only instance of this
													// singleton class
	private String serverName = "https://license.example/LicenseServer/";

	private String computerName = null;
	private String uid = null;
	private String licenseCode = null;
	private Product product = null;
	private String email = null;
	private String version = null;
	private boolean isNewInstall = true;

	/**
	 * Sentinel license code. register matches it case-insensitively and builds a local trial
	 * license without any server call.
	 */
	public static String TRIALCODE = "<<FMT-TRIAL>>";

	private LicenseManager()
	{
	}

	/** Getter for property product.
	 * @return Value of property product.
	 */
	public Product getProduct()
	{
		return product;

	}

	/* Return an instance of this singleton object. */
	public synchronized static LicenseManager getInstance()
	{
		if (instance == null)
			instance = new LicenseManager(); // create the instance. not
												// initilized yet.
		return instance; // return one and only instance of this singleton class
	}

	/* Initialize this object. */
	public synchronized void configure(String licenseCode, String computerName, String uid, Product product, String email, String version)
			throws LicenseException
	{
		if (licenseCode == null || computerName == null || uid == null || product == null || email == null)
		{
			throw new LicenseException("Invalid configuration supplied.", "Internal error occurred. Please contact support.");
		}
		else
		{
			this.licenseCode = licenseCode;
			this.computerName = computerName;
			this.uid = uid;
			this.product = product;
			this.email = email;
			this.version = version;

			configured = true;
		}
	}

	/**
	 * Configures from a stored encoded license. The license's own code, computer name, computer id
	 * and email are reused as registration inputs. The wrapper is kept only after the other
	 * overload accepts those values, so a rejected license leaves the previous one in place.
	 */
	public synchronized void configure(String encodedLicense, Product product, String version) throws LicenseException
	{
		LicenseWrapper wrapper = new LicenseWrapper(encoderDecoder.decodeLicense(encodedLicense));

		this.configure(wrapper.getLicenseInstance().getCode(), wrapper.getComputerName(), wrapper.getComputerId(), product,
				wrapper.getLicenseInstance().getEmail(), version);

		this.license = wrapper;
	}

	/* Make this object test connection the server. */
	public synchronized String testConnection() throws IOException
	{
		String response = null;
		try
		{
			if (!configured)
				return "LicenseManager not configured";

			String params = null;

			params = String.format("%sregister.jsp?computer=%s&uid=%s&code=%s&email=%s&product=%s&screenX=%s&screenY=%s&dpi=%s&osname=%s&osversion=%s&productversion=%s",
					serverName, HTTPUtils.urlEncode(computerName), HTTPUtils.urlEncode(uid), HTTPUtils.urlEncode(licenseCode), HTTPUtils
							.urlEncode(email), HTTPUtils.urlEncode(product), HTTPUtils.urlEncode(LicenseUtilities.getScreenResolutionX()),
					HTTPUtils.urlEncode(LicenseUtilities.getScreenResolutionY()), HTTPUtils.urlEncode(LicenseUtilities.getScreenDpi()),
					HTTPUtils.urlEncode(LicenseUtilities.getOSName()), HTTPUtils.urlEncode(LicenseUtilities.getOSVersion()),
					HTTPUtils.urlEncode(version));

			response = HTTPUtils.fetchContent(params).trim();

			// A lone "-1" from the server means the server could not reach its database. Anything
			// else is treated as an encoded license, whose error field decides the result.
			if (response == null)
				return "The licensing server (" + serverName + ") is unreachable.";

			else if (response.equalsIgnoreCase("-1"))
				return "The licensing server (" + serverName + ") cannot make its connection to the licensing database.";

			else
			{
				LicenseWrapper wrapper = new LicenseWrapper(encoderDecoder.decodeLicense(response));

				if (wrapper.getError() == null)
					return "Success.";
				else
					return wrapper.getError();
			}
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	/* Make this object register with the server. */
	public synchronized void register() throws LicenseException, IOException
	{
		if (!configured)
			throw new LicenseException("LicenseManager not configured", "Internal error occurred. Please contact support. 2");

		String response = null;
		String params = null;

		// The trial shortcut is taken only for new installs. An existing install always goes to
		// the server.
		if (isNewInstall)
		{
			if (licenseCode.equalsIgnoreCase(TRIALCODE))
			{
				response = TRIALCODE;
			}
			else
			{

				params = String.format("%sregister.jsp?computer=%s&uid=%s&code=%s&email=%s&product=%s&screenX=%s&screenY=%s&dpi=%s&osname=%s&osversion=%s&productversion=%s",
						serverName, HTTPUtils.urlEncode(computerName), HTTPUtils.urlEncode(uid), HTTPUtils.urlEncode(licenseCode),
						HTTPUtils.urlEncode(email), HTTPUtils.urlEncode(product), HTTPUtils.urlEncode(LicenseUtilities.getScreenResolutionX()),
						HTTPUtils.urlEncode(LicenseUtilities.getScreenResolutionY()), HTTPUtils.urlEncode(LicenseUtilities
								.getScreenDpi()), HTTPUtils.urlEncode(LicenseUtilities.getOSName()),
						HTTPUtils.urlEncode(LicenseUtilities.getOSVersion()), HTTPUtils.urlEncode(version));

				response = HTTPUtils.fetchContent(params).trim();
			}
		}
		else
		{
			params = String
					.format("%supdateActivation.jsp?computer=%s&uid=%s&code=%s&email=%s&screenX=%s&screenY=%s&dpi=%s&osname=%s&osversion=%s&productversion=%s&sfId=%s&secret=%s",
							serverName, HTTPUtils.urlEncode(computerName), HTTPUtils.urlEncode(uid), HTTPUtils.urlEncode(licenseCode),
							HTTPUtils.urlEncode(email), HTTPUtils.urlEncode(LicenseUtilities.getScreenResolutionX()), HTTPUtils
									.urlEncode(LicenseUtilities.getScreenResolutionY()), HTTPUtils.urlEncode(LicenseUtilities.getScreenDpi()),
							HTTPUtils.urlEncode(LicenseUtilities.getOSName()), HTTPUtils.urlEncode(LicenseUtilities.getOSVersion()),
							HTTPUtils.urlEncode(version), HTTPUtils.urlEncode(LicenseManager.getInstance().getSalesForceId()),
							HTTPUtils.urlEncode(LicenseManager.getInstance().getSecret()));

			response = HTTPUtils.fetchContent(params).trim();
		}
		// The server's "-1" is reported as an IOException, not a LicenseException, so callers can
		// tell an infrastructure outage apart from a refused registration.
		if (response == null)
		{
			throw new IOException("Licensing Server Unreachable.");
		}
		else if (response.equalsIgnoreCase("-1"))
		{
			throw new IOException("Licensing Database is Unreachable.");
		}
		else if (!isNewInstall)
		{
			// On reactivation the server reply is not decoded. Only the local license's email and
			// computer name are refreshed from the configured values.
			license.updateActivationInfo(email, computerName);
		}
		else
		{
			if (response.equalsIgnoreCase(TRIALCODE))
			{
				license = LicenseWrapper.createTrialLicenseWrapper(product, Commons.getSport(), email);
			}
			else
			{
				LicenseWrapper wrapper = new LicenseWrapper(encoderDecoder.decodeLicense(response));

				// A decoded reply that carries an error aborts the registration. The sales force
				// id and support level go into the exception, and the previously held license is
				// kept.
				if (wrapper.getError() != null)
					throw new LicenseException(wrapper.getSalesForceId(), "Registration failed", wrapper.getError(), wrapper.getSupportLevel());
				synchronized (this)
				{
					license = wrapper;
				}
			}
		}
	}

	/**
	 * Asks the server to release this computer's activation. The reply is decoded and replaces the
	 * held license. An I/O failure becomes a LicenseException with a user-facing message.
	 */
	public synchronized void deRegister() throws LicenseException
	{
		if (!configured)
			throw new LicenseException("LicenseManager not configured", "Internal error occurred. Please contact support. 3");

		String response = null;

		try
		{
			String params = String.format("%sderegister.jsp?computer=%s&uid=%s&code=%s&email=%s&product=%s", serverName, HTTPUtils
					.urlEncode(computerName), HTTPUtils.urlEncode(uid), HTTPUtils.urlEncode(licenseCode), HTTPUtils.urlEncode(email), HTTPUtils
					.urlEncode(product));

			response = HTTPUtils.fetchContent(params).trim();
		}
		catch (IOException e)
		{
			/* A Java I/O exception has occurred, likely a connection problem. */
			throw new LicenseException("Communication error: " + e.getMessage(), "Connection with the license server failed. Please contact support.");
		}

		// The server signals failure with a leading "ERROR". The whole reply is used as both the
		// internal and the user message.
		if (response.startsWith("ERROR"))
		{
			/* An error has occurred on the server side. */
			throw new LicenseException("De-register error: " + response, response);
		}

		synchronized (this)
		{
			/* Register the newly signed license within this object. */
			this.license = new LicenseWrapper(encoderDecoder.decodeLicense(response));

		}
	}

	/**
	 * Makes this object to post a new trial notification with the server.
	 * 
	 * @param email
	 *            the new email address to use for the trial.
	 * @param product
	 *            the products trial notification to post.
	 * @throws IOException
	 *             thrown for a network or database error.
	 */
	public synchronized void postTrialNotification(String email, Product product) throws IOException
	{
		try
		{
			// The product is sent as its enum ordinal. Reordering the Product constants therefore
			// changes the id the server receives.
			String params = String.format("%spostTrialNotification.jsp?email=%s&productId=%s", serverName, HTTPUtils.urlEncode(email),
					HTTPUtils.urlEncode(product.ordinal()));

			HTTPUtils.fetchContent(params).trim();
		}
		catch (IOException e)
		{
			throw e;
		}
	}

	/* Retrieve the sealed license from this object. */
	public synchronized String getEncodedLicense() throws LicenseException
	{
		if (license != null)
		{

			return encoderDecoder.encodeLicense(license.getLicenseInstance());
		}
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support 4.");
	}

	/* Retrieve the registration secret from this object. */
	public synchronized String getSecret() throws LicenseException
	{
		if (license != null)
			return license.getSecret();
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. 5");
	}

	/* Retrieve the registration computerId from this object. */
	public synchronized String getComputerId() throws LicenseException
	{
		if (license != null)
			return license.getComputerId();
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. 6");
	}

	/* Retrieve the registration computerName from this object. */
	public synchronized String getComputerName() throws LicenseException
	{
		if (license != null)
			return license.getComputerName();
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. 6");
	}

	/* Retrieve the registration email from this object. */
	public synchronized String getEmail() throws LicenseException
	{
		if (license != null)
			return license.getEmail();
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. 6");
	}

	/* Retrieve information about a specific product from the license. */
	public synchronized IProduct getProductInfo(Product product) throws LicenseException
	{
		if (license != null)
			return license.getProductInfo(product);
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. 7");
	}

	/* Retrieve information about a customer from the license. */
	public synchronized ICustomer getCustomer() throws LicenseException
	{
		if (license != null)
			return license.getCustomer();
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. 8");
	}

	/* Check if a specific feature of a product is authorized in this license. */
	public synchronized boolean isAuthorizedFeature(String feature, String product) throws LicenseException
	{
		if (license != null)
			return license.isAuthorizedFeature(feature, product);
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. 9");
	}

	/* Retrieve all authorized features of a product from this license. */
	public synchronized List<IFeature> getAuthorizedFeatures(String product) throws LicenseException
	{
		if (license != null)
			return license.getAuthorizedFeatures(product);
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. A");
	}

	/* Return the licese code. */
	public synchronized String getCode() throws LicenseException
	{
		if (license != null)
			return license.getLicenseInstance().getCode();
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. B");
	}

	/* Return the support level. */
	public synchronized SupportLevel getSupportLevel() throws LicenseException
	{
		if (license != null)
			return license.getLicenseInstance().getSupportLevel();
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. B");
	}

	/* Return the sales force id. */
	public synchronized String getSalesForceId() throws LicenseException
	{
		if (license != null)
			return license.getLicenseInstance().getSalesForceId();
		else
			throw new LicenseException("License not set", "Internal error occurred. Please contact support. B");
	}

	/* Returns true if this object has a not null securely sealed License object. */
	public synchronized boolean hasLicense()
	{
		if (license == null)
			return false;
		else
			return true;
	}

	/**
	 * Getter for property serverName. This is the network server name of the license server.
	 * 
	 * @return Value of property serverName.
	 */
	public synchronized String getServerName()
	{
		return serverName;
	}

	/**
	 * Setter for property serverName. This is the network server name of the license server.
	 * 
	 * @param serverName
	 *            new value of property serverName.
	 */
	public synchronized void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	/**
	 * Sets a flag which indicates that the current product being used is a newly made installation (a previous activation was not found on the computer
	 * where the product is being used.
	 * 
	 * @param isNew
	 * @uml.property name="isNewInstall"
	 */
	public synchronized void setIsNewInstall(Boolean isNew)
	{
		this.isNewInstall = isNew;
	}

	/**
	 * Returns whether or not the current product being used is a newly made installation (a previous activation was not found on the computer where the
	 * product is being used.
	 * 
	 * @return @uml.property name="isNewInstall"
	 */
	public synchronized boolean getIsNewInstall()
	{
		return isNewInstall;
	}

	/**
	 * Launches the license manager.
	 * 
	 * @param productName
	 *            the product name
	 * @param salesForceId
	 *            the sales force key
	 */
	public synchronized void launchLicenseManager(String productName, String salesForceId)
	{

		String params = getInstance().getServerName() + "/licenseUsageEndUser.jsp?sfkey=" + HTTPUtils.urlEncode(salesForceId) + "&product="
				+ HTTPUtils.urlEncode(productName) + "&userName=internal&secret=internal";

		BrowserLauncher.openURL(params);

	}

}// end of LicenseManager
