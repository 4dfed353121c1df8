/*
 * Presents one license's named features as typed values for the license-info interface. Plain
 * fields such as e-mail, name, dates and product version are read from the wrapped license on each
 * call. Type, id, trial flag and the time, user, agent and raw-data limits are delegated to a
 * LoadUILicenseData built once in the constructor from the same license. The licensed module is
 * cached: unless a caller has already set it, it is resolved lazily from the ProductID feature.
 */
package com.welvitro.ready.license;

import com.garvarix.license4j.License;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Calendar;
import java.util.Date;

public final class LicenseData implements LicenseInfo {
    private final License license;

    private final LoadUILicenseData uiLicenseData;
    /**
     * Null until setLicensedModule or getLicensedModule fills it; getModuleName reads this field
     * directly and so returns null before either happens.
     */
    private LicensedModule licensedModule;
    public static final String NUMBER_OF_ALLOWED_RUNNING_VIRTS = "numberOfAllowedRunningVirts";
    public static final String  RUNTIME_SERVICE_DAILY_QUOTA = "RuntimeServiceDailyQuota";

    public LicenseData(License license) {
        this.license = license;
        uiLicenseData = new LoadUILicenseData(license);
    }

    public final License getLicense() {
        return license;
    }

    @Override
    public final String getEmail() {
        return license.getFeatureAsString("EMail");
    }

    @Override
    public final String getName() {
        return license.getFeatureAsString("name");
    }

    @Override
    public final String getOrganization() {
        return license.getFeatureAsString("organization");
    }

    @Override
    public final Date getExpirationDate() {
        return (Date) license.getFeature("expiration");
    }

    @Override
    public final String getSalesForceId() {
        return (String) license.getFeature("SalesForceID");
    }

    @Override
    public final Date getLicenseStartDate() {
        return (Date) license.getFeature("StartDate");
    }

    /**
     * Boolean.valueOf yields true only for the text "true" in any letter case; a missing feature
     * or any other text yields false.
     */
    public boolean shouldSkipUserInteraction() {
        return Boolean.valueOf(license.getFeatureAsString("SkipUserInteraction"));
    }

    @Override
    public final boolean isExpired() {
        // Expired means the expiration date lies strictly before the current moment, so a date
        // equal to now still counts as not expired.
        return getExpirationDate().before( Calendar.getInstance().getTime() );
    }

    @Override
    public final LicenseType getType() {
        return uiLicenseData.getLicenseType();
    }

    @Override
    public String getProtectionLicenseType() {
        return license.getFeatureAsString( "ProtectionLicenseType" );
    }

    @Override
    public String getLicenseId() {
        return uiLicenseData.getLicenseId();
    }

    @Override
    public final int getNumberOfAllowedRunningVirts() {
        String str = ( String )license.getFeature( NUMBER_OF_ALLOWED_RUNNING_VIRTS );
        int ret = 0;
        try {
            // For example "12" gives 12, while "abc" or a missing feature ends in the catch and
            // leaves 0.
            ret = Integer.valueOf( str );
        } catch( Exception e ) {
            // missing or malformed value means no running virts are allowed
        }
        return ret;
    }

    @Override
    public final LicensedModule getLicensedModule() {
        // Resolves from ProductID only while no module is cached and a product id exists; a module
        // set through setLicensedModule takes precedence and is never replaced here.
        if ( licensedModule == null && getProductID() != null ) {
            licensedModule = LicensedModule.getLicensedModuleForName(getProductID());
        }
        return licensedModule;
    }


    public final String getProductID() {
        return license.getFeatureAsString("ProductID");
    }

    public void setLicensedModule(LicensedModule licensedModule) {
        this.licensedModule = licensedModule;
    }

    @Override
    public final boolean isProfessionalLicense() {
        // Defined as the negation of isTrial, so whatever LoadUILicenseData does not report as a
        // trial counts as professional.
        return !isTrial();
    }

    @Override
    public long getTimeLimit() {
        return uiLicenseData.getTimeLimit();
    }

    @Override
    public long getVuLimit() {
        return uiLicenseData.getVuLimit();
    }

    @Override
    public long getAgentLimit() {
        return uiLicenseData.getAgentLimit();
    }

    @Override
    public long getRawDataLimit() {
        return uiLicenseData.getRawDataLimit();
    }

    @Override
    public String getAgentLimitMessage() {
        return uiLicenseData.getAgentLimitMessage();
    }

    @Override
    public String getRawDataLimitMessage() {
        return uiLicenseData.getRawDataLimitMessage();
    }

    @Override
    public boolean isTrial() {
        return uiLicenseData.isTrial();
    }

    @Override
    public final String getModuleName() {
        return licensedModule == null? null: licensedModule.name();
    }

    @Override
    public String getProductVersion() {
        String version = license.getFeatureAsString( "ProductVersion" );
        // A missing feature and an empty one both fall back to "0.0.0", so callers such as the
        // saved version records always get a non-empty string.
        if (version == null || version.length() == 0) {
            version = "0.0.0";
        }
        return version;
    }

    @Override
    public String toString() {
        return "License " + getLicenseId() + ": type=" + getType() + ", name=" + getName() + ", email=" + getEmail()
                + ", organization=" + getOrganization() + ", expirationDate=" + getExpirationDate();
    }

    @Override
    public  int getDailyTestCaseExecutionsQuota(){
        // A missing or non-numeric quota gives the default of 100; for example "250" gives 250.
        String value = license.getFeatureAsString(RUNTIME_SERVICE_DAILY_QUOTA);
        if( value != null ){
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 100;
            }
        } else {
            return 100;
        }
    }
}
