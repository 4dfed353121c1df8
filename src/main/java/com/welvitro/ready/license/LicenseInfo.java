/*
 * Single view combining the module license and load-test license accessors.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.loadui.LoadUILicenseInfo;

public interface LicenseInfo extends ModuleLicenseInfo, LoadUILicenseInfo {
   
}
