/*
 * ProductInfo with no data: every string getter returns an empty string and the license always
 * reports as not expired.
 */
package com.welvitro.analytics.impl;

import com.welvitro.analytics.api.ProductInfo;

public class EmptyProductInfo implements ProductInfo {

    @Override
	public String getVersion() {
		return "";
	}
	
	@Override
	public String getName() {
		return "";
	}
	
	@Override
	public String getLicenseId() {
		return "";
	}
	
	@Override
	public String getLicenseType() {
		return "";
	}

    @Override
    public boolean isLicenseExpired() {
        return false;
    }
}
