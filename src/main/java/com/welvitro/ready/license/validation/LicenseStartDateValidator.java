/*
 * Rejects installing a license before its start date by throwing InvalidLicenseException that
 * shows the start date and the support link.
 */
package com.welvitro.ready.license.validation;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.util.LicenseUtil;

import java.io.File;
import java.util.Date;

import javax.inject.Singleton;

@Singleton
public class LicenseStartDateValidator implements LicenseInstallationValidator
{

	@Override
	public void validateLicense( File licenseFile, LicenseData licenseData ) throws InvalidLicenseException 
	{
		// The start date must lie strictly before the current time, so a start equal to the
		// current millisecond is also rejected.
		if( ! licenseData.getLicenseStartDate().before( new Date() ) )
		{
			throw new InvalidLicenseException( "Can't install " + licenseData.getLicensedModule() + " license before start date. License is valid from : " + licenseData.getLicenseStartDate().toString()  + ". Please contact support : " + LicenseUtil.SUPPORT_LINK);
		}
		
	
	}

}
