package com.jp.protection.pub.launch;

/**
 * <p>LicensingServerConnectionConfig - how to reach a floating licensing server: its name, address, login and
 * password, and whether it is the default one</p>
 */
public class LicensingServerConnectionConfig {

  protected String fName;
  protected String fAddress;
  protected String fLogin;
  protected String fPassword;
  protected boolean fDefault;

  public LicensingServerConnectionConfig(String aName,String aAddress,String aLogin,String aPassword,boolean aDefault) {
    super();
    fName=aName;
    fAddress=aAddress;
    fLogin=aLogin;
    fPassword=aPassword;
    fDefault=aDefault;
  }

  public String getName() {
    return fName;
  }

  public String getAddress() {
    return fAddress;
  }

  public String getLogin() {
    return fLogin;
  }

  public String getPassword() {
    return fPassword;
  }

  public boolean isDefault() {
    return fDefault;
  }
}
