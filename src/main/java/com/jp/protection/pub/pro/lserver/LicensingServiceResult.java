package com.jp.protection.pub.pro.lserver;

/**
 * <p>LicensingServiceResult - the answer of a licensing service</p>
 * <p>Result 1 is success; for a license asked for, 2 is none allocated and 3 a server error; 5 is an expired lock.</p>
 */
public interface LicensingServiceResult {

  /**
   * <p>LicenseResult - the answer to a license asked for, with the license on success</p>
   */
  public interface LicenseResult extends LicensingServiceResult {

    LicenseData getResponse();
  }

  int getResult();

  String getMessage();

  String getTicket();
}
