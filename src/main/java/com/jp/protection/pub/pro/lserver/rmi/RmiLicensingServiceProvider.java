/*
 * Reaches a floating licensing server over RMI. On first need it splits fAddress into host and
 * port, looks the server up in that registry and caches it. createLicensingServiceImpl asks the
 * server for a remote service and wraps it in LicensingServiceImpl, which turns a RemoteException
 * on any call into a result-3 answer; releaseLicensingServiceImpl hands the wrapped stub back to
 * the server. Failures in reaching or releasing at the server itself surface as
 * IllegalStateException instead.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Map;

/**
 * <p>RmiLicensingServiceProvider - the services of a floating licensing server reached over RMI at "host[:port]"
 * (port 1099, the RMI registry's, by default)</p>
 */
public class RmiLicensingServiceProvider extends BasicLicensingServiceProvider {

  /**
   * The name the server must be bound under; a lookup that finds nothing under it becomes a
   * RemoteException.
   */
  public static final String SERVER_NAME="LicensingServer";

  /**
   * <p>LicensingServiceImpl - a remote licensing service; a failed call answers result 3, a server error</p>
   */
  public static class LicensingServiceImpl implements LicensingService {
    protected RemoteLicensingService fRemoteLicensingService;

    public LicensingServiceImpl(RemoteLicensingService aRemoteLicensingService) {
      super();
      fRemoteLicensingService=aRemoteLicensingService;
    }

    public RemoteLicensingService getRemoteLicensingService() {
      return fRemoteLicensingService;
    }

    /**
     * Result 3 with no ticket and the remote message appended; only RemoteException is turned into
     * this, other exceptions pass to the caller.
     */
    protected LicensingServiceResultImpl createErrorResult(RemoteException e) {
      return new LicensingServiceResultImpl(3,"The licensing server failed: "+e.getMessage(),null);
    }

    public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request aRequestData,Map aAttributes) {
      try {
        return fRemoteLicensingService.getLicense(aRequestData,aAttributes);
      } catch(RemoteException e) {
        return createErrorResult(e);
      }
    }

    public LicensingServiceResult lockLicense(LicenseData.Request aRequestData,Map aAttributes) {
      try {
        return fRemoteLicensingService.lockLicense(aRequestData,aAttributes);
      } catch(RemoteException e) {
        return createErrorResult(e);
      }
    }

    public LicensingServiceResult canLockLicense(LicenseData.Request aRequestData,Map aAttributes) {
      try {
        return fRemoteLicensingService.canLockLicense(aRequestData,aAttributes);
      } catch(RemoteException e) {
        return createErrorResult(e);
      }
    }

    public LicensingServiceResult confirmLicenseLock(String aTicket,Map aAttributes) {
      try {
        return fRemoteLicensingService.confirmLicenseLock(aTicket,aAttributes);
      } catch(RemoteException e) {
        return createErrorResult(e);
      }
    }

    public LicensingServiceResult unlockLicense(String aTicket,Map aAttributes) {
      try {
        return fRemoteLicensingService.unlockLicense(aTicket,aAttributes);
      } catch(RemoteException e) {
        return createErrorResult(e);
      }
    }
  }

  /**
   * Set by the first successful lookup and reused afterwards; a failed lookup leaves it null, so
   * the next call tries again.
   */
  protected RemoteLicensingServer fRemoteLicensingServer;

  /**
   * @return the server bound under SERVER_NAME in the RMI registry at the provider's address
   */
  protected RemoteLicensingServer getRemoteLicensingServer() throws RemoteException {
    if(fRemoteLicensingServer==null) {
      // A null address fails here with NullPointerException.
      String host=fAddress.trim();
      int port=Registry.REGISTRY_PORT;
      int index=host.lastIndexOf(':');
      // A port is split off only at a single colon that is not the first character: "db:2000"
      // gives host "db", port 2000; "db" keeps 1099. An address with several colons, such as an
      // IPv6 literal, or one starting with a colon, is used whole as the host. A port that is not
      // a number throws NumberFormatException, which is not caught here.
      if(index>0 && host.indexOf(':')==index) {
        port=Integer.parseInt(host.substring(index+1).trim());
        host=host.substring(0,index);
      }
      try {
        // getRegistry only builds a stub without contacting the host; the lookup is the first call
        // that reaches it and can fail.
        fRemoteLicensingServer=(RemoteLicensingServer) LocateRegistry.getRegistry(host,port).lookup(SERVER_NAME);
      } catch(NotBoundException e) {
        throw new RemoteException("No licensing server is bound at "+fAddress,e);
      }
    }
    return fRemoteLicensingServer;
  }

  protected LicensingService createLicensingServiceImpl(Map aAttributes) {
    try {
      // Each call asks the server for a new remote service, passing the attributes through
      // unchanged.
      return new LicensingServiceImpl(getRemoteLicensingServer().createLicensingService(aAttributes));
    } catch(RemoteException e) {
      throw new IllegalStateException("Cannot reach the licensing server at "+fAddress+": "+e.getMessage(),e);
    }
  }

  protected void releaseLicensingServiceImpl(LicensingService aLicensingService) {
    try {
      // The cast requires a service made by this provider; any other LicensingService throws
      // ClassCastException.
      getRemoteLicensingServer().releaseLicensingService(((LicensingServiceImpl) aLicensingService).getRemoteLicensingService());
    } catch(RemoteException e) {
      throw new IllegalStateException("Cannot release the licensing service at "+fAddress+": "+e.getMessage(),e);
    }
  }
}
