/*
 * Builds request and response packets through two factories sharing create, which differ only in
 * the type. toByteArray writes the fields in a fixed order with DataOutputStream, and a receiver
 * makes an empty packet and calls fromByteArray to read them back in the same order. Null texts
 * are sent as empty, so after a round trip they read as "" rather than null.
 */
package com.jp.protection.pub.pro.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * <p>
 * NetworkCheckPacket - a request (type 0) or a response (type 1) that the
 * network check sends to the other copies of a license
 * </p>
 */
public class NetworkCheckPacket {

	/**
	 * 0 for a request, 1 for a response, as the factories set it.
	 */
	protected int fType;
	protected String fProductID;
	protected String fLicenseNumber;
	protected String fSignature;
	protected String fHostID;
	protected long fHostTimestamp;

	public static NetworkCheckPacket createRequest(String productID,
			String licenseNumber, String signature, String hostID,
			long hostTimestamp) {
		return create(0, productID, licenseNumber, signature, hostID,
				hostTimestamp);
	}

	public static NetworkCheckPacket createResponse(String productID,
			String licenseNumber, String signature, String hostID,
			long hostTimestamp) {
		return create(1, productID, licenseNumber, signature, hostID,
				hostTimestamp);
	}

	private static NetworkCheckPacket create(int type, String productID,
			String licenseNumber, String signature, String hostID,
			long hostTimestamp) {
		NetworkCheckPacket np = new NetworkCheckPacket();
		np.fType = type;
		np.fProductID = productID;
		np.fLicenseNumber = licenseNumber;
		np.fSignature = signature;
		np.fHostID = hostID;
		np.fHostTimestamp = hostTimestamp;
		return np;
	}

	/**
	 * @return the packet as sent: its type, texts (null sent as empty) and
	 *         timestamp
	 */
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Layout: a 4-byte big-endian int, then each text as a 2-byte length and modified UTF-8,
		// then an 8-byte long; with all four texts empty that is 4+4*2+8 = 20 bytes. A text over
		// 65535 encoded bytes makes writeUTF throw UTFDataFormatException.
		out.writeInt(fType);
		out.writeUTF(Objects.toString(fProductID, ""));
		out.writeUTF(Objects.toString(fLicenseNumber, ""));
		out.writeUTF(Objects.toString(fSignature, ""));
		out.writeUTF(Objects.toString(fHostID, ""));
		out.writeLong(fHostTimestamp);
		out.flush();
		return bytes.toByteArray();
	}

	/**
	 * Reads the packet from the length bytes of data at offset, as
	 * toByteArray wrote them.
	 */
	public void fromByteArray(byte[] data, int offset, int length)
			throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				data, offset, length));
		// Too few bytes throw EOFException, and fields read before that keep their new values; the
		// type is not checked, so any int is accepted.
		fType = in.readInt();
		fProductID = in.readUTF();
		fLicenseNumber = in.readUTF();
		fSignature = in.readUTF();
		fHostID = in.readUTF();
		fHostTimestamp = in.readLong();
	}

	public int getType() {
		return fType;
	}

	public String getProductID() {
		return fProductID;
	}

	public String getLicenseNumber() {
		return fLicenseNumber;
	}

	public String getSignature() {
		return fSignature;
	}

	public String getHostID() {
		return fHostID;
	}

	public long getHostTimestamp() {
		return fHostTimestamp;
	}
}
