/*
 * Keeps track of the license tickets that client licensing services hold and keeps their locks
 * alive with a background loop. Each service from createLicensingService is a
 * LicensingServiceProxy that wraps a subclass-built implementation, forwards every call to it and
 * reports the outcome to registered listeners. On success the proxy also records tickets,
 * confirmation times and error messages in shared maps. When enabled, a thread calls
 * confirmLicenseLocks at a period derived from the first service's timeout. release stops that
 * thread, then unlocks and releases every service.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BasicLicensingServiceProvider implements LicensingServiceProvider {

  /**
   * Wraps one implementation. Tickets it locks are filed under this proxy in the provider's ticket
   * maps, and the per-ticket confirmation and notification state lives here.
   */
  protected class LicensingServiceProxy implements LicensingService,TimeoutHolder {
    protected LicensingService fLicensingService;
    /**
     * Lock timeout in milliseconds; -1 means not yet known, which makes isExpired report every
     * ticket as expired.
     */
    protected long fTimeout=-1;
    /**
     * Maps each ticket to the System.currentTimeMillis value of its last successful lock or
     * confirmation.
     */
    protected Map fConfirmLicenseLockTimeMap=new HashMap();
    protected Map fErrorMessageMap=new HashMap();
    /**
     * Holds tickets whose expiry has already been reported, so isNeedNotify is true only for
     * tickets absent from it.
     */
    protected Set fNeedNotifySet=new HashSet();

    public LicensingServiceProxy(LicensingService aLicensingService) {
      super();
      fLicensingService=aLicensingService;
    }

    public LicensingService getLicensingService() {
      return fLicensingService;
    }

    public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request aRequestData,Map aAttributes) {
      LicensingServiceResult.LicenseResult result=fLicensingService.getLicense(aRequestData,aAttributes);
      // Result code 1 is the success code that every method here checks. Tickets from getLicense
      // are filed under the wrapped service, not this proxy, together with the response data.
      if(result.getResult()==1) {
        if(result.getTicket()!=null) {
          addTicket(fLicensingService,result.getTicket(),result.getResponse());
        }
      }
      fListenerSupport.fireLicenseGot(BasicLicensingServiceProvider.this,fLicensingService,aRequestData,result);
      return result;
    }

    public LicensingServiceResult lockLicense(LicenseData.Request aRequestData,Map aAttributes) {
      LicensingServiceResult result=fLicensingService.lockLicense(aRequestData,aAttributes);
      if(result.getResult()==1) {
        String ticket=result.getTicket();
        if(ticket!=null) {
          addTicket(this,ticket,aRequestData);
          licenseLockConfirmed(ticket);
        }
      }
      fListenerSupport.fireLicenseLocked(BasicLicensingServiceProvider.this,this,aRequestData,result);
      // The timeout is read lazily after the first lock. It stays -1 and is asked for again on
      // later locks if the wrapped service is not a TimeoutHolder.
      if(fTimeout<0) {
        fTimeout=fLicensingService instanceof TimeoutHolder ? ((TimeoutHolder)fLicensingService).getTimeout() : -1;
      }
      return result;
    }

    public LicensingServiceResult canLockLicense(LicenseData.Request aRequestData,Map aAttributes) {
      LicensingServiceResult result=fLicensingService.canLockLicense(aRequestData,aAttributes);
      if(result.getResult()==1) {
        fListenerSupport.fireLicenseCanLocked(BasicLicensingServiceProvider.this,this,aRequestData,result);
      }
      return result;
    }

    public boolean isExpired(String aTicket) {
      Long time=(Long) fConfirmLicenseLockTimeMap.get(aTicket);
      // A ticket that has never been confirmed counts as expired. For example, with a timeout of
      // 30000 and a confirmation 10000 ms ago, 10000 > 30000 is false, so the ticket is live.
      return time!=null ? (System.currentTimeMillis()-time.longValue()>fTimeout) : true;
    }

    protected void licenseLockConfirmed(String aTicket) {
      fConfirmLicenseLockTimeMap.put(aTicket,new Long(System.currentTimeMillis()));
    }

    public LicensingServiceResult confirmLicenseLock(String aTicket,Map aAttributes) {
      LicensingServiceResult result=fLicensingService.confirmLicenseLock(aTicket,aAttributes);
      if(result.getResult()==1) {
        licenseLockConfirmed(aTicket);
      }
      fListenerSupport.fireLicenseLockConfirmed(BasicLicensingServiceProvider.this,this,aTicket,result);
      return result;
    }

    public LicensingServiceResult unlockLicense(String aTicket,Map aAttributes) {
      LicensingServiceResult result=fLicensingService.unlockLicense(aTicket,aAttributes);
      // State is cleared only when the result is a success and carries a ticket. The ticket
      // removed is the argument, not the returned one.
      if(result.getResult()==1) {
        if(result.getTicket()!=null) {
          removeTicket(this,aTicket);
          fConfirmLicenseLockTimeMap.remove(aTicket);
          setErrorMessage(aTicket,null);
          // Passing true takes the ticket out of the already-notified set, so a later lock on the
          // same ticket can be reported again.
          setNeedNotify(aTicket,true);
        }
      }
      fListenerSupport.fireLicenseUnlocked(BasicLicensingServiceProvider.this,this,aTicket,result);
      return result;
    }

    public long getTimeout() {
      return fTimeout;
    }

    public String getErrorMessage(String aTicket) {
      return (String) fErrorMessageMap.get(aTicket);
    }

    public void setErrorMessage(String aTicket,String aMessage) {
      if(aMessage!=null) {
        fErrorMessageMap.put(aTicket,aMessage);
      } else {
        fErrorMessageMap.remove(aTicket);
      }
    }

    /**
     * The flag is inverted on purpose. false records that a notification was sent, and true
     * forgets that record.
     */
    public void setNeedNotify(String aTicket,boolean aNeedNotify) {
      if(aNeedNotify) {
        fNeedNotifySet.remove(aTicket);
      } else {
        fNeedNotifySet.add(aTicket);
      }
    }

    public boolean isNeedNotify(String aTicket) {
      return !fNeedNotifySet.contains(aTicket);
    }
  }

  public LicensingService createLicensingService(Map aAttributes) {
    // The provider's init attributes are copied into the caller's map, so they overwrite any
    // caller values with the same keys.
    aAttributes.putAll(fAttributes);
    LicensingService licensingServiceImpl=createLicensingServiceImpl(aAttributes);
    LicensingService licensingService=createLicensingServiceProxy(licensingServiceImpl);
    // Links the proxy to its implementation so releaseLicensingServiceImpl later receives the
    // unwrapped object.
    fProxyLicensingServiceMap.put(licensingService,licensingServiceImpl);
    fLicensingServices.add(licensingService);
    fListenerSupport.fireLicensingServiceObtained(this,licensingService);
    return licensingService;
  }

  protected LicensingService createLicensingServiceProxy(LicensingService aLicensingService) {
    return new LicensingServiceProxy(aLicensingService);
  }

  protected abstract LicensingService createLicensingServiceImpl(Map aAttributes);

  protected abstract void releaseLicensingServiceImpl(LicensingService aLicensingService);

  public void releaseLicensingService(LicensingService aLicensingService) {
    // Iterates over a copy because unlockLicense on a proxy calls removeTicket, which changes the
    // live set. Errors are swallowed so one failed unlock doesn't stop the rest of the release.
    for(Iterator iter=new HashSet(getTickets(aLicensingService)).iterator();iter.hasNext();) {
      String ticket=(String) iter.next();
      try {
        aLicensingService.unlockLicense(ticket,null);
      } catch(Exception e) {
      }
      removeTicket(aLicensingService,ticket);
    }
    try {
      releaseLicensingServiceImpl((LicensingService) fProxyLicensingServiceMap.get(aLicensingService));
    } catch(Exception e) {
    }
    fProxyLicensingServiceMap.remove(aLicensingService);
    fLicensingServices.remove(aLicensingService);
    fListenerSupport.fireLicensingServiceReleased(this,aLicensingService);
  }

  public void release() {
    // The confirmation loop is switched off first so it stops confirming locks that are being
    // released.
    setConfirmLicenseLocks(false);
    // Copied because releaseLicensingService removes entries from fLicensingServices.
    for(Iterator iter=new ArrayList(fLicensingServices).iterator();iter.hasNext();) {
      LicensingService licensingService=(LicensingService) iter.next();
      releaseLicensingService(licensingService);
    }
  }

  protected boolean confirmLicenseLocks(Map aAttributes) {
    boolean result=true;
    for(Iterator iter=fLicensingServices.iterator();iter.hasNext();) {
      LicensingService licensingService=(LicensingService) iter.next();
      // The non-short-circuit &= confirms every service even after one fails. An empty list yields
      // true.
      result&=confirmLicenseLocks(licensingService,aAttributes);
    }
    return result;
  }

  protected boolean confirmLicenseLocks(LicensingService aLicensingService,Map aAttributes) {
    boolean result=true;
    // Assumes createLicensingServiceProxy returned a LicensingServiceProxy.
    LicensingServiceProxy proxy=(LicensingServiceProxy)aLicensingService;
    for(Iterator iter=getTickets(proxy).iterator();iter.hasNext();) {
      String ticket=(String) iter.next();
      String errorMessage=null;
      boolean needNotify=false;
      // An expired ticket is never confirmed again. It only produces one notification carrying the
      // last stored error.
      if(proxy.isExpired(ticket)) {
        result=false;
        needNotify=proxy.isNeedNotify(ticket);
        errorMessage=proxy.getErrorMessage(ticket);
      } else {
        try {
          // In this branch only a thrown exception marks failure. The returned result is not
          // inspected.
          proxy.confirmLicenseLock(ticket,aAttributes);
        } catch(Throwable e) {
          result=false;
          // A failed confirmation is reported only once the ticket has also passed its timeout.
          // Until then the error message is stored for that later report.
          needNotify=proxy.isExpired(ticket) && proxy.isNeedNotify(ticket);
          proxy.setErrorMessage(ticket,getMessage(e));
        }
      }
      if(needNotify) {
        // Result code 5 with the error message signals a lost lock. Adding the ticket to the
        // notified set afterwards stops repeats until it is unlocked.
        fListenerSupport.fireLicenseLockConfirmed(this,proxy,ticket,new LicensingServiceResultImpl(5,errorMessage,ticket));
        proxy.setNeedNotify(ticket,false);
      }
    }
    return result;
  }

  protected Map fProxyLicensingServiceMap=new HashMap();

  public boolean isConfirmLicenseLocks() {
    return fConfirmLicenseLocks;
  }

  protected boolean fConfirmLicenseLocks=false;
  protected Thread fConfirmLicenseLocksThread;

  public void setConfirmLicenseLocks(boolean aEnable) {
    setConfirmLicenseLocks(aEnable,null);
  }

  protected long getLicenseLockConfirmPeriod() {
    long period=-1;
    if(!fLicensingServices.isEmpty()) {
      // The first service's timeout sets the pace: a 30000 ms timeout gives a confirmation every
      // 6000 ms. With no services the period is -1 and the factory's default is used.
      period=((LicensingServiceProxy)fLicensingServices.get(0)).getTimeout()/5;
    }
    if(period<0) {
      period=LicensingServiceProviderFactory.getLicenseLockConfirmPeriod();
    }
    return period;
  }

  public void setConfirmLicenseLocks(boolean aEnable,final Map aAttributes) {
    // Calls that repeat the current state do nothing, so enabling twice never starts a second
    // thread.
    if(fConfirmLicenseLocks!=aEnable) {
      fConfirmLicenseLocks=aEnable;
      if(fConfirmLicenseLocks) {
        fConfirmLicenseLocksThread=new Thread(new Runnable() {
          private Map fAttributes;
          {
            // The attributes are copied once at thread creation, so later changes to the caller's
            // map have no effect.
            fAttributes=new HashMap(aAttributes!=null ? aAttributes : Collections.EMPTY_MAP);
          }

          public void run() {
            // The flag is polled once per pass, so after disabling, the thread ends when its
            // current sleep finishes. An interrupt also ends it.
            while(isConfirmLicenseLocks()) {
              confirmLicenseLocks(fAttributes);
              try {
                Thread.sleep(getLicenseLockConfirmPeriod());
              }catch (Exception e) {
                break;
              }
            }
            fConfirmLicenseLocksThread=null;
          }
        },threadName);
        // Priority 3 is below Thread.NORM_PRIORITY (5).
        fConfirmLicenseLocksThread.setPriority(3);
        fConfirmLicenseLocksThread.start();
      } else {
        fConfirmLicenseLocksThread=null;
      }
    }
  }

  public void init(String aAddress,Map aAttributes) {
    fAddress=aAddress;
    fAttributes=aAttributes;
  }

  protected String fAddress;
  protected Map fAttributes;
  protected List   fLicensingServices=new ArrayList();
  protected HashMap fTicketMap=new HashMap();
  protected HashMap fTicketLicenseDataMap=new HashMap();

  protected Set getTickets(LicensingService aLicensingService) {
    Set tickets=(Set)fTicketMap.get(aLicensingService);
    // Returns the live set, which callers may change through addTicket and removeTicket, or an
    // immutable empty set for a service with no tickets.
    return tickets!=null ? tickets : Collections.EMPTY_SET;
  }

  protected LicenseData getLicenseData(String aTicket) {
    return (LicenseData)fTicketLicenseDataMap.get(aTicket);
  }

  protected void addTicket(LicensingService aLicensingService,String aTicket,LicenseData aLicenseData) {
    Set tickets=(Set)fTicketMap.get(aLicensingService);
    if(tickets==null) {
      tickets=new HashSet();
      fTicketMap.put(aLicensingService,tickets);
    }
    tickets.add(aTicket);
    // A null license data still records the ticket, just without a data entry.
    if(aLicenseData!=null) {
      fTicketLicenseDataMap.put(aTicket,aLicenseData);
    }
  }

  protected void removeTicket(LicensingService aLicensingService,String aTicket) {
    Set tickets=(Set) fTicketMap.get(aLicensingService);
    if(tickets!=null) {
      tickets.remove(aTicket);
      fTicketLicenseDataMap.remove(aTicket);
      // Empty sets are dropped so fTicketMap holds only services that still own tickets.
      if(tickets.isEmpty()) {
        fTicketMap.remove(aLicensingService);
      }
    }
  }

  public boolean isDefault() {
    return fDefault;
  }

  public void setDefault(boolean aDefault) {
    fDefault=aDefault;
  }

  protected boolean fDefault=false;

  /**
   * Listener registration is synchronized on the provider, but the fire calls elsewhere are not.
   */
  protected transient LicensingServiceProviderListenerSupport fListenerSupport=new LicensingServiceProviderListenerSupport();

  public synchronized void addLicensingServiceProviderListener(LicensingServiceProviderListener listener) {
    fListenerSupport.addLicensingServiceProviderListener(listener);
  }

  public synchronized void removeLicensingServiceProviderListener(LicensingServiceProviderListener listener) {
    fListenerSupport.removeLicensingServiceProviderListener(listener);
  }

  private static final String threadName;

  /**
   * Only an IOException cause yields a message. Any other throwable gives null, which
   * setErrorMessage treats as clearing the stored error.
   */
  public static String getMessage(Throwable e) {
    String message=null;
    Throwable cause=e.getCause();
    if(cause!=null && cause instanceof IOException) {
      message=cause.getMessage();
      int index=message!=null ? message.indexOf("") : -1;
      if(index!=-1) {
        message=message.substring(0,index);
      }
    }
    return message;
  }

// XOR-decodes the thread name with a repeating five-value key
static
{
	char[] chars = (new String("")).toCharArray();
	for ( int i = 0; i < chars.length; i++ )
	{
		chars[i] = (char) ( chars[i] ^ (char) (i % 5 == 0 ? 9+66 : i % 5 == 1 ? 6*7 : i % 5 == 2 ? 69 : i % 5 == 3 ?32+55 : 10+8) );
	}
	// The interned result names the lock-confirmation thread.
	threadName = new String(chars).intern();
}

}
