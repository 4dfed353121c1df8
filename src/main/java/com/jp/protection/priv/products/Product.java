package com.jp.protection.priv.products;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Product - a protected product: its master features and what its digest is built over
 * </p>
 */
public class Product {

    protected List fProductFeatures = new ArrayList();
    protected List fDigestEntries = new ArrayList();
    protected String fDigestAlgorithm;
    protected DigestRuntimeConfig fDigestRuntimeConfig = new DigestRuntimeConfig(0, null);

    /**
     * @return the master {@link ProductFeature}s
     */
    public List getProductFeatures() {
        return fProductFeatures;
    }

    /**
     * @return the {@link DigestEntryBase}s, in digest order
     */
    public List getDigestEntries() {
        return fDigestEntries;
    }

    /**
     * @return a java.security.MessageDigest algorithm name
     */
    public String getDigestAlgorithm() {
        return fDigestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        fDigestAlgorithm = digestAlgorithm;
    }

    public DigestRuntimeConfig getDigestRuntimeConfig() {
        return fDigestRuntimeConfig;
    }

    public void setDigestRuntimeConfig(DigestRuntimeConfig digestRuntimeConfig) {
        fDigestRuntimeConfig = digestRuntimeConfig;
    }

    /**
     * <p>
     * DigestRuntimeConfig - how the digest is had at run time: type 0 builds it from the digest
     * entries, the value names the default target
     * </p>
     */
    public static class DigestRuntimeConfig {

        protected int fType;
        protected String fValue;

        public DigestRuntimeConfig(int type, String value) {
            fType = type;
            fValue = value;
        }

        public int getType() {
            return fType;
        }

        public String getValue() {
            return fValue;
        }
    }
}
