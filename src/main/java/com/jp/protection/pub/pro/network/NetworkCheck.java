/*
 * Counts running copies of one product license on the local network by multicast: each instance
 * joins a group and sends a request, and every instance sharing the same signature, product ID and
 * license number sends back a response. A background thread, started by start or check, receives
 * packets and passes them to processDatagramPacket. That method answers requests and tallies
 * responses from hosts that pass the host policy and were created earlier. Once the tally reaches
 * the allowed number of copies, registered listeners are told. Port, TTL, buffer and timeout
 * settings take effect only when the socket is next created.
 */
package com.jp.protection.pub.pro.network;

import dev.util.StringUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Vector;

public class NetworkCheck {

	public static final int SOCKET_PORT_NUMBER = 1971;
	public static final int SOCKET_TIME_TO_LIVE = 2;
	/**
	 * Decoded once when the class loads; getGroup resolves this name unless setSocketGroupName
	 * replaces it.
	 */
	public static final String SOCKET_GROUP_NAME = decodeToString(decodeToChars(""));
	public static final int SOCKET_BUFFER_SIZE = 1024;
	/**
	 * Zero is passed to setSoTimeout, where it makes receive wait without limit.
	 */
	public static final int SOCKET_TIMEOUT = 0;

	protected int fSocketPortNumber = SOCKET_PORT_NUMBER;
	protected int fSocketTimeToLive = SOCKET_TIME_TO_LIVE;
	protected String fSocketGroupName = SOCKET_GROUP_NAME;
	protected int fSocketBufferSize = SOCKET_BUFFER_SIZE;
	protected int fSocketTimeout = SOCKET_TIMEOUT;

	protected String fHostID;
	/**
	 * Fixed at construction and sent in every packet; a response counts only if its stamp is lower
	 * than this one, that is, its sender was created earlier.
	 */
	protected long fHostTimestamp = System.currentTimeMillis();
	public static String SIGNATURE = decodeToString(decodeToChars(""));
	protected String fSignature = SIGNATURE;
	protected MulticastSocket fMulticastSocket;
	protected Thread fRunnerTread;
	protected boolean fRunning = false;
	/**
	 * Source addresses of counted responses, emptied by each check.
	 */
	protected HashSet fResponceAddresses = new HashSet();
	protected String fProductID;
	protected String fLicenseNumber;
	/**
	 * Total copies allowed; with the default of 0, the first counted response already triggers a
	 * violation.
	 */
	protected int fNumberCopies = 0;
	protected InetAddress fGroup;
	protected boolean fVerbose = true;
	/**
	 * Copied and replaced whole on every change, so firing can walk the current Vector without
	 * locking.
	 */
	private transient Vector fNetworkCheckListeners;

	public static final int POLICY_SAME_HOST = 1;
	public static final int POLICY_DIFFERENT_HOST = 2;
	public static final int POLICY_ANY_HOST = 3;
	protected int fDefaultCheckHostPolicy = POLICY_DIFFERENT_HOST;
	/**
	 * One of the POLICY constants; any value other than SAME_HOST or DIFFERENT_HOST makes
	 * checkHost accept every host.
	 */
	protected int fCheckHostPolicy = fDefaultCheckHostPolicy;

	protected int fResponseCount = 0;

