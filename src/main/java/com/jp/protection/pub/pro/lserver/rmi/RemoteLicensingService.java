/*
 * Declares, over RMI, the same five operations as LicensingService, each able to throw
 * RemoteException. RmiLicensingServiceProvider.LicensingServiceImpl wraps a stub of it and turns
 * that exception into result 3. Arguments and results that are not remote objects travel by
 * serialization, so the attribute maps must hold serializable values.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * <p>RemoteLicensingService - a licensing service that a floating licensing server exports over RMI</p>
 */
public interface RemoteLicensingService extends Remote {

  LicensingServiceResult.LicenseResult getLicense(LicenseData.Request aRequestData,Map aAttributes) throws RemoteException;

  LicensingServiceResult lockLicense(LicenseData.Request aRequestData,Map aAttributes) throws RemoteException;

  LicensingServiceResult canLockLicense(LicenseData.Request aRequestData,Map aAttributes) throws RemoteException;

  LicensingServiceResult confirmLicenseLock(String aTicket,Map aAttributes) throws RemoteException;

  LicensingServiceResult unlockLicense(String aTicket,Map aAttributes) throws RemoteException;
}
