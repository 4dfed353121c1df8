/*
 * Stand-in of the floating licensing server: the RMI server that RmiLicensingServiceProvider's
 * getRemoteLicensingServer() looks up. The vendor's server cannot be had; this one serves the same remote calls from
 * an RMI registry on a loopback port and refuses every one: it allocates no license and locks none, as a licence
 * server stand-in must. It answers network discovery requests (dev.net.NetworkDiscoveryPacket) on the same port number
 * over UDP, on loopback. Start: see README, "Stand-ins".
 */
package standin;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingServer;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingService;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import dev.net.NetworkDiscoveryPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>FloatingLicensingServer - a floating licensing server that allocates no license</p>
 */
public class FloatingLicensingServer implements RemoteLicensingServer {

  public static final int DEFAULT_PORT=Registry.REGISTRY_PORT;

  /**
   * <p>LoopbackServerSocketFactory - server sockets that listen on loopback only</p>
   */
  protected static class LoopbackServerSocketFactory implements RMIServerSocketFactory {
    public ServerSocket createServerSocket(int aPort) throws IOException {
      return new ServerSocket(aPort,50,InetAddress.getLoopbackAddress());
    }

    public boolean equals(Object aObject) {
      return aObject instanceof LoopbackServerSocketFactory;
    }

    public int hashCode() {
      return LoopbackServerSocketFactory.class.hashCode();
    }
  }

  /**
   * <p>Service - a licensing service that refuses every request</p>
   */
  protected static class Service implements RemoteLicensingService {
    public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request aRequestData,Map aAttributes) {
      return new LicensingServiceResultImpl(2,"No license of product "+aRequestData.getProductID()+" is allocated to this client",null);
    }

    public LicensingServiceResult lockLicense(LicenseData.Request aRequestData,Map aAttributes) {
      return new LicensingServiceResultImpl(2,"No license of product "+aRequestData.getProductID()+" can be locked",null);
    }

    public LicensingServiceResult canLockLicense(LicenseData.Request aRequestData,Map aAttributes) {
      return lockLicense(aRequestData,aAttributes);
    }

    public LicensingServiceResult confirmLicenseLock(String aTicket,Map aAttributes) {
      return new LicensingServiceResultImpl(2,"No license lock has the ticket "+aTicket,aTicket);
    }

    public LicensingServiceResult unlockLicense(String aTicket,Map aAttributes) {
      return confirmLicenseLock(aTicket,aAttributes);
    }
  }

  protected static final RMIServerSocketFactory SOCKET_FACTORY=new LoopbackServerSocketFactory();

  protected static FloatingLicensingServer fRunning;

  protected Registry fRegistry;
  protected Map fServices=new ConcurrentHashMap();
  protected DatagramSocket fDiscoverySocket;

  public FloatingLicensingServer(int aPort) throws RemoteException {
    System.setProperty("java.rmi.server.hostname","127.0.0.1");
    fRegistry=LocateRegistry.createRegistry(aPort,null,SOCKET_FACTORY);
    fRegistry.rebind(RmiLicensingServiceProvider.SERVER_NAME,UnicastRemoteObject.exportObject(this,0,null,SOCKET_FACTORY));
    try {
      fDiscoverySocket=new DatagramSocket(aPort,InetAddress.getLoopbackAddress());
    } catch(IOException e) {
      throw new RemoteException("Cannot answer discovery requests on port "+aPort,e);
    }
    Thread discovery=new Thread(this::answerDiscovery,"discovery");
    discovery.setDaemon(true);
    discovery.start();
  }

  /**
   * Answers each discovery request (type 0) with a response (type 1) of its signature, until the socket is closed.
   */
  protected void answerDiscovery() {
    byte[] buffer=new byte[NetworkDiscoveryPacket.BUFFER_SIZE];
    while(!fDiscoverySocket.isClosed()) {
      try {
        DatagramPacket datagram=new DatagramPacket(buffer,buffer.length);
        fDiscoverySocket.receive(datagram);
        NetworkDiscoveryPacket request=new NetworkDiscoveryPacket();
        request.fromByteArray(datagram.getData(),datagram.getOffset(),datagram.getLength());
        if(request.getType()==NetworkDiscoveryPacket.TYPE_REQUEST) {
          byte[] data=new NetworkDiscoveryPacket(request.getSignature(),"FloatingLicensingServer",System.currentTimeMillis(),NetworkDiscoveryPacket.TYPE_RESPONSE).toByteArray();
          fDiscoverySocket.send(new DatagramPacket(data,data.length,datagram.getSocketAddress()));
        }
      } catch(IOException e) {
        // a packet that is no request is passed over; the loop ends when stop closes the socket
      }
    }
  }

  public RemoteLicensingService createLicensingService(Map aAttributes) throws RemoteException {
    Service service=new Service();
    RemoteLicensingService stub=(RemoteLicensingService) UnicastRemoteObject.exportObject(service,0,null,SOCKET_FACTORY);
    fServices.put(stub,service);
    return stub;
  }

  public void releaseLicensingService(RemoteLicensingService aLicensingService) throws RemoteException {
    Object service=fServices.remove(aLicensingService);
    if(service!=null) {
      UnicastRemoteObject.unexportObject((Service) service,true);
    }
  }

  public void stop() throws NoSuchObjectException {
    fDiscoverySocket.close();
    for(Object service : fServices.values()) {
      UnicastRemoteObject.unexportObject((Service) service,true);
    }
    UnicastRemoteObject.unexportObject(this,true);
    UnicastRemoteObject.unexportObject(fRegistry,true);
  }

  /**
   * Serves until the process is stopped.
   *
   * @param args the port of the RMI registry, 1099 by default
   */
  public static void main(String[] args) throws RemoteException,InterruptedException {
    int port=args.length>0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    fRunning=new FloatingLicensingServer(port);
    System.out.println("Floating licensing server stand-in (allocates no license) at 127.0.0.1:"+port);
    Thread.currentThread().join();
  }
}
