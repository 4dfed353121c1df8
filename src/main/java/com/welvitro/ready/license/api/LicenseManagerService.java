package com.welvitro.ready.license.api;

import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.IOException;

/**
 * <p>LicenseManagerService - reads, checks, deactivates and deletes the license of one module</p>
 */
public interface LicenseManagerService
{
    /**
     * Reads and checks the installed license; once, unless forced.
     */
    void initLicenseSupport( boolean forceModification ) throws IOException, InvalidLicenseException;

    void deleteExistingLicense();

    String getLicenseFilePath();

    /**
     * @return 0 where the license was not deactivated
     */
    int deactivateLicense() throws InvalidLicenseException;

    /**
     * @throws com.welvitro.ready.license.exception.LicenseException where the license cannot be read
     */
    boolean isLicenseValid();

    /**
     * @return the checked license, or null where none passed
     */
    LicenseInfo getLicenseInfo();

    boolean installFloatingLicense( String serverIP ) throws IOException, InvalidLicenseException;
}
