package com.jp.protection.pub.launch;

import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;

/**
 * <p>FacadeConnectionConfig - how to reach a licensing facade: its name, URL, login and password</p>
 */
public class FacadeConnectionConfig {

  protected String fName;
  protected String fURL;
  protected String fLogin;
  protected String fPassword;

  public FacadeConnectionConfig(String aName,String aURL,String aLogin,String aPassword) {
    super();
    fName=aName;
    fURL=aURL;
    fLogin=aLogin;
    fPassword=aPassword;
  }

  public String getName() {
    return fName;
  }

  public String getURL() {
    return fURL;
  }

  public void setURL(String aURL) {
    fURL=aURL;
  }

  public String getLogin() {
    return fLogin;
  }

  public String getPassword() {
    return fPassword;
  }

  /**
   * @return a provider of the facade at the URL, registered under the name
   */
  public LicensingFacadeProvider createProvider() {
    LicensingFacadeProvider provider=new LicensingFacadeProvider(fName,fURL);
    LicensingFacadeProvider.registerProvider(provider);
    return provider;
  }
}
