package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.LicenseReader;

/**
 * <p>DefaultLicenseHostIssueResolver - the issue resolver of a license host: tells the user what went wrong, and
 * whether licenses get activated silently</p>
 */
public class DefaultLicenseHostIssueResolver implements LicenseHostIssueResolver {

  protected boolean fSilentActivation=false;

  public void setSilentActivation(boolean aSilentActivation) {
    fSilentActivation=aSilentActivation;
  }

  public void licenseReadFailed(LicenseReader aReader,String aMessage) {
    System.err.println(aMessage);
  }
}
