/*
 * Mutable per-module holder of the checked flag and the current license, which is wrapped in a new
 * LicenseData on every set.
 */
package com.welvitro.ready.license;

import com.garvarix.license4j.License;

public class LicenseState {
    private boolean checked = false;
    private LicenseInfo licenseInfo;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSoapUILicense(License license) {
        this.licenseInfo = new LicenseData(license);
    }

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }
}
