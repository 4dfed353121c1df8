package com.jp.protection.pub;

/**
 * <p>LicenseReaderIssueResolver - is told when a license file cannot be read or verified</p>
 */
public interface LicenseReaderIssueResolver {

  void licenseReadFailed(LicenseReader aReader,String aMessage);
}
