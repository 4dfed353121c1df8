/*
 * Holds a customer's contact fields in one raw map keyed by the PROPERTY_ constants, with typed
 * getters and setters over it and conversion to and from a map. fromHashMap merges a map into the
 * fields, overwriting shared keys and keeping the rest; toHashMap returns a copy without the
 * entries whose value is null. Getters cast to String, so a non-String value put in through
 * fromHashMap makes its getter throw ClassCastException.
 */
package dev.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Customer - the customer that a license is activated for; each field is kept under its PROPERTY_ name</p>
 */
public class Customer {

  public static final String PROPERTY_TITLE="title";
  public static final String PROPERTY_FIRST_NAME="firstName";
  public static final String PROPERTY_LAST_NAME="lastName";
  public static final String PROPERTY_EMAIL="email";
  public static final String PROPERTY_PHONE="phone";
  public static final String PROPERTY_COMPANY="company";
  public static final String PROPERTY_ADDRESS="address";
  public static final String PROPERTY_CITY="city";
  public static final String PROPERTY_STATE="state";
  public static final String PROPERTY_COUNTRY="country";
  public static final String PROPERTY_ZIP="zip";

  /**
   * Unset fields are absent and read as null; a setter given null keeps the key with a null value,
   * which toHashMap leaves out. PROPERTY_TITLE has no accessor and is reachable only through the
   * map methods.
   */
  protected Map fProperties=new HashMap();

  public String getFirstName() {
    return (String) fProperties.get(PROPERTY_FIRST_NAME);
  }

  public void setFirstName(String aFirstName) {
    fProperties.put(PROPERTY_FIRST_NAME,aFirstName);
  }

  public String getLastName() {
    return (String) fProperties.get(PROPERTY_LAST_NAME);
  }

  public void setLastName(String aLastName) {
    fProperties.put(PROPERTY_LAST_NAME,aLastName);
  }

  public String getEmail() {
    return (String) fProperties.get(PROPERTY_EMAIL);
  }

  public void setEmail(String aEmail) {
    fProperties.put(PROPERTY_EMAIL,aEmail);
  }

  public String getPhone() {
    return (String) fProperties.get(PROPERTY_PHONE);
  }

  public void setPhone(String aPhone) {
    fProperties.put(PROPERTY_PHONE,aPhone);
  }

  public String getCompany() {
    return (String) fProperties.get(PROPERTY_COMPANY);
  }

  public void setCompany(String aCompany) {
    fProperties.put(PROPERTY_COMPANY,aCompany);
  }

  public String getAddress() {
    return (String) fProperties.get(PROPERTY_ADDRESS);
  }

  public void setAddress(String aAddress) {
    fProperties.put(PROPERTY_ADDRESS,aAddress);
  }

  public String getCity() {
    return (String) fProperties.get(PROPERTY_CITY);
  }

  public void setCity(String aCity) {
    fProperties.put(PROPERTY_CITY,aCity);
  }

  public String getState() {
    return (String) fProperties.get(PROPERTY_STATE);
  }

  public void setState(String aState) {
    fProperties.put(PROPERTY_STATE,aState);
  }

  public String getCountry() {
    return (String) fProperties.get(PROPERTY_COUNTRY);
  }

  public void setCountry(String aCountry) {
    fProperties.put(PROPERTY_COUNTRY,aCountry);
  }

  public String getZip() {
    return (String) fProperties.get(PROPERTY_ZIP);
  }

  public void setZip(String aZip) {
    fProperties.put(PROPERTY_ZIP,aZip);
  }

  /**
   * Takes the fields from a map keyed by the PROPERTY_ names.
   */
  public void fromHashMap(Map aMap) {
    // Keys outside the PROPERTY_ names are kept too and come back from toHashMap.
    fProperties.putAll(aMap);
  }

  /**
   * @return the fields that are set, keyed by the PROPERTY_ names
   */
  public HashMap toHashMap() {
    // Copied before nulls are removed so the stored map keeps them; e.g. firstName set to null and
    // email set gives a result holding only email.
    HashMap result=new HashMap(fProperties);
    result.values().removeIf(v -> v==null);
    return result;
  }
}
