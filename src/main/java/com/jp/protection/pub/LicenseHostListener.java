/*
 * Declares the events of a license check: LicenseHost.checkLicense calls licenseAvailable first,
 * then licenseExpired where the expire date has passed, else licenseOk once the lock check passes.
 */
package com.jp.protection.pub;

/**
 * <p>LicenseHostListener - hears what LicenseHost.checkLicense finds</p>
 */
public interface LicenseHostListener {

  void licenseAvailable(LicenseReader aReader,String aMessage);

  void licenseExpired(LicenseHost aLicenseHost,License aLicense);

  void licenseNotLocked(LicenseHost aLicenseHost,License aLicense,String aMessage);

  void licenseLockExpired(LicenseHost aLicenseHost,License aLicense,String aMessage);

  void licenseLockRevoked(LicenseHost aLicenseHost,License aLicense,String aMessage);

  void licenseOk(LicenseHost aLicenseHost,License aLicense);
}
