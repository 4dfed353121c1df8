/*
 * Keeps a shared, name-keyed registry of providers, each holding a name and a URL. Registering
 * under a name already used replaces the earlier entry, and getLicensingFacade makes a new
 * LicensingFacade for the URL on every call.
 */
package com.jp.protection.pub.pro.integration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>LicensingFacadeProvider - gives the licensing facade of a URL; the providers made are registered by name</p>
 */
public class LicensingFacadeProvider {

  /**
   * Insertion-ordered and keyed by provider name; both static methods lock on the map itself.
   */
  protected static final Map fProviders=new LinkedHashMap();

  protected String fName;
  protected String fURL;

  public LicensingFacadeProvider(String aName,String aURL) {
    super();
    fName=aName;
    fURL=aURL;
  }

  public static void registerProvider(LicensingFacadeProvider aProvider) {
    synchronized(fProviders) {
      fProviders.put(aProvider.fName,aProvider);
    }
  }

  public static boolean hasProviders() {
    synchronized(fProviders) {
      return !fProviders.isEmpty();
    }
  }

  public LicensingFacade getLicensingFacade() {
    return new LicensingFacade(fURL);
  }
}
