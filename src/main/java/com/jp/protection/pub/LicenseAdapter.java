/*
 * Gives every LicenseHostListener callback an empty body, so a subclass overrides only the events
 * it needs; LicenseHost.setLicenseListener puts one in where it is given a null listener, so
 * checkLicense can always call its listener.
 */
package com.jp.protection.pub;

/**
 * <p>LicenseAdapter - a LicenseHostListener that does nothing; extend it to hear what you need</p>
 */
public class LicenseAdapter implements LicenseHostListener {

  public void licenseAvailable(LicenseReader aReader,String aMessage) {
  }

  public void licenseExpired(LicenseHost aLicenseHost,License aLicense) {
  }

  public void licenseNotLocked(LicenseHost aLicenseHost,License aLicense,String aMessage) {
  }

  public void licenseLockExpired(LicenseHost aLicenseHost,License aLicense,String aMessage) {
  }

  public void licenseLockRevoked(LicenseHost aLicenseHost,License aLicense,String aMessage) {
  }

  public void licenseOk(LicenseHost aLicenseHost,License aLicense) {
  }
}
