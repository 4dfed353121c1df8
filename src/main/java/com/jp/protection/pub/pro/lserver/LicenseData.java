package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;

/**
 * <p>LicenseData - what a licensing service and its client exchange about a product's license</p>
 */
public class LicenseData implements Serializable {

  public static final long serialVersionUID=1L;

  /**
   * <p>Request - what a client asks a licensing service for</p>
   */
  public static class Request extends LicenseData {

    public static final long serialVersionUID=1L;

    public Request(String aProductID,String aProductVersion) {
      super(aProductID,aProductVersion,null);
    }
  }

  protected String fProductID;
  protected String fProductVersion;
  protected byte[] fLicenseBytes;

  public LicenseData(String aProductID,String aProductVersion,byte[] aLicenseBytes) {
    super();
    fProductID=aProductID;
    fProductVersion=aProductVersion;
    fLicenseBytes=aLicenseBytes;
  }

  public String getProductID() {
    return fProductID;
  }

  public String getProductVersion() {
    return fProductVersion;
  }

  /**
   * @return the bytes of the license file, or null
   */
  public byte[] getLicenseBytes() {
    return fLicenseBytes;
  }
}
