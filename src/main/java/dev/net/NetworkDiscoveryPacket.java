package dev.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * NetworkDiscoveryPacket - a discovery request (type 0) or the response (type 1) of a service
 * that it found, with the attributes that the sender adds
 * </p>
 */
public class NetworkDiscoveryPacket {

    public static final byte TYPE_REQUEST = 0;
    public static final byte TYPE_RESPONSE = 1;
    public static final int BUFFER_SIZE = 1024;

    protected String fSignature;
    protected String fHostID;
    protected long fTimestamp;
    protected byte fType;
    protected Map fAttributes = new LinkedHashMap();

    public NetworkDiscoveryPacket() {
    }

    public NetworkDiscoveryPacket(String signature, String hostID, long timestamp, byte type) {
        fSignature = signature;
        fHostID = hostID;
        fTimestamp = timestamp;
        fType = type;
    }

    /**
     * @return the attributes, names and values of text
     */
    public Map getAttributes() {
        return fAttributes;
    }

    public String getSignature() {
        return fSignature;
    }

    public byte getType() {
        return fType;
    }

    /**
     * @return the packet as sent: type, signature, host ID (null sent as empty), timestamp, then
     *         the number of attributes and each name and value
     */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(fType);
        out.writeUTF(Objects.toString(fSignature, ""));
        out.writeUTF(Objects.toString(fHostID, ""));
        out.writeLong(fTimestamp);
        out.writeInt(fAttributes.size());
        for (Iterator iter = fAttributes.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            out.writeUTF(String.valueOf(entry.getKey()));
            out.writeUTF(String.valueOf(entry.getValue()));
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Reads the packet from the length bytes of data at offset, as toByteArray wrote them.
     */
    public void fromByteArray(byte[] data, int offset, int length) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, length));
        fType = in.readByte();
        fSignature = in.readUTF();
        fHostID = in.readUTF();
        fTimestamp = in.readLong();
        fAttributes.clear();
        for (int count = in.readInt(); count > 0; count--) {
            fAttributes.put(in.readUTF(), in.readUTF());
        }
    }
}
