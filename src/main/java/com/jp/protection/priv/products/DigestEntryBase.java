package com.jp.protection.priv.products;

/**
 * <p>
 * DigestEntryBase - one entry of a product's digest: an archive name, an entry name and a type.
 * Type 0 and 1: an entry of the jar named by the archive name, or a file of it when the archive is a
 * folder; type 2: a file of the folder named by the archive name. Entry names carry their leading '/'.
 * </p>
 */
public class DigestEntryBase implements Cloneable {

    protected String fArchiveName;
    protected String fEntryName;
    protected int fType;

    public DigestEntryBase(String archiveName, String entryName, int type) {
        fArchiveName = archiveName;
        fEntryName = entryName;
        fType = type;
    }

    public String getArchiveName() {
        return fArchiveName;
    }

    public void setArchiveName(String archiveName) {
        fArchiveName = archiveName;
    }

    public String getEntryName() {
        return fEntryName;
    }

    public int getType() {
        return fType;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
