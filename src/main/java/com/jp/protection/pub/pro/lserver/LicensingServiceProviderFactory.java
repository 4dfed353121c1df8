package com.jp.protection.pub.pro.lserver;

import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>LicensingServiceProviderFactory - the provider classes registered by name, and the providers made of them</p>
 */
public class LicensingServiceProviderFactory {

  public static final String ATTRIBUTE_LOGIN="login";
  public static final String ATTRIBUTE_PASSWORD="password";

  protected static class Registration {
    protected Class fProviderClass;
    protected String fAddress;
    protected Map fAttributes=new HashMap();
    protected boolean fDefault;
  }

  protected static final LicensingServiceProviderFactory fInstance=new LicensingServiceProviderFactory();

  protected static long fLicenseLockConfirmPeriod=60000;

  protected Map fRegistrations=new LinkedHashMap();

  public static LicensingServiceProviderFactory getInstance() {
    return fInstance;
  }

  /**
   * @return the period, in milliseconds, at which providers confirm their license locks where their services name none
   */
  public static long getLicenseLockConfirmPeriod() {
    return fLicenseLockConfirmPeriod;
  }

  public synchronized void registerProvider(String aName,Class aProviderClass,String aAddress,String aLogin,String aPassword,boolean aDefault) {
    Registration registration=new Registration();
    registration.fProviderClass=aProviderClass;
    registration.fAddress=aAddress;
    if(aLogin!=null) {
      registration.fAttributes.put(ATTRIBUTE_LOGIN,aLogin);
    }
    if(aPassword!=null) {
      registration.fAttributes.put(ATTRIBUTE_PASSWORD,aPassword);
    }
    registration.fDefault=aDefault;
    fRegistrations.put(aName,registration);
  }

  public synchronized boolean hasProviders() {
    return !fRegistrations.isEmpty();
  }

  /**
   * Makes a provider of the default registration (else the first; else an RMI provider) for a server.
   *
   * @param aAddress the server's address, or null for the registered one
   */
  public synchronized LicensingServiceProvider createProvider(String aAddress) {
    Registration registration=null;
    for(Iterator iter=fRegistrations.values().iterator();iter.hasNext();) {
      Registration next=(Registration) iter.next();
      if(registration==null || (next.fDefault && !registration.fDefault)) {
        registration=next;
      }
    }
    if(registration==null) {
      registration=new Registration();
      registration.fProviderClass=RmiLicensingServiceProvider.class;
    }
    LicensingServiceProvider provider;
    try {
      provider=(LicensingServiceProvider) registration.fProviderClass.getDeclaredConstructor().newInstance();
    } catch(ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot make a licensing service provider of "+registration.fProviderClass,e);
    }
    provider.init(aAddress!=null ? aAddress : registration.fAddress,new HashMap(registration.fAttributes));
    return provider;
  }
}
