package com.jp.protection.priv.products;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * DigestBuildConfig - the settings of one digest build: the target and the parent map, which moves
 * the entries of one archive (the key) to another archive
 * </p>
 */
public class DigestBuildConfig {

    protected String fTargetName;
    protected int fTargetType;
    protected Map fParentMapEntries = new HashMap();

    public DigestBuildConfig(String targetName, int targetType) {
        fTargetName = targetName;
        fTargetType = targetType;
    }

    public String getTargetName() {
        return fTargetName;
    }

    public int getTargetType() {
        return fTargetType;
    }

    /**
     * @return the parent map: archive name to {@link ParentMapEntry}
     */
    public Map getParentMapEntries() {
        return fParentMapEntries;
    }

    /**
     * <p>
     * ParentMapEntry - the archive that takes the entries of a mapped archive
     * </p>
     */
    public static class ParentMapEntry {

        protected String fNewParent;

        public ParentMapEntry(String newParent) {
            fNewParent = newParent;
        }

        public String getNewParent() {
            return fNewParent;
        }
    }
}
