/*
 * Holds the values that LicenseReader.createLicense parses from a verified license file, one
 * setter per value; the License getters return them as stored, and the properties are exposed
 * through a read-only view of their names.
 */
package com.jp.protection.pub;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * <p>LicenseImpl - the license that LicenseReader makes of a verified license file</p>
 */
public class LicenseImpl implements License {

  /**
   * Also the initial value of fUserLicensingModel, and LicenseReader reads a missing model line as
   * "0", so a file without one gives an evaluation license.
   */
  public static final int USER_LICENSING_MODEL_EVALUATION=0;
  /**
   * Model 4, which License.getUserLicensingModel documents as floating.
   */
  public static final int USER_LICENSING_MODEL_FLOATING=4;

  protected String fLicenseNumber;
  protected Date fLicenseIssueDate;
  /**
   * Null where the file has no expires line; LicenseHost.checkLicense then never finds the license
   * expired.
   */
  protected Date fLicenseExpireDate;
  protected Date fLicenseLockExpireDate;
  protected int fUserLicensingModel=USER_LICENSING_MODEL_EVALUATION;
  protected String fActivationKey;
  /**
   * Keys are held without the "property." prefix, which LicenseReader strips before calling
   * setProperty.
   */
  protected Properties fProperties=new Properties();
  protected Map fProductFeaturesMap=new HashMap();

  public String getLicenseNumber() {
    return fLicenseNumber;
  }

  public void setLicenseNumber(String aLicenseNumber) {
    fLicenseNumber=aLicenseNumber;
  }

  public Date getLicenseIssueDate() {
    return fLicenseIssueDate;
  }

  public void setLicenseIssueDate(Date aDate) {
    fLicenseIssueDate=aDate;
  }

  public Date getLicenseExpireDate() {
    return fLicenseExpireDate;
  }

  public void setLicenseExpireDate(Date aDate) {
    fLicenseExpireDate=aDate;
  }

  /**
   * @return the end of the lock that a floating licensing server lent the license for, or null
   */
  public Date getLicenseLockExpireDate() {
    return fLicenseLockExpireDate;
  }

  public void setLicenseLockExpireDate(Date aDate) {
    fLicenseLockExpireDate=aDate;
  }

  public int getUserLicensingModel() {
    return fUserLicensingModel;
  }

  public void setUserLicensingModel(int aModel) {
    fUserLicensingModel=aModel;
  }

  public String getActivationKey() {
    return fActivationKey;
  }

  public void setActivationKey(String aActivationKey) {
    fActivationKey=aActivationKey;
  }

  public String getProperty(String aName,String aDefault) {
    return fProperties.getProperty(aName,aDefault);
  }

  public void setProperty(String aName,String aValue) {
    fProperties.setProperty(aName,aValue);
  }

  /**
   * A live view of the keys of fProperties: names added later by setProperty show up in it, but
   * callers cannot change it.
   */
  public Set getPropertyNames() {
    return Collections.unmodifiableSet(fProperties.keySet());
  }

  /**
   * @return the product features by ID, each a Boolean[5]: enabled, evaluation, expired, expired evaluation, invalid
   */
  public Map getProductFeaturesMap() {
    return fProductFeaturesMap;
  }
}
