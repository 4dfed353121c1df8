package dev.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * <p>
 * NetworkDiscovery - finds the services on the network that answer its request
 * </p>
 * <p>
 * start() sends the request (createRequest) by UDP to the discovery address and port and, for the
 * timeout, tells its listeners of each host that answers with a response of the same signature.
 * The address and port default to the broadcast address and the RMI registry's port 1099; the
 * system properties dev.net.NetworkDiscovery.address and dev.net.NetworkDiscovery.port set them.
 * </p>
 */
public class NetworkDiscovery {

    public static final String PROPERTY_ADDRESS = "dev.net.NetworkDiscovery.address";
    public static final String PROPERTY_PORT = "dev.net.NetworkDiscovery.port";
    public static final String DEFAULT_ADDRESS = "255.255.255.255";
    public static final int DEFAULT_PORT = 1099;

    protected int fTimeout;
    protected String fAddress = System.getProperty(PROPERTY_ADDRESS, DEFAULT_ADDRESS);
    protected int fPort = Integer.getInteger(PROPERTY_PORT, DEFAULT_PORT).intValue();
    protected String fSignature;
    protected String fHostID;
    protected long fTimestamp = System.currentTimeMillis();
    protected DatagramSocket fSocket;
    protected Thread fThread;
    private transient Vector fNetworkDiscoveryListeners;

    /**
     * @param timeout the seconds that a discovery waits for answers
     */
    public NetworkDiscovery(int timeout) {
        fTimeout = timeout;
        try {
            fHostID = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            fHostID = String.valueOf(fTimestamp);
        }
    }

    public void setSignature(String signature) {
        fSignature = signature;
    }

    protected NetworkDiscoveryPacket createRequest() {
        return new NetworkDiscoveryPacket(fSignature, fHostID, fTimestamp, NetworkDiscoveryPacket.TYPE_REQUEST);
    }

    /**
     * Sends the request and listens for answers on a thread of its own.
     */
    public synchronized void start() throws Exception {
        final DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            byte[] data = createRequest().toByteArray();
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(InetAddress.getByName(fAddress), fPort)));
        } catch (Exception e) {
            socket.close();
            throw e;
        }
        fSocket = socket;
        fThread = new Thread(() -> listen(socket), "NetworkDiscovery");
        fThread.setDaemon(true);
        fireDiscoveryStarted();
        fThread.start();
    }

    protected void listen(DatagramSocket socket) {
        Set found = new LinkedHashSet();
        long end = System.currentTimeMillis() + fTimeout * 1000L;
        DatagramPacket datagram = new DatagramPacket(new byte[NetworkDiscoveryPacket.BUFFER_SIZE], NetworkDiscoveryPacket.BUFFER_SIZE);
        try {
            for (long left = end - System.currentTimeMillis(); left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(datagram);
                    NetworkDiscoveryPacket response = new NetworkDiscoveryPacket();
                    response.fromByteArray(datagram.getData(), datagram.getOffset(), datagram.getLength());
                    String address = datagram.getAddress().getHostAddress();
                    if (response.getType() == NetworkDiscoveryPacket.TYPE_RESPONSE
                            && String.valueOf(fSignature).equals(response.getSignature()) && found.add(address)) {
                        fireAddressFound(address);
                    }
                } catch (SocketTimeoutException e) {
                    break;
                } catch (IOException e) {
                    if (socket.isClosed()) {
                        break;
                    }
                    // a packet that is not a response is passed over
                }
            }
        } catch (IOException e) {
            // the socket was closed by stop
        }
        socket.close();
        synchronized (this) {
            if (fSocket != null && fSocket != socket) {
                return; // a discovery started since
            }
        }
        fireDiscoveryFinished(found.size());
    }

    /**
     * Stops listening for answers.
     */
    public synchronized void stop() {
        if (fSocket != null) {
            fSocket.close();
            fSocket = null;
        }
    }

    public synchronized void addNetworkDiscoveryListener(NetworkDiscoveryListener listener) {
        Vector v = fNetworkDiscoveryListeners == null ? new Vector(2) : (Vector) fNetworkDiscoveryListeners.clone();
        if (!v.contains(listener)) {
            v.addElement(listener);
            fNetworkDiscoveryListeners = v;
        }
    }

    protected void fireDiscoveryStarted() {
        Vector listeners = fNetworkDiscoveryListeners;
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            ((NetworkDiscoveryListener) listeners.elementAt(i)).discoveryStarted(this);
        }
    }

    protected void fireAddressFound(String address) {
        Vector listeners = fNetworkDiscoveryListeners;
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            ((NetworkDiscoveryListener) listeners.elementAt(i)).addressFound(this, address);
        }
    }

    protected void fireDiscoveryFinished(int count) {
        Vector listeners = fNetworkDiscoveryListeners;
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            ((NetworkDiscoveryListener) listeners.elementAt(i)).discoveryFinished(this, count);
        }
    }
}
