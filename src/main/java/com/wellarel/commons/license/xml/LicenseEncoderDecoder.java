/*
 * Turns a license object into an encrypted string and back. Encoding serializes the license to XML
 * with Simple XML and encrypts the text with jasypt; decoding decrypts the text and parses it.
 * Both directions use the same static password, so a string only decodes with the password that
 * encoded it.
 */
package com.wellarel.commons.license.xml;

import com.wellarel.commons.license.LicenseException;

import java.io.StringWriter;

import org.jasypt.util.text.BasicTextEncryptor;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LicenseEncoderDecoder {

	public static String password = "1234abcd";

	/**
	 * Encodes a license
	 * @param license
	 * @return String
	 * @throws LicenseException
	 */
	public String encodeLicense(License license) throws LicenseException {

		String result = null;
		StringWriter sw = new StringWriter();
		Serializer serializer = new Persister();

		try {				    	

			//Write out in unencrypted form
			serializer.write(license, sw);

			BasicTextEncryptor encrypter = new BasicTextEncryptor();
			encrypter.setPassword(password);			

			result = encrypter.encrypt(sw.toString());

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and rethrown as a LicenseException that carries the original
			// message plus a user-facing text; decodeLicense does the same.
			throw new LicenseException(e.getMessage(),"Internal error occurred. Please contact support.");
		}				    				    			

		return result;

	}

	/**
	 * Decodes a license
	 * @param license
	 * @return License
	 * @throws LicenseException
	 */
	public License decodeLicense(String license) throws LicenseException {

		License si = null;
		Serializer serializer = new Persister();

		try {				    				    			
			BasicTextEncryptor encrypter = new BasicTextEncryptor();
			encrypter.setPassword(password);			

			String pDecrypted = encrypter.decrypt(license);
			si = serializer.read(License.class, pDecrypted);

		} catch (Exception e) {
			e.printStackTrace();
			throw new LicenseException(e.getMessage(),"Internal error occurred. Please contact support.");
		}				    				    			

		return si;

	}
}
