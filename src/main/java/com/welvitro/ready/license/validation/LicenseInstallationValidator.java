package com.welvitro.ready.license.validation;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.File;

/**
 * <p>LicenseInstallationValidator - a rule that a license file must pass before it is installed</p>
 */
public interface LicenseInstallationValidator
{
    /**
     * @throws InvalidLicenseException where the license must not be installed
     */
    void validateLicense( File licenseFile, LicenseData licenseData ) throws InvalidLicenseException;
}
