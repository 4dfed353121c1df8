package com.garvarix.license4j;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.GeneralSecurityException;

import unnamed.StringDecryptor;

public final class LicenseManager {

	private static boolean serializeStrings = false;
	private static byte[] privateKey = null;
	private static byte[] publicKey = null;

	private LicenseManager() {
	}

	/**
	 * Loads from file license.
	 * 
	 * @param filepath license filename
	 */
	public static License loadLicense(String filepath)
			throws LicenseNotFoundException {
		try {
			return LicenseManager
					.loadLicense(new BufferedInputStream(new FileInputStream(
							filepath)));
		} catch (Exception e) {
			throw new LicenseNotFoundException();
		}
	}

	/**
	 * Loads from input stream license.
	 * 
	 * @param in input stream
	 */
	public static License loadLicense(InputStream in)
			throws LicenseNotFoundException {
		try {
			return LicenseUtil.readLicense(in);
		} catch (Exception e) {
			throw new LicenseNotFoundException();
		}
	}

	public static boolean isSerializeStrings() {
		return serializeStrings;
	}

	/**
	 * Sets whether strings are serialized.
	 */
	public static void setSerializeStrings(boolean serializeStrings) {
		LicenseManager.serializeStrings = serializeStrings;
	}

	/**
	 * Checks that a private key is set and the license has a signed feature.
	 * 
	 * @param license
	 * @throws GeneralSecurityException if there is no private key
	 * @throws IllegalArgumentException if no signed features in license
	 */
	private static void checkSignable(License license)
			throws GeneralSecurityException, IllegalArgumentException {
		if (null == privateKey)
			throw new GeneralSecurityException(StringDecryptor.decrypt(""));
		if (!license.hasSignedFeature())
			throw new IllegalArgumentException(
					StringDecryptor.decrypt(""));
	}

	/**
	 * Verifies the license object.
	 * 
	 * @param license
	 * @throws GeneralSecurityException if there is no public key
	 */
	public static boolean isValid(License license)
			throws GeneralSecurityException {
		if (null == publicKey)
			throw new GeneralSecurityException(StringDecryptor.decrypt(""));
		try {
			String signature = license.getSignature();
			if (null == signature || 0 == signature.trim().length()) {
				return false;
			}
			return LicenseUtil.verify(LicenseUtil.licenseToString(license, false, true),
					signature, HexUtil.encodeHex(publicKey));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sets the private key to sign the licenses
	 * 
	 * @param key private key
	 */
	public static void setPrivateKey(String key) {
		LicenseManager.privateKey = HexUtil.decodeHex(key);
	}

	/**
	 * Sets the public key to verify the licenses
	 * 
	 * @param key public key
	 */
	public static void setPublicKey(String key) {
		LicenseManager.publicKey = HexUtil.decodeHex(key);
	}

	/**
	 * Saves license to file.
	 * 
	 * @param license license
	 * @param filepath file for save license
	 * @throws GeneralSecurityException if there is no private key
	 * @throws IllegalArgumentException if no signed features in license
	 * @throws IOException
	 */
	public static void saveLicense(License license, String filepath)
			throws GeneralSecurityException, IllegalArgumentException,
			IOException {
		checkSignable(license);
		FileWriter w = new FileWriter(filepath);
		saveLicense(license, w);
		w.close();
	}

	/**
	 * Saves license.
	 * 
	 * @param license license
	 * @param out output writer
	 */
	public static void saveLicense(License license, Writer out)
			throws GeneralSecurityException, IllegalArgumentException,
			IOException {
		checkSignable(license);

		String xml;
		String nonXML;
		try {
			xml = LicenseUtil.licenseToString(license, false, false);
			nonXML = LicenseUtil.licenseToString(license, true, false);
		} catch (Exception e) {
			throw new GeneralSecurityException(e.getMessage());
		}
		out.write(nonXML);

		String signature = LicenseUtil.sign(xml, HexUtil.encodeHex(privateKey));
		out.write(StringDecryptor.decrypt("") + signature);

		out.flush();
	}
}
