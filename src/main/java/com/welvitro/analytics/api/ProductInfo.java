package com.welvitro.analytics.api;

/**
 * <p>
 * ProductInfo - the product and license that analytics report on.
 * </p>
 */
public interface ProductInfo {

    String getVersion();

    String getName();

    String getLicenseId();

    String getLicenseType();

    boolean isLicenseExpired();
}
