package com.jp.protection.pub;

/**
 * <p>ProductInfo - the protected product: its ID and version</p>
 */
public class ProductInfo {

  protected String fProductID;
  protected String fProductVersion;

  public ProductInfo(String aProductID,String aProductVersion) {
    super();
    fProductID=aProductID;
    fProductVersion=aProductVersion;
  }

  public String getProductID() {
    return fProductID;
  }

  /**
   * @return the version, "major.minor..." or null
   */
  public String getProductVersion() {
    return fProductVersion;
  }
}
