/*
 * A serializable holder of a result code, message, ticket and optional LicenseData that answers
 * both plain calls and license requests. The three-argument constructor leaves the response null,
 * as createErrorResult in RmiLicensingServiceProvider uses it for a failed call.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;

/**
 * <p>LicensingServiceResultImpl - a licensing service's answer</p>
 */
public class LicensingServiceResultImpl implements LicensingServiceResult.LicenseResult,Serializable {

  public static final long serialVersionUID=1L;

  protected int fResult;
  protected String fMessage;
  protected String fTicket;
  /**
   * Null unless the four-argument constructor set it; getResponse returns it as is.
   */
  protected LicenseData fResponse;

  public LicensingServiceResultImpl(int aResult,String aMessage,String aTicket) {
    this(aResult,aMessage,aTicket,null);
  }

  public LicensingServiceResultImpl(int aResult,String aMessage,String aTicket,LicenseData aResponse) {
    super();
    fResult=aResult;
    fMessage=aMessage;
    fTicket=aTicket;
    fResponse=aResponse;
  }

  public int getResult() {
    return fResult;
  }

  public String getMessage() {
    return fMessage;
  }

  public String getTicket() {
    return fTicket;
  }

  public LicenseData getResponse() {
    return fResponse;
  }
}
