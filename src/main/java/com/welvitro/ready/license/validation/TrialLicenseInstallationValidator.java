/*
 * Decides whether a trial license may be installed, acting only on TRIAL licenses that do not ask
 * to skip user interaction. If the module already has a valid professional license, the trial file
 * is deleted rather than rejected. Otherwise the trial is allowed when no installation is recorded
 * for the module, or when its product version is higher than the later of the stored trial and pro
 * versions. Both collaborators arrive through setter injection and must be set before
 * validateLicense runs.
 */
package com.welvitro.ready.license.validation;

import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.io.File;

import javax.inject.Singleton;

@Singleton
public class TrialLicenseInstallationValidator implements LicenseInstallationValidator
{
	/**
	 * Installation-type value in user preferences meaning no trial was ever installed for the
	 * module.
	 */
	public static final int NOT_INSTALLED = -1;
	private UserPreferences userPreferences;
	private LicenseManagerServiceFactory licenseManagerServiceFactory;

	@Inject
	public void setLicenseManagerServiceFactory( LicenseManagerServiceFactory licenseManagerServiceFactory )
	{
		this.licenseManagerServiceFactory = licenseManagerServiceFactory;
	}
	
	
	@Inject
	public void setUserPreferences( UserPreferences userPreferences )
	{
		this.userPreferences = userPreferences;
	}


	@Override
	public void validateLicense( File licenseFile, LicenseData licenseData ) throws InvalidLicenseException
	{
		
		if( licenseData.getType().equals( LicenseType.TRIAL ) && ! licenseData.shouldSkipUserInteraction() )
		{
			LicensedModule loadedModule = licenseData.getLicensedModule();
			
			LicenseManagerService trialLicenseManager = licenseManagerServiceFactory.getLicenseManagerServiceForModule( loadedModule );
			if( hasProfessionalLicense( trialLicenseManager ) )
			{
				System.out.println( "A valid professional license exists for module " + loadedModule.getModernName() + ". Trial license will not be installed" );
				// No exception follows, so validation returns normally even though the trial file
				// has been removed.
				licenseFile.delete();
			}
			else if( ! isTrialInstallable( loadedModule, userPreferences.getInstallationType( loadedModule.name() ), licenseData.getProductVersion() ) )
			{
				throw new InvalidLicenseException( "The trial license for " + loadedModule.getModernName()  + " could not be installed. This might be due to earlier use of trial or pro license. Please contact support: " + LicenseUtil.SUPPORT_LINK );
			}
		}
		else
			return;

	}

	/**
	 * Example: with a recorded installation type and a stored latest version of "5.1", product
	 * version "5.2" is installable, but "5.1.3" is not, because only major and minor count.
	 */
	private boolean isTrialInstallable( LicensedModule module, int installationType, String productVersion )
	{
		if( installationType == NOT_INSTALLED ) // a trial has never been installed for the specified module
		{
			return true;
		}
		else
		{
			if( LicenseUtil.isCurrentVersionGreaterThan( productVersion, getLatestVersion( module ) ) )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	private String getTrialVersion( LicensedModule module )
	{
		return userPreferences.getTrialVersion( module.name() );
	}

	private String getProLicenseVersion( LicensedModule module )
	{
		return userPreferences.getVersionForProLicense( module.name() );
	}

	/**
	 * Picks the later of the stored trial and pro versions, comparing major and minor numerically
	 * and preferring the trial on a tie. Example: trial "3.4" and pro "3.10" compare 4 against 10,
	 * so pro wins. If only one is stored, that one is returned.
	 */
	private String getLatestVersion( LicensedModule module )
	{
		String trialVersion = getTrialVersion( module );
		String proVersion = getProLicenseVersion( module );

		if( trialVersion == null )
			return proVersion;
		else if( proVersion == null )
			return trialVersion;
		else
		{
			String[] trialVersionSegments = trialVersion.split( LicenseUtil.REGEX_DOT );
			String[] proVersionSegments = proVersion.split( LicenseUtil.REGEX_DOT );

			int majorVersionForTrial = Integer.valueOf( trialVersionSegments[0] );
			int majorVersionForPro = Integer.valueOf( proVersionSegments[0] );
			if( majorVersionForTrial != majorVersionForPro )
			{
				return majorVersionForTrial > majorVersionForPro ? trialVersion : proVersion;
			}
			else
			{
				int minorVersionForTrial = Integer.valueOf( trialVersionSegments[1] );
				int minorVersionForPro = Integer.valueOf( proVersionSegments[1] );
				if( minorVersionForTrial != minorVersionForPro )
					return minorVersionForTrial > minorVersionForPro ? trialVersion : proVersion;
				else
					return trialVersion;
			}
		}
	}
	
	private boolean hasProfessionalLicense( LicenseManagerService licenseManagerService )
	{
		// Short-circuiting means getLicenseInfo is only consulted once the license has been found
		// valid.
		return licenseManagerService.isLicenseValid() && licenseManagerService.getLicenseInfo().isProfessionalLicense();
	}

}
