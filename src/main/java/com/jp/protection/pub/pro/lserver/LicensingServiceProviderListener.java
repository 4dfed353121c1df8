/*
 * Callbacks for a licensing service provider's events: a service obtained or released, and the
 * answer to each of the five LicensingService operations, given with the request or ticket that
 * was sent. LicensingServiceProviderListenerSupport delivers them.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.EventListener;

/**
 * <p>LicensingServiceProviderListener - hears what a licensing service provider and its services do</p>
 */
public interface LicensingServiceProviderListener extends EventListener {

  void licensingServiceObtained(LicensingServiceProvider aProvider,LicensingService aLicensingService);

  void licensingServiceReleased(LicensingServiceProvider aProvider,LicensingService aLicensingService);

  void licenseGot(LicensingServiceProvider aProvider,LicensingService aLicensingService,LicenseData.Request aRequestData,LicensingServiceResult aResult);

  void licenseLocked(LicensingServiceProvider aProvider,LicensingService aLicensingService,LicenseData.Request aRequestData,LicensingServiceResult aResult);

  /**
   * Receives the answer of canLockLicense, which asks whether a lock could be taken without taking
   * it.
   */
  void licenseCanLocked(LicensingServiceProvider aProvider,LicensingService aLicensingService,LicenseData.Request aRequestData,LicensingServiceResult aResult);

  void licenseLockConfirmed(LicensingServiceProvider aProvider,LicensingService aLicensingService,String aTicket,LicensingServiceResult aResult);

  void licenseUnlocked(LicensingServiceProvider aProvider,LicensingService aLicensingService,String aTicket,LicensingServiceResult aResult);
}