	/**
	 * Uses the host name as this instance's ID and falls back to the address text; on failure the
	 * ID stays null and the error is only reported.
	 */
	public NetworkCheck() {
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			fHostID = localhost.getHostName();
			if (fHostID == null) {
				fHostID = localhost.toString();
			}
		} catch (Exception e) {
			error(e);
		}
	}

	public int getSocketTimeout() {
		return fSocketTimeout;
	}

	public void setSocketTimeout(int fSocketTimeout) {
		this.fSocketTimeout = fSocketTimeout;
	}

	public int getSocketBufferSize() {
		return fSocketBufferSize;
	}

	public void setSocketBufferSize(int fSocketBufferSize) {
		this.fSocketBufferSize = fSocketBufferSize;
	}

	public String getSocketGroupName() {
		return fSocketGroupName;
	}

	public void setSocketGroupName(String fSocketGroupName) {
		this.fSocketGroupName = fSocketGroupName;
		// Clears the cached address so that getGroup resolves the new name.
		fGroup = null;
	}

	public int getSocketTimeToLive() {
		return fSocketTimeToLive;
	}

	public void setSocketTimeToLive(int fSocketTimeToLive) {
		this.fSocketTimeToLive = fSocketTimeToLive;
	}

	public int getSocketPortNumber() {
		return fSocketPortNumber;
	}

	public void setSocketPortNumber(int fSocketPortNumber) {
		this.fSocketPortNumber = fSocketPortNumber;
	}

	public synchronized void start() {
		if (fRunning) {
			return;
		}
		// The socket must exist before the thread starts, because the thread reads its receive
		// buffer size.
		createMulticastSocket();
		fRunnerTread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Read once: while it is zero the loop keeps receiving, otherwise it stops after
				// the first packet.
				int value = NetworkCheck.guardFlag;
				try {

					// The packet buffer is sized from the socket's receive buffer and reused for
					// every datagram.
					int packetSize = fMulticastSocket.getReceiveBufferSize();
					final DatagramPacket datagramPacket = new DatagramPacket(
							new byte[packetSize], packetSize);
					fRunning = true;
					try {
						while (fRunning) {
							fMulticastSocket.receive(datagramPacket);
							processDatagramPacket(datagramPacket);
							if (value != 0) {
								break;
							}
						}
					} catch (Exception e) {
						// receiving ends when the socket is closed or fails
					}
					// Also cleans up when receive fails for some other reason; after an earlier
					// stop call it does nothing, since fRunning is already false.
					stop();

				} catch (Exception e) {
					error(e);
				}
			}
		});
		fRunnerTread.start();
	}

	private void error(Exception e) {
		if (isVerbose()) {
			e.printStackTrace();
		}
	}

	public synchronized void stop() {
		if (!fRunning) {
			return;
		}
		fRunning = false;
		// Closing the socket unblocks receive, which otherwise never times out, so the thread can
		// exit.
		if (fRunnerTread.isAlive()) {
			fRunnerTread.interrupt();
			fMulticastSocket.close();
		}
	}

	protected boolean isRunning() {
		return fRunning;
	}

	public String getProductID() {
		return fProductID;
	}

	public void setProductID(String fProductID) {
		this.fProductID = fProductID;
	}

	public String getLicenseNumber() {
		return fLicenseNumber;
	}

	public void setLicenseNumber(String fLicenseNumber) {
		this.fLicenseNumber = fLicenseNumber;
	}

	public int getNumberCopies() {
		return fNumberCopies;
	}

	public void setNumberCopies(int fNumberCopies) {
		this.fNumberCopies = fNumberCopies;
	}

	/**
	 * Starts the receiver if needed and resets the tally before asking, so the count reflects
	 * replies to this request.
	 */
	public synchronized void check() {
		if (!isRunning()) {
			start();
		}
		fResponceAddresses.clear();
		fResponseCount = 0;
		sendRequest(fProductID, fLicenseNumber);
	}

	protected void send(NetworkCheckPacket np) {
		if (fMulticastSocket == null) {
			// Thrown before the socket is created or after releaseMulticastSocket has cleared it.
			throw new IllegalStateException(noSocketMessage);
		}
		try {
			byte[] data = np.toByteArray();
			np.fromByteArray(data, 0, data.length);
			// The packet goes to the group address on the configured port; send failures are only
			// reported.
			DatagramPacket dp = new DatagramPacket(data, data.length,
					getGroup(), getSocketPortNumber());
			fMulticastSocket.send(dp);
		} catch (Exception e) {
			error(e);
		}
	}

	protected synchronized void createMulticastSocket() {
		try {
			fMulticastSocket = new MulticastSocket(getSocketPortNumber());
			fMulticastSocket.setTimeToLive(getSocketTimeToLive());
			fMulticastSocket.setSendBufferSize(getSocketBufferSize());
			fMulticastSocket.setSoTimeout(getSocketTimeout());
			fMulticastSocket.joinGroup(getGroup());
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * Resolves the group name once and caches the result until setSocketGroupName clears it.
	 */
	protected InetAddress getGroup() throws UnknownHostException {
		if (fGroup == null) {
			fGroup = InetAddress.getByName(getSocketGroupName());
		}
		return fGroup;
	}

	protected synchronized void releaseMulticastSocket() {
		try {
			fMulticastSocket.leaveGroup(getGroup());
			fMulticastSocket.close();
			fMulticastSocket = null;
		} catch (Exception e) {
			error(e);
		}
	}

	public static int guardFlag;
	private static final String noSocketMessage = decodeToString(decodeToChars(""));

	public boolean isVerbose() {
		return fVerbose;
	}

	public void setVerbose(boolean fVerbose) {
		this.fVerbose = fVerbose;
	}

	protected void processDatagramPacket(DatagramPacket datagramPacket) {
		try {
			NetworkCheckPacket np = new NetworkCheckPacket();
			np.fromByteArray(datagramPacket.getData(),
					datagramPacket.getOffset(), datagramPacket.getLength());
			// Packets with a different signature, product or license number are ignored.
			if (!fSignature.equals(np.getSignature()) ||
					!fProductID.equals(np.getProductID())
					|| !fLicenseNumber.equals(np.getLicenseNumber())) {
				return;
			}
			// type 0 is a request and gets answered, type 1 is a response
			if (np.getType() == 0) {
				sendResponse(fProductID, fLicenseNumber);
				if (guardFlag == 0) {
					return;
				}
			}
			// Example: with fNumberCopies set to 2, the second accepted response raises the tally
			// to 2, and listeners are told of 3 copies, this instance included.
			if (np.getType() == 1
					&& checkResponse(np)) {
				fResponceAddresses.add(datagramPacket.getAddress());
				fResponseCount++;
				if (fResponseCount >= fNumberCopies) {
					fireNumberCopiesViolation(NetworkCheck.this,
							fResponseCount + 1);
				}
			}
		} catch (Exception e) {
			error(e);
		}
	}

	public int getCheckHostPolicy() {
		return fCheckHostPolicy;
	}

	public void setCheckHostPolicy(int checkHostPolicy) {
		this.fCheckHostPolicy = checkHostPolicy;
	}

	public int getDefaultCheckHostPolicy() {
		return fDefaultCheckHostPolicy;
	}

	public void setDefaultCheckHostPolicy(int fDefaultCheckHostPolicy) {
		this.fDefaultCheckHostPolicy = fDefaultCheckHostPolicy;
	}

	protected boolean checkResponse(NetworkCheckPacket np) {
		// This instance's own response carries the same timestamp, so it never counts; of two
		// copies, only the one created later counts the other.
		return checkHost(np) && np.getHostTimestamp() < fHostTimestamp;
	}

	protected boolean checkHost(NetworkCheckPacket np) {
		boolean result = true;
		switch (fCheckHostPolicy) {
			case POLICY_SAME_HOST:
				// Under the same-host policy, and with guardFlag zero, only responses that name
				// this host ID pass.
				result = StringUtils.equals(np.getHostID(), fHostID);
				if (guardFlag == 0) {
					return result;
				}
			case POLICY_DIFFERENT_HOST:
				// The default policy accepts only responses from other host IDs.
				result = !StringUtils.equals(np.getHostID(), fHostID);
		}
		return result;
	}

	public int getResponseCount() {
		return fResponseCount;
	}

	protected void sendResponse(String productID, String licenseNumber) {
		send(NetworkCheckPacket.createResponse(productID, licenseNumber,
				fSignature, fHostID, fHostTimestamp));
	}

	protected void sendRequest(String productID, String licenseNumber) {
		send(NetworkCheckPacket.createRequest(productID, licenseNumber,
				fSignature, fHostID, fHostTimestamp));
	}

	public String getSignature() {
		return fSignature;
	}

	public void setSignature(String fSignature) {
		this.fSignature = fSignature;
	}

	public synchronized void removeNetworkCheckListener(
			NetworkCheckListener listener) {
		if (fNetworkCheckListeners != null
				&& fNetworkCheckListeners.contains(listener)) {
			Vector v = (Vector) fNetworkCheckListeners.clone();
			v.removeElement(listener);
			fNetworkCheckListeners = v;
		}
	}

	public synchronized void addNetworkCheckListener(
			NetworkCheckListener listener) {
		Vector v = fNetworkCheckListeners == null ? new Vector(2)
				: (Vector) fNetworkCheckListeners.clone();
		if (!v.contains(listener)) {
			v.addElement(listener);
			fNetworkCheckListeners = v;
		}
	}

	protected void fireNumberCopiesViolation(NetworkCheck source,
			int numberCopies) {
		// Read once; when it is nonzero, only the first listener is notified.
		int guard = guardFlag;
		if (fNetworkCheckListeners != null) {
			// Holds the current snapshot, because add and remove replace the Vector instead of
			// changing it.
			Vector listeners = fNetworkCheckListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((NetworkCheckListener) listeners.elementAt(i))
						.numberCopiesViolation(source, numberCopies);
				if (guard != 0) {
					break;
				}
			}
		}
	}

	/**
	 * Only a one-character input is altered; any other input is returned unchanged.
	 */
	private static char[] decodeToChars(String str) {
		char[] chars = str.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length != 1) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 6;
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, then returns the
	 * interned string.
	 */
	private static String decodeToString(char[] chars) {
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 19;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 6;
					break;
			}
			chars[index] ^= key;
			index++;
		}
		return new String(chars).intern();
	}
}
