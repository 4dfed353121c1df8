/*
 * Sends one license event to Analytics.trackLicenseData under the license id, with the event,
 * module, type, protection type, version and expiration date passed as alternating key/value
 * arguments.
 */
package com.welvitro.ready.license.analytics;

import com.welvitro.analytics.Analytics;
import com.welvitro.ready.license.LicenseInfo;

/**
 * <p>ReadyApiLicenseAnalytics - hands license events, with the license's data, to the analytics</p>
 */
public class ReadyApiLicenseAnalytics
{
    public void trackEvent( String aEvent, LicenseInfo aLicenseInfo )
    {
        // A null expiration date is sent as the text "null"; a null type throws
        // NullPointerException at name().
        Analytics.trackLicenseData( aLicenseInfo.getLicenseId(), "event", aEvent, "module", aLicenseInfo.getModuleName(),
                "type", aLicenseInfo.getType().name(), "protectionType", aLicenseInfo.getProtectionLicenseType(),
                "version", aLicenseInfo.getProductVersion(), "expirationDate", String.valueOf( aLicenseInfo.getExpirationDate() ) );
    }
}
