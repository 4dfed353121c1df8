/*
 * Represents one feature of a product: an ID, a name and five boolean flags (enabled, evaluation,
 * expired, expired evaluation, invalid). A feature may wrap a master feature. A wrapper reads its
 * ID and name from the master and refuses to set them, but keeps its own flags.
 * cloneProductFeature(Product) builds such a wrapper by finding the master by ID in a product's
 * feature list. putProductFeature writes the flags into a license's feature map under the resolved
 * ID.
 */
package com.jp.protection.priv.products;

import com.jp.protection.pub.LicenseImpl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class ProductFeature implements Serializable, Comparable {

    public static final long serialVersionUID = 1L;


    protected String fID;

    protected String fName;

    protected boolean fEnabled;

    protected boolean fEvaluationEnabled;
    protected boolean fExpiredEnabled;
    protected boolean fExpiredEvaluationEnabled;
    protected boolean fInvalidEnabled;
    /**
     * When non-null, getID and getName delegate to this feature, and setID and setName throw
     * IllegalStateException.
     */
    protected ProductFeature fMasterProductFeature;

    public boolean isInvalidEnabled() {
        return fInvalidEnabled;
    }

    public void setInvalidEnabled(boolean invalidEnabled) {
        fInvalidEnabled = invalidEnabled;
    }

    public boolean isExpiredEnabled() {
        return fExpiredEnabled;
    }

    public void setExpiredEnabled(boolean expiredEnabled) {
        fExpiredEnabled = expiredEnabled;
    }

    public boolean isExpiredEvaluationEnabled() {
        return fExpiredEvaluationEnabled;
    }

    public void setExpiredEvaluationEnabled(boolean expiredEvaluationEnabled) {
        fExpiredEvaluationEnabled = expiredEvaluationEnabled;
    }

    public boolean isEvaluationEnabled() {
        return fEvaluationEnabled;
    }

    public void setEvaluationEnabled(boolean evaluationEnabled) {
        fEvaluationEnabled = evaluationEnabled;
    }

    /**
     * Delegation repeats through each master, so a chain of wrappers resolves to the ID stored in
     * the last feature of the chain.
     */
    public String getID() {
        String result = null;
        if (fMasterProductFeature == null) {
            result = fID;
        } else {
            result = fMasterProductFeature.getID();
        }
        return result;
    }


    /**
     * A wrapper cannot have its own ID because getID would ignore it in favour of the master's.
     */
    public void setID(String id) {
        if (fMasterProductFeature != null) {
            throw new IllegalStateException(messages[2]);
        }
        fID = id;
    }


    public void setName(String name) {
        if (fMasterProductFeature != null) {
            throw new IllegalStateException(messages[1]);
        }
        fName = name;
    }


    /**
     * New features start enabled and evaluation-enabled, with the expired, expired-evaluation and
     * invalid flags off.
     */
    public ProductFeature() {
        fEnabled = true;
        fEvaluationEnabled = true;
        fExpiredEnabled = false;
        fExpiredEvaluationEnabled = false;
        fInvalidEnabled = false;
    }


    /**
     * Applies the same flag defaults as the no-arg constructor but leaves fID and fName unset,
     * since the master supplies them.
     */
    public ProductFeature(ProductFeature masterProductFeature) {
        fEnabled = true;
        fEvaluationEnabled = true;
        fExpiredEnabled = false;
        fExpiredEvaluationEnabled = false;
        fInvalidEnabled = false;
        fMasterProductFeature = masterProductFeature;
    }

    public ProductFeature getMasterProductFeature() {
        return fMasterProductFeature;
    }


    public boolean isEnabled() {
        return fEnabled;
    }


    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    private static final String[] messages;

    static {
        (messages = new String[3])[0] = "";
        ProductFeature.messages[1] = "";
        ProductFeature.messages[2] = "";
    }

    /**
     * Same resolution as getName, but substitutes messages[0] when the resolved name is null.
     */
    public String getNameStr() {
        String result = getName();
        if (result == null) {
            result = ProductFeature.messages[0];
        }
        return result;
    }


    public String getName() {
        String result = null;
        if (fMasterProductFeature == null) {
            result = fName;
        } else {
            result = fMasterProductFeature.getName();
        }
        return result;
    }


    /**
     * Returns 1 when either resolved name is null; otherwise the result is the string comparison
     * of the two names.
     */
    public int compareTo(Object obj) {
        ProductFeature other = (ProductFeature) obj;
        int result = 1;
        if (getName() != null && other.getName() != null) {
            result = getName().compareTo(other.getName());
        }
        return result;
    }


    /**
     * Makes a standalone copy: the resolved ID and name, taken from the master if there is one,
     * become the copy's own fields, and the copy has no master link.
     */
    public ProductFeature cloneProductFeature() {
        ProductFeature retVal = new ProductFeature();
        retVal.setID(getID());
        retVal.setName(getName());
        retVal.setEnabled(isEnabled());
        retVal.setEvaluationEnabled(isEvaluationEnabled());
        retVal.setExpiredEnabled(isExpiredEnabled());
        retVal.setExpiredEvaluationEnabled(isExpiredEvaluationEnabled());
        retVal.setInvalidEnabled(isInvalidEnabled());
        return retVal;
    }


    /**
     * Picks the first feature in product's list whose ID equals this feature's resolved ID; with
     * no match the clone gets a null master and so resolves to a null ID and name.
     */
    public ProductFeature cloneProductFeature(Product product) {
        ProductFeature masterProductFeature = null;
        List productFeatures = product.getProductFeatures();
        Iterator itMasterProductFeatures = productFeatures.iterator();
        ProductFeature productFeature;
        while (itMasterProductFeatures.hasNext()) {
            productFeature = (ProductFeature) itMasterProductFeatures.next();
            if (productFeature.getID().equals(getID())) {
                masterProductFeature = productFeature;
                break;
            }
        }


        // Only the flags are copied here, because the ID and name come from the master through
        // delegation.
        ProductFeature retVal = new ProductFeature(masterProductFeature);
        retVal.setEnabled(isEnabled());
        retVal.setEvaluationEnabled(isEvaluationEnabled());
        retVal.setExpiredEnabled(isExpiredEnabled());
        retVal.setExpiredEvaluationEnabled(isExpiredEvaluationEnabled());
        retVal.setInvalidEnabled(isInvalidEnabled());
        return retVal;
    }


    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        ProductFeature other = ProductFeature.class.cast(obj);

        // Compares this object's stored fID with the other feature's getID(), which for a wrapper
        // resolves through its master.
        if (fID == other.getID()) {
            return true;
        }

        return (fID != null) ? fID.equals(other.getID()) : other.getID().equals(fID);
    }


    /**
     * Packs the flags into a five-element Boolean array: index 0 enabled, 1 evaluation, 2 expired,
     * 3 expired evaluation, 4 invalid. The array is then put into the license's feature map keyed
     * by the resolved ID.
     */
    public void putProductFeature(LicenseImpl license) {
        Boolean[] state = new Boolean[5];
        state[4] = (isInvalidEnabled() ? Boolean.TRUE : Boolean.FALSE);
        state[2] = (isExpiredEnabled() ? Boolean.TRUE : Boolean.FALSE);
        state[3] = (isExpiredEvaluationEnabled() ? Boolean.TRUE : Boolean.FALSE);
        state[1] = (isEvaluationEnabled() ? Boolean.TRUE : Boolean.FALSE);
        state[0] = (isEnabled() ? Boolean.TRUE : Boolean.FALSE);

        license.getProductFeaturesMap().put(getID(), state);
    }
}
