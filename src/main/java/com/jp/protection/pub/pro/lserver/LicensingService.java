package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * <p>LicensingService - a licensing server's service: lends licenses and locks them by ticket</p>
 */
public interface LicensingService {

  LicensingServiceResult.LicenseResult getLicense(LicenseData.Request aRequestData,Map aAttributes);

  LicensingServiceResult lockLicense(LicenseData.Request aRequestData,Map aAttributes);

  LicensingServiceResult canLockLicense(LicenseData.Request aRequestData,Map aAttributes);

  LicensingServiceResult confirmLicenseLock(String aTicket,Map aAttributes);

  LicensingServiceResult unlockLicense(String aTicket,Map aAttributes);
}
