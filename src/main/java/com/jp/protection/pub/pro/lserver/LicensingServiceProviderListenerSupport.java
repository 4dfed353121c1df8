/*
 * Holds a provider's listeners and relays each event to every listener in the order they were
 * added. Each fire method hands the one fire helper a lambda that calls the matching callback.
 * Because the list is copy-on-write, each delivery walks a snapshot: a listener may add or remove
 * listeners while an event is delivered, and the change shows only in later events.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * <p>LicensingServiceProviderListenerSupport - keeps a provider's listeners and tells each of them an event</p>
 */
public class LicensingServiceProviderListenerSupport {

  /**
   * Adding the same listener twice makes it hear each event twice; remove takes out one
   * occurrence.
   */
  protected List fListeners=new CopyOnWriteArrayList();

  public void addLicensingServiceProviderListener(LicensingServiceProviderListener aListener) {
    fListeners.add(aListener);
  }

  public void removeLicensingServiceProviderListener(LicensingServiceProviderListener aListener) {
    fListeners.remove(aListener);
  }

  /**
   * An exception thrown by a listener leaves this loop at once, so the listeners after it miss
   * that event.
   */
  protected void fire(Consumer<LicensingServiceProviderListener> aEvent) {
    for(Iterator iter=fListeners.iterator();iter.hasNext();) {
      aEvent.accept((LicensingServiceProviderListener) iter.next());
    }
  }

  public void fireLicensingServiceObtained(LicensingServiceProvider aProvider,LicensingService aService) {
    fire(l -> l.licensingServiceObtained(aProvider,aService));
  }

  public void fireLicensingServiceReleased(LicensingServiceProvider aProvider,LicensingService aService) {
    fire(l -> l.licensingServiceReleased(aProvider,aService));
  }

  public void fireLicenseGot(LicensingServiceProvider aProvider,LicensingService aService,LicenseData.Request aRequestData,LicensingServiceResult aResult) {
    fire(l -> l.licenseGot(aProvider,aService,aRequestData,aResult));
  }

  public void fireLicenseLocked(LicensingServiceProvider aProvider,LicensingService aService,LicenseData.Request aRequestData,LicensingServiceResult aResult) {
    fire(l -> l.licenseLocked(aProvider,aService,aRequestData,aResult));
  }

  public void fireLicenseCanLocked(LicensingServiceProvider aProvider,LicensingService aService,LicenseData.Request aRequestData,LicensingServiceResult aResult) {
    fire(l -> l.licenseCanLocked(aProvider,aService,aRequestData,aResult));
  }

  public void fireLicenseLockConfirmed(LicensingServiceProvider aProvider,LicensingService aService,String aTicket,LicensingServiceResult aResult) {
    fire(l -> l.licenseLockConfirmed(aProvider,aService,aTicket,aResult));
  }

  public void fireLicenseUnlocked(LicensingServiceProvider aProvider,LicensingService aService,String aTicket,LicensingServiceResult aResult) {
    fire(l -> l.licenseUnlocked(aProvider,aService,aTicket,aResult));
  }
}
