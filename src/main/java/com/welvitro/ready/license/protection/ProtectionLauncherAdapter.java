/*
 * Describes a protection launcher so callers can read the license, run checks, reach the license
 * host and swap the listener that receives license events, without depending on a concrete
 * launcher.
 */
package com.welvitro.ready.license.protection;

import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.awt.Component;

public interface ProtectionLauncherAdapter
{
    LicenseReader getLicenseReader();

    ProductInfo getProductInfo();

    boolean checkLicense( boolean b );

    LicenseHostPro getLicenseHost();

    /**
     * Returns an int status; the headless implementation returns 2 after a deactivation and 0
     * otherwise.
     */
    int deactivateLicense( Component mainFrame ) throws InvalidLicenseException;

    void replaceDefaultLicenseListener( LicenseAdapter licenseAdapter );

    ProtectionLauncherConfig getLauncherConfig();

    void init();

    void initLicenseListener(LicenseState licenseState);
}
