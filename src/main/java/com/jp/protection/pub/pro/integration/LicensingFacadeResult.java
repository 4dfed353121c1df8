package com.jp.protection.pub.pro.integration;

/**
 * <p>LicensingFacadeResult - the licensing facade's answer: result 1 is success (with the activated license's bytes
 * where a license was activated), any other a refusal or failure with its message</p>
 */
public class LicensingFacadeResult {

  protected int fResult;
  protected String fMessage;
  protected byte[] fLicenseBytes;

  public LicensingFacadeResult(int aResult,String aMessage,byte[] aLicenseBytes) {
    super();
    fResult=aResult;
    fMessage=aMessage;
    fLicenseBytes=aLicenseBytes;
  }

  public int getResult() {
    return fResult;
  }

  public String getMessage() {
    return fMessage;
  }

  public byte[] getLicenseBytes() {
    return fLicenseBytes;
  }
}
