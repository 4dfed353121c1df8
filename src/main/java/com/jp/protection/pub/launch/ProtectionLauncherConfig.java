package com.jp.protection.pub.launch;

import com.jp.protection.pub.ProductInfo;

import java.io.File;

/**
 * <p>ProtectionLauncherConfig - what a protection launcher works with: the license file, the product, the vendor's
 * public key and its algorithm, the licensing facades and the floating licensing servers</p>
 */
public class ProtectionLauncherConfig {

  protected File fLicenseFile;
  protected ProductInfo fProductInfo;
  protected byte[] fPublicKey;
  protected String fSecurityAlgorithm;
  protected FacadeConnectionConfig[] fFacadeConnectionConfigs;
  protected LicensingServerConnectionConfig[] fLicensingServerConnectionConfigs;

  public ProtectionLauncherConfig(File aLicenseFile,ProductInfo aProductInfo,byte[] aPublicKey,String aSecurityAlgorithm,
      FacadeConnectionConfig[] aFacadeConnectionConfigs,LicensingServerConnectionConfig[] aLicensingServerConnectionConfigs) {
    super();
    fLicenseFile=aLicenseFile;
    fProductInfo=aProductInfo;
    fPublicKey=aPublicKey;
    fSecurityAlgorithm=aSecurityAlgorithm;
    fFacadeConnectionConfigs=aFacadeConnectionConfigs;
    fLicensingServerConnectionConfigs=aLicensingServerConnectionConfigs;
  }

  public File getLicenseFile() {
    return fLicenseFile;
  }

  public ProductInfo getProductInfo() {
    return fProductInfo;
  }

  /**
   * @return the X.509 encoding of the vendor's public key, or null where none is configured
   */
  public byte[] getPublicKey() {
    return fPublicKey;
  }

  public String getSecurityAlgorithm() {
    return fSecurityAlgorithm;
  }

  /**
   * @return the licensing facades, or null where none is configured
   */
  public FacadeConnectionConfig[] getFacadeConnectionConfigs() {
    return fFacadeConnectionConfigs;
  }

  /**
   * @return the floating licensing servers, or null where none is configured
   */
  public LicensingServerConnectionConfig[] getLicensingServerConnectionConfigs() {
    return fLicensingServerConnectionConfigs;
  }
}
