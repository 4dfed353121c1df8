/*
 * License categories; their ordinals are persisted as the installation type.
 */
package com.welvitro.ready.license;

public enum LicenseType {
    TRIAL,
    PROFESSIONAL,
    PERSONAL,
    OPENSOURCE
}
