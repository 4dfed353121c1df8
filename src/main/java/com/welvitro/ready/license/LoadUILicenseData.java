/*
 * Wraps a License and reads its named features as strings. The limits are parsed as longs, with -1
 * standing for a limit that is missing or not a number, and the type comes from the LicenseType
 * feature. isTrial builds on getLicenseType.
 */
package com.welvitro.ready.license;

import com.garvarix.license4j.License;

/**
 * <p>LoadUILicenseData - the type, ID and load testing limits of a license, read from its features</p>
 * <p>A limit that is missing or not a number is -1, no limit.</p>
 */
public class LoadUILicenseData
{
    public static final String FEATURE_TIME_LIMIT = "TimeLimit";
    public static final String FEATURE_VU_LIMIT = "VuLimit";
    public static final String FEATURE_AGENT_LIMIT = "AgentLimit";
    public static final String FEATURE_RAW_DATA_LIMIT = "RawDataLimit";
    public static final String FEATURE_AGENT_LIMIT_MESSAGE = "AgentLimitMessage";
    public static final String FEATURE_RAW_DATA_LIMIT_MESSAGE = "RawDataLimitMessage";

    private final License fLicense;

    public LoadUILicenseData( License aLicense )
    {
        fLicense = aLicense;
    }

    /**
     * @return the type of the feature LicenseType, PROFESSIONAL where it is missing
     */
    public LicenseType getLicenseType()
    {
        String type = fLicense.getFeatureAsString( "LicenseType" );
        // The feature is upper-cased before valueOf, so "trial" gives TRIAL; a name that matches
        // no constant throws IllegalArgumentException, which is not caught.
        return type == null ? LicenseType.PROFESSIONAL : LicenseType.valueOf( type.toUpperCase() );
    }

    public String getLicenseId()
    {
        return fLicense.getFeatureAsString( "id" );
    }

    public long getTimeLimit()
    {
        return getLimit( FEATURE_TIME_LIMIT );
    }

    public long getVuLimit()
    {
        return getLimit( FEATURE_VU_LIMIT );
    }

    public long getAgentLimit()
    {
        return getLimit( FEATURE_AGENT_LIMIT );
    }

    public long getRawDataLimit()
    {
        return getLimit( FEATURE_RAW_DATA_LIMIT );
    }

    public String getAgentLimitMessage()
    {
        return fLicense.getFeatureAsString( FEATURE_AGENT_LIMIT_MESSAGE );
    }

    public String getRawDataLimitMessage()
    {
        return fLicense.getFeatureAsString( FEATURE_RAW_DATA_LIMIT_MESSAGE );
    }

    public boolean isTrial()
    {
        return getLicenseType() == LicenseType.TRIAL;
    }

    private long getLimit( String aFeatureName )
    {
        try
        {
            // A missing feature makes trim throw NullPointerException, caught here as -1. " 500 "
            // gives 500, while "10k" fails to parse and gives -1, the same as a stored "-1".
            return Long.parseLong( fLicense.getFeatureAsString( aFeatureName ).trim() );
        }
        catch( RuntimeException e )
        {
            return -1;
        }
    }
}
