/*
 * Checks that cloning an edition against a product ties each cloned feature to the product's
 * feature of the same ID, and that putProductFeature writes a feature's flags into a license.
 */
package com.jp.protection.priv.products;

import static org.junit.jupiter.api.Assertions.*;

import com.jp.protection.pub.LicenseImpl;

import org.junit.jupiter.api.Test;

class ProductEditionTest {

    static ProductFeature feature(String id, String name) {
        ProductFeature feature = new ProductFeature();
        feature.setID(id);
        feature.setName(name);
        return feature;
    }

    @Test
    void cloneStandsOnTheProductsMasterFeatures() {
        Product product = new Product();
        ProductFeature master = feature("export", "Export");
        product.getProductFeatures().add(master);
        ProductEdition edition = new ProductEdition("pro");
        edition.setName("Pro");
        ProductFeature own = feature("export", "Old name");
        own.setEnabled(false);
        own.setExpiredEnabled(true);
        edition.getProductFeatures().add(own);

        // The clone's feature takes its name from the master feature but keeps the edition's own
        // enabled and expired flags. Later renames of the master show through, and setting a name
        // on the clone throws IllegalStateException.
        ProductEdition clone = edition.cloneProductEdition(product);
        ProductFeature cloned = clone.getProductFeature("export");
        assertEquals("Pro", clone.getName());
        assertSame(master, cloned.getMasterProductFeature());
        assertEquals("Export", cloned.getName());
        assertFalse(cloned.isEnabled());
        assertTrue(cloned.isExpiredEnabled());
        master.setName("Export all");
        assertEquals("Export all", cloned.getName());
        assertThrows(IllegalStateException.class, () -> cloned.setName("x"));
    }

    @Test
    void putProductFeatureWritesItsFiveFlags() {
        ProductFeature feature = feature("export", "Export");
        feature.setEvaluationEnabled(false);
        feature.setExpiredEnabled(true);
        feature.setInvalidEnabled(true);
        LicenseImpl license = new LicenseImpl();

        // The license map holds five Boolean values under the feature ID, in the order that
        // putProductFeature writes them.
        feature.putProductFeature(license);
        assertArrayEquals(new Boolean[] { true, false, true, false, true },
                (Boolean[]) license.getProductFeaturesMap().get("export"));
    }
}
