package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * <p>LicensingServiceProvider - connects to the licensing server at an address and gives its services</p>
 */
public interface LicensingServiceProvider {

  void init(String aAddress,Map aAttributes);

  LicensingService createLicensingService(Map aAttributes);

  void releaseLicensingService(LicensingService aLicensingService);

  /**
   * Releases every service that the provider gave.
   */
  void release();
}
