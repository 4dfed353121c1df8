package com.jp.protection.pub.pro.integration;

import com.jp.protection.gui.dialogs.pro.DefaultLicenseHostIssueResolver;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import dev.entities.Customer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>HeadlessLicenseHostIssueResolver - a license host's issue resolver without a user interface: holds what the
 * licensing facade is asked with, and moves license bytes between the host and the license file</p>
 */
public class HeadlessLicenseHostIssueResolver extends DefaultLicenseHostIssueResolver {

  protected ProductInfo fProductInfo;
  protected Customer fCustomer;
  protected String fLicensingFacadeProviderName;
  protected String fLogin;
  protected String fPassword;
  protected Map fArguments=new HashMap();

  public HeadlessLicenseHostIssueResolver(ProductInfo aProductInfo,Customer aCustomer) {
    super();
    fProductInfo=aProductInfo;
    fCustomer=aCustomer;
  }

  public ProductInfo getProductInfo() {
    return fProductInfo;
  }

  public void setLicensingFacadeProviderName(String aName) {
    fLicensingFacadeProviderName=aName;
  }

  public String getLogin() {
    return fLogin;
  }

  public void setLogin(String aLogin) {
    fLogin=aLogin;
  }

  public String getPassword() {
    return fPassword;
  }

  public void setPassword(String aPassword) {
    fPassword=aPassword;
  }

  /**
   * @return the further fields sent to the licensing facade
   */
  public Map getArguments() {
    return fArguments;
  }

  /**
   * @return the bytes of the host's license file
   */
  public byte[] getLicenseBytes(LicenseHost aLicenseHost) {
    File file=aLicenseHost.getLicenseReader().getLicenseFile();
    try {
      return Files.readAllBytes(file.toPath());
    } catch(IOException e) {
      throw new IllegalStateException("The license file "+file+" cannot be read: "+e.getMessage(),e);
    }
  }

  /**
   * Saves license bytes as the reader's license file.
   *
   * @return true where they were saved
   */
  public boolean saveLicense(LicenseReader aReader,byte[] aLicenseBytes) {
    try {
      aReader.saveLicense(aLicenseBytes);
      return true;
    } catch(IOException e) {
      System.err.println("The license file "+aReader.getLicenseFile()+" cannot be written: "+e.getMessage());
      return false;
    }
  }
}
