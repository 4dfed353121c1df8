package com.jp.protection.pub;

import java.util.Date;

/**
 * <p>LicenseHost - checks the license that its reader reads and tells its listener what it finds</p>
 */
public class LicenseHost {

  protected LicenseReader fLicenseReader;
  protected LicenseHostListener fLicenseListener;
  protected LicenseHostIssueResolver fIssueResolver;
  protected License fLicense;

  public LicenseHost(LicenseReader aLicenseReader,LicenseHostListener aLicenseListener) {
    super();
    fLicenseReader=aLicenseReader;
    setLicenseListener(aLicenseListener);
  }

  public LicenseReader getLicenseReader() {
    return fLicenseReader;
  }

  public void setLicenseListener(LicenseHostListener aLicenseListener) {
    fLicenseListener=aLicenseListener!=null ? aLicenseListener : new LicenseAdapter();
  }

  public LicenseHostIssueResolver getIssueResolver() {
    return fIssueResolver;
  }

  public void setIssueResolver(LicenseHostIssueResolver aIssueResolver) {
    fIssueResolver=aIssueResolver;
  }

  /**
   * @return the license last checked, else the one that the reader reads
   */
  public License getLicense() {
    if(fLicense==null) {
      fLicense=fLicenseReader.getLicense();
    }
    return fLicense;
  }

  /**
   * Reads the license and checks it.
   *
   * @return false where no license is installed or it does not pass
   * @throws IllegalStateException where the license file cannot be read or does not verify
   */
  public boolean checkLicense() {
    License license=fLicenseReader.getLicense();
    if(license==null) {
      fLicense=null;
      return false;
    }
    return checkLicense(license);
  }

  /**
   * Checks a license that the reader gave and tells the listener what it finds.
   */
  public boolean checkLicense(License aLicense) {
    fLicense=aLicense;
    fLicenseListener.licenseAvailable(fLicenseReader,"License "+aLicense.getLicenseNumber()+" is available");
    Date expireDate=aLicense.getLicenseExpireDate();
    if(expireDate!=null && expireDate.before(new Date())) {
      fLicenseListener.licenseExpired(this,aLicense);
      return false;
    }
    if(!checkLicenseLock(aLicense)) {
      return false;
    }
    fLicenseListener.licenseOk(this,aLicense);
    return true;
  }

  /**
   * Checks the lock of the license to this computer and tells the listener where it fails.
   */
  protected boolean checkLicenseLock(License aLicense) {
    return true;
  }
}
