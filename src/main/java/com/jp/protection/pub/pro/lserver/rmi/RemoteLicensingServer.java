package com.jp.protection.pub.pro.lserver.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * <p>RemoteLicensingServer - a floating licensing server, bound in its RMI registry under RmiLicensingServiceProvider.SERVER_NAME</p>
 */
public interface RemoteLicensingServer extends Remote {

  RemoteLicensingService createLicensingService(Map aAttributes) throws RemoteException;

  void releaseLicensingService(RemoteLicensingService aLicensingService) throws RemoteException;
}
