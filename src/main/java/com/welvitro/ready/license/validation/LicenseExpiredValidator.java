/*
 * Rejects a license whose data reports it as expired by throwing InvalidLicenseException, naming
 * the module's modern name in the message. The file argument is not consulted.
 */
package com.welvitro.ready.license.validation;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.File;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LicenseExpiredValidator implements LicenseInstallationValidator
{
	private static Logger logger = LoggerFactory.getLogger( LicenseExpiredValidator.class );
	
	@Override
	public void validateLicense( File licenseFile, LicenseData licenseData ) throws InvalidLicenseException 
	{
		// Expiry is decided entirely by LicenseData.isExpired; this check adds no date logic of
		// its own.
		if( licenseData.isExpired())	
		{
			throw new InvalidLicenseException( "License file contains an expired license for " + licenseData.getLicensedModule().getModernName() +", it can't be installed" );
		}
		
			
	}
}
