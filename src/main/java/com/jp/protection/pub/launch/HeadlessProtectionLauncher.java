package com.jp.protection.pub.launch;

import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;

/**
 * <p>HeadlessProtectionLauncher - protects a product without a user interface: reads its license through a reader
 * and checks it with a license host, as the launcher configuration says</p>
 */
public class HeadlessProtectionLauncher {

  protected ProtectionLauncherConfig fLauncherConfig;
  protected LicenseHostIssueResolver fIssueResolver;
  protected LicenseReader fLicenseReader;
  protected LicenseHostListener fLicenseListener=new LicenseAdapter();
  protected LicenseHost fLicenseHost;

  /**
   * @param aIssueResolver the issue resolver of the reader and the host, or null
   */
  public HeadlessProtectionLauncher(ProtectionLauncherConfig aLauncherConfig,LicenseHostIssueResolver aIssueResolver) {
    super();
    fLauncherConfig=aLauncherConfig;
    fIssueResolver=aIssueResolver;
    fLicenseReader=new LicenseReader(aLauncherConfig.getLicenseFile(),aLauncherConfig.getSecurityAlgorithm(),aLauncherConfig.getPublicKey());
    fLicenseReader.setIssueResolver(aIssueResolver);
  }

  /**
   * Makes the license host and registers the configured licensing facades.
   */
  public void init() {
    FacadeConnectionConfig[] facades=fLauncherConfig.getFacadeConnectionConfigs();
    for(int i=0;facades!=null && i<facades.length;i++) {
      facades[i].createProvider();
    }
    fLicenseHost=createLicenseHost();
    fLicenseHost.setIssueResolver(fIssueResolver);
    if(fLicenseHost instanceof LicenseHostPro) {
      ((LicenseHostPro) fLicenseHost).setProductInfo(getProductInfo());
    }
  }

  protected LicenseHost createLicenseHost() {
    return new LicenseHostPro(fLicenseReader,fLicenseListener);
  }

  public ProtectionLauncherConfig getLauncherConfig() {
    return fLauncherConfig;
  }

  public LicenseReader getLicenseReader() {
    return fLicenseReader;
  }

  public ProductInfo getProductInfo() {
    return fLauncherConfig.getProductInfo();
  }

  public LicenseHost getLicenseHost() {
    return fLicenseHost;
  }

  public void replaceDefaultLicenseListener(LicenseAdapter aLicenseListener) {
    fLicenseListener=aLicenseListener;
    if(fLicenseHost!=null) {
      fLicenseHost.setLicenseListener(aLicenseListener);
    }
  }

  /**
   * @param aShowError whether a license that cannot be read is told on System.err
   * @return whether the license passes
   */
  public boolean checkLicense(boolean aShowError) {
    try {
      return fLicenseHost.checkLicense();
    } catch(RuntimeException e) {
      if(aShowError) {
        System.err.println(e.getMessage());
      }
      return false;
    }
  }
}
