/*
 * A read-only view of a module license. It gives the holder's details, the start and expiration
 * dates, and the type both as the LicenseType enum and as the protection layer's own type string.
 * It also gives the usage limits and the module and product version the license covers.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Date;

/**
 * <p>ModuleLicenseInfo - a module's license: its holder, dates, type and limits</p>
 */
public interface ModuleLicenseInfo
{
    String getEmail();

    String getName();

    String getOrganization();

    Date getExpirationDate();

    String getSalesForceId();

    Date getLicenseStartDate();

    boolean isExpired();

    LicenseType getType();

    String getProtectionLicenseType();

    String getLicenseId();

    int getNumberOfAllowedRunningVirts();

    LicensedModule getLicensedModule();

    boolean isProfessionalLicense();

    boolean isTrial();

    String getModuleName();

    String getProductVersion();

    int getDailyTestCaseExecutionsQuota();
}
