/*
 * Adapts the license info last passed to setLicenseInfo into the analytics ProductInfo, reading
 * each value from it at call time, so a later setLicenseInfo changes what every getter reports.
 */
package com.welvitro.ready.license.analytics;

import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.LicenseInfo;

/**
 * <p>ReadyApiProductInfo - the analytics' product info over the license info that it was last given</p>
 */
public class ReadyApiProductInfo implements ProductInfo
{
    /**
     * Null until setLicenseInfo is called; every getter dereferences it, so setLicenseInfo must
     * come first.
     */
    private LicenseInfo fLicenseInfo;

    public void setLicenseInfo( LicenseInfo aLicenseInfo )
    {
        fLicenseInfo = aLicenseInfo;
    }

    @Override
    public String getVersion()
    {
        return fLicenseInfo.getProductVersion();
    }

    @Override
    public String getName()
    {
        return fLicenseInfo.getModuleName();
    }

    @Override
    public String getLicenseId()
    {
        return fLicenseInfo.getLicenseId();
    }

    @Override
    public String getLicenseType()
    {
        // Reports the license type by the name of its enum constant.
        return fLicenseInfo.getType().name();
    }

    @Override
    public boolean isLicenseExpired()
    {
        return fLicenseInfo.isExpired();
    }
}
