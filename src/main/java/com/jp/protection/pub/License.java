package com.jp.protection.pub;

import java.util.Date;
import java.util.Set;

/**
 * <p>License - a license read from a license file: its number, dates, licensing model, activation key and properties</p>
 */
public interface License {

  String getLicenseNumber();

  Date getLicenseIssueDate();

  Date getLicenseExpireDate();

  /**
   * @return the licensing model; 0 evaluation (bound to no computer), 4 floating, any other node-locked by activation
   */
  int getUserLicensingModel();

  /**
   * @return the activation key that the license was activated with, or null for a license never activated
   */
  String getActivationKey();

  String getProperty(String aName,String aDefault);

  Set getPropertyNames();
}
