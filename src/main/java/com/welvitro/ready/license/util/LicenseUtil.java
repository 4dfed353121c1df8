/*
 * Static helpers for license handling: loading a public key into LicenseManager, converting an
 * old-style protection license into a License, recording a module's installation type, and
 * comparing "major.minor" version strings. initLicenseReader reads the key from a bundled
 * properties resource, and a static flag makes later calls return without reloading it.
 * initOldStyleLicense first writes a fixed set of features, mapping old property names to new ones
 * with defaults. It then copies every other old property under its own name.
 */
package com.welvitro.ready.license.util;

import com.garvarix.license4j.License;
import com.garvarix.license4j.LicenseManager;
import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

public class LicenseUtil
{
	public static final String LICENSE_PROPERTY_LICENSE_ID = "id";
	public static final String LICENSE_PROPERTY_EMAIL = "EMail";
	public static final String LICENSE_PROPERTY_NAME = "name";
	public static final String LICENSE_PROPERTY_ORGANIZATION = "organization";
	public static final String LICENSE_PROPERTY_EXPIRATION_DATE = "expiration";
	public static final String LICENSE_PROPERTY_RENEWAL = "renewal";
	
	public static final String LICENSE_PROPERTY_SALES_FORCE_ID = "SalesForceID";
	public static final String LICENSE_PROPERTY_USER = "User";
	public static final String LICENSE_PROPERTY_COMPANY = "Company";
	public static final String LICENSE_PROPERTY_PRODUCT_ID = "ProductID";
	public static final String LICENSE_PROPERTY_PRODUCT_VERSION = "ProductVersion";
	public static final String LICENSE_PROPERTY_START_DATE = "StartDate";
	public static final String LICENSE_PROPERTY_SKIP_INTERACTION = "SkipUserInteraction";
	public static final String LICENSE_PROPERTY_LICENSE_TYPE = "LicenseType";
	public static final String LICENSE_PROPERTY_PROTECTION_LICENSE_TYPE = "ProtectionLicenseType";
	
	
	public static final String REGEX_DOT = "\\.";
	
    public static final String SUPPORT_LINK = "https://support.welvitro.com/message/?prod=ReadyAPI";
	/**
	 * Set only after the key has been handed to LicenseManager, so a call that throws leaves it
	 * false and the next call tries again.
	 */
	private static boolean licenseReaderInitialized = false;
	
	public static void initLicenseReader()  throws IOException
	{
		if( licenseReaderInitialized)
			return;
		
		InputStream inputStream = LicenseUtil.class.getResourceAsStream("/com/eviware/soapui/resources/conf/public.keys");
		Properties properties = new Properties();
		// If the resource is not on the classpath, inputStream is null and load throws a
		// NullPointerException before the flag is set.
		properties.load(inputStream);
		
		// The key is the value stored under "public" in the resource.
		LicenseManager.setPublicKey(properties.getProperty("public"));
		
		licenseReaderInitialized = true;
		
	}
	
