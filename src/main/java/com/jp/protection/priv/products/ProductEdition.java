/*
 * Models a named product edition as a string ID, a numeric short ID and a list of ProductFeature
 * objects. cloneProductEdition copies the ID, name and short ID, then rebuilds the feature list by
 * having each feature clone itself against a given Product. The copied features are therefore
 * linked to that product's master features rather than to the originals. Editions sort by name and
 * are matched by ID in equals.
 */
package com.jp.protection.priv.products;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductEdition implements Serializable, Comparable {

    public static final long serialVersionUID = 1L;
    /**
     * Short ID that both constructors assign; it changes only through the protected setShortID.
     */
    public static final int UNASSIGNED_SHORT_ID = 0;

    protected String fID;
    protected int fShortID;

    protected String fName;
    protected List fProductFeatures;



    /**
     * Each feature is copied through cloneProductFeature(Product), so a feature whose ID matches
     * none of product's features becomes a copy with a null master and therefore no ID or name.
     */
    public ProductEdition cloneProductEdition(Product product) {

        ProductEdition retVal = new ProductEdition();
        retVal.setID(fID);
        retVal.setName(fName);
        retVal.setShortID(fShortID);

        ProductFeature productFeature;
        for (Iterator it = fProductFeatures.iterator(); it.hasNext();) {
            productFeature = (ProductFeature) it.next();
            retVal.getProductFeatures().add(productFeature.cloneProductFeature(product));
        }

        return retVal;
    }

    public ProductEdition(String id) {
        fProductFeatures = new ArrayList();
        fShortID = UNASSIGNED_SHORT_ID;
        fID = id;
    }


    public String getID() {
        return fID;
    }


    public void setID(String id) {
        fID = id;
    }


    public int getShortID() {
        return fShortID;
    }


    protected void setShortID(int shortID) {
        fShortID = shortID;
    }


    public String getName() {
        return fName;
    }


    public void setName(String name) {
        fName = name;
    }


    /**
     * Returns the live list rather than a copy, which is how cloneProductEdition fills the new
     * edition's features.
     */
    public List getProductFeatures() {
        return fProductFeatures;
    }


    /**
     * Orders editions by name using String.compareTo.
     */
    public int compareTo(Object obj) {
        return getName().compareTo(((ProductEdition) obj).getName());
    }

    public ProductEdition() {
        fProductFeatures = new ArrayList();
        fShortID = UNASSIGNED_SHORT_ID;
    }

    private static final String defaultLabel;

    static {
        defaultLabel = "";
    }

    /**
     * When no name is set, falls back to defaultLabel with the ID appended in parentheses, e.g. a
     * null name and ID "pro" give defaultLabel followed by "(pro)".
     */
    public String toString() {
        if (fName != null) {
            return fName;
        }
        String result = defaultLabel;
        if (fID != null) {
            result += "(" + fID + ")";
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        ProductEdition other = ProductEdition.class.cast(obj);

        // This reference test is what succeeds when both IDs are null or are the same String
        // instance.
        if (fID == other.getID()) {
            return true;
        }

        return (fID != null) ? fID.equals(other.getID()) : other.getID().equals(fID);
    }

    public ProductFeature getProductFeature(int productFeatureIndex) {
        return (ProductFeature) fProductFeatures.get(productFeatureIndex);
    }

    /**
     * Linear scan that returns the first feature whose resolved ID equals id, or null when none
     * does.
     */
    public ProductFeature getProductFeature(String id) {
        ProductFeature result = null;

        ProductFeature productFeature = null;
        for (int i = 0; i < fProductFeatures.size(); i++) {
            productFeature = (ProductFeature) fProductFeatures.get(i);
            if (productFeature.getID().equals(id)) {
                result = productFeature;
                break;
            }
        }

        return result;
    }
}