	public static License initOldStyleLicense(com.jp.protection.pub.License oldLicense)
	{
		License newLicense = new License();

		String licenseType = oldLicense.getProperty(LICENSE_PROPERTY_LICENSE_TYPE, "");
		// The stored type is lower-cased before lookup, so "Renewal" and "renewal" both resolve to
		// the renewal constant.
		ProtectionLicenseType protectionLicenseType = ProtectionLicenseType.valueOf(licenseType.toLowerCase());

		// Old names map to new feature names with fallbacks, for example "User" becomes "name", or
		// "Unknown User" when the property is absent.
		newLicense.addFeature(LICENSE_PROPERTY_NAME, oldLicense.getProperty(LICENSE_PROPERTY_USER, "Unknown User"));
		newLicense.addFeature(LICENSE_PROPERTY_ORGANIZATION, oldLicense.getProperty(LICENSE_PROPERTY_COMPANY, "Unknown Company"));
		newLicense.addFeature(LICENSE_PROPERTY_LICENSE_ID, oldLicense.getLicenseNumber());
		newLicense.addFeature(LICENSE_PROPERTY_EMAIL, oldLicense.getProperty(LICENSE_PROPERTY_EMAIL, ""));
		newLicense.addFeature(LICENSE_PROPERTY_EXPIRATION_DATE, oldLicense.getLicenseExpireDate());
		newLicense.addFeature(LICENSE_PROPERTY_START_DATE, oldLicense.getLicenseIssueDate());
		newLicense.addFeature(LICENSE_PROPERTY_PRODUCT_VERSION, oldLicense.getProperty(LICENSE_PROPERTY_PRODUCT_VERSION, ""));
		newLicense.addFeature(LICENSE_PROPERTY_LICENSE_TYPE, ProtectionLicenseType.getOldLicenseType(protectionLicenseType));
		newLicense.addFeature(LICENSE_PROPERTY_PROTECTION_LICENSE_TYPE, protectionLicenseType);
		// Stored as a boolean that is true only for the renewal type.
		newLicense.addFeature(LICENSE_PROPERTY_RENEWAL, protectionLicenseType.equals(ProtectionLicenseType.renewal));
		newLicense.addFeature(LICENSE_PROPERTY_SALES_FORCE_ID, oldLicense.getProperty(LICENSE_PROPERTY_SALES_FORCE_ID, ""));
		newLicense.addFeature(LICENSE_PROPERTY_SKIP_INTERACTION, oldLicense.getProperty(LICENSE_PROPERTY_SKIP_INTERACTION, "false"));
		// Properties not written above are copied unchanged. For example, "EMail" already has a
		// feature and is skipped, but "User" is not a feature name, so it is copied again as
		// "User".
		for( Object property : oldLicense.getPropertyNames())
		{
			String propertyName = property.toString();
			//  don't override new license features
			if( newLicense.getFeature(propertyName) == null)
			{
				newLicense.addFeature(propertyName, oldLicense.getProperty(propertyName, null));
			}
		}

		return newLicense;
	}
	
	
	/**
	 * A BackingStoreException is swallowed, so a failed save is silent and the caller cannot tell
	 * it happened.
	 */
	public static void saveInstallationType( LicensedModule module, int installationType )
	{
		try
		{
			new UserPreferences().setInstallationType( module.name(), installationType );
		}
		catch( BackingStoreException e )
		{
		}
	}
	
	/**
	 * The dot is escaped because split takes a regex. "4.6.1" gives 4, and a non-numeric segment
	 * throws NumberFormatException.
	 */
	private static int getMajorVersion( String version )
	{
		return Integer.valueOf( version.split( REGEX_DOT )[0] );
	}
	
	/**
	 * A version without a dot, such as "4", throws ArrayIndexOutOfBoundsException here.
	 */
	private static int getMinorVersion( String version )
	{
		return Integer.valueOf( version.split( REGEX_DOT )[1] );
	}
	
	/**
	 * Only major and minor are compared, and any third segment is ignored. "3.2" vs "3.1.5"
	 * returns true, "4.0" vs "3.9" returns true, and "3.1.2" vs "3.1.0" returns false.
	 */
	public static boolean isCurrentVersionGreaterThan( final String currentVersionString, final String base )
	{
		if( currentVersionString.equals( base ) )
			return false;
		else
		{
			final int majorVersion = LicenseUtil.getMajorVersion( currentVersionString );
			final int minorVersion = LicenseUtil.getMinorVersion( currentVersionString );
			final int baseMajorVersion = LicenseUtil.getMajorVersion( base );
			final int baseMinorVersion = LicenseUtil.getMinorVersion( base );

			return majorVersion > baseMajorVersion || ( majorVersion == baseMajorVersion && minorVersion > baseMinorVersion );
		}
	}
}
