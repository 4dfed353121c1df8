/*
 * Manages one module's license on top of the protection layer: it initializes license reading,
 * checks validity, installs floating licenses, and deactivates and deletes licenses. It also
 * records versions, installation type and analytics events. It shares a LicenseState with the
 * module's protection support, which fills in the checked flag and license info that this class
 * reads. Initialization runs once lazily from isLicenseValid, or again whenever a caller forces it
 * after installing or checking out a license. The protection license, analytics and product info
 * arrive through injected setters and must be set before initialization.
 */
package com.welvitro.ready.license;

import com.google.inject.Inject;
import com.jp.protection.pub.License;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicense;
import com.welvitro.ready.license.util.LicenseUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManagerServiceImpl implements LicenseManagerService {
    private static Logger logger = LoggerFactory.getLogger(LicenseManagerServiceImpl.class);
    private ProtectionLicense protectionLicense;

    private final LicenseState licenseState;
    private LicensedModule licensedModule;
    private ReadyApiLicenseAnalytics analytics;
    /**
     * Guards initLicenseSupport so unforced calls do their work at most once.
     */
    private boolean licenseSupportInitialized;
    private ReadyApiProductInfo productInfo;

    @Inject
    public LicenseManagerServiceImpl(LicenseState licenseState, LicensedModule licensedModule) {
        this.licenseState = licenseState;
        this.licensedModule = licensedModule;
    }

    @Inject
    public void setReadyApiLicenseAnalytics(ReadyApiLicenseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Inject
    public void setReadyApiProductInfo(ReadyApiProductInfo readyApiProductInfo) {
        this.productInfo = readyApiProductInfo;
    }

    @Inject
    public void setProtectionLicense(ProtectionLicense protectionLicense){
        this.protectionLicense = protectionLicense;
    }

    @Override
    public void initLicenseSupport(boolean forceModification) throws IOException, InvalidLicenseException {
        if (licenseSupportInitialized && !forceModification) {
            return;
        }
        LicenseUtil.initLicenseReader();
        protectionLicense.getSoapuiProtectionSupport().initProtectionLauncher();
        boolean licenseFilePresent = isLicenseFilePresent();
        // Set before the license check so the isLicenseValid call below does not start
        // initLicenseSupport again.
        licenseSupportInitialized = true;
        // Only a present license that is neither expired nor not yet started is checked; saving
        // and the install event happen only when forced and the result is valid.
        if (licenseFilePresent && !protectionLicense.checkLicenseExpired() && !protectionLicense.isStartDateInFuture()) {
            protectionLicense.checkLicense(forceModification);
            if (isLicenseValid() && forceModification) {
                saveInstallationType();
                productInfo.setLicenseInfo(getLicenseInfo());
                analytics.trackEvent("InstallLicense", getLicenseInfo());
            }
        } else if (licenseFilePresent) {
            // report an expired license so it can still be tracked
            License license = protectionLicense.getSoapuiProtectionSupport().readLicense();
            // An event is sent only for an expiration date in the past, so a license whose start
            // date lies in the future is skipped without any event.
            if (license != null && license.getLicenseExpireDate() != null && license.getLicenseExpireDate().before(new Date())) {
                LicenseData licenseData = new LicenseData(LicenseUtil.initOldStyleLicense(license));
                licenseData.setLicensedModule(licensedModule);
                productInfo.setLicenseInfo(licenseData);
                analytics.trackEvent("LicenseExpired", licenseData);
            }
        }
    }

    @Override
    public void deleteExistingLicense() {
        protectionLicense.getSoapuiProtectionSupport().deleteExistingLicense();
    }

    private boolean isLicenseFilePresent() {
        return protectionLicense.getSoapuiProtectionSupport().isLicenseFilePresent();
    }

    @Override
    public String getLicenseFilePath() {
        return protectionLicense.getSoapuiProtectionSupport().getLicenseFilePath();
    }

    @Override
    public int deactivateLicense() throws InvalidLicenseException {
        // Returns the protection layer's result code unchanged; LicenseHandler treats non-zero as
        // success.
        return protectionLicense.getSoapuiProtectionSupport().deactivateLicense(null);
    }

    private void saveInstallationType() {
        if (!licenseState.isChecked()) {
            return;
        }
        saveTrialVersion();
        // The type is stored by ordinal, for example PERSONAL as 2, so reordering LicenseType
        // would change what stored values mean.
        LicenseUtil.saveInstallationType(licensedModule, licenseState.getLicenseInfo().getType().ordinal());
    }

    @Override
    public boolean isLicenseValid() {
        if (!licenseSupportInitialized) {
            try {
                initLicenseSupport(false);
            } catch (InvalidLicenseException e) {
                // Invalid-license failures are rethrown unchecked, while any other initialization
                // failure is logged and reported as not valid.
                throw new LicenseException(e.getMessage(), e);
            } catch (Exception e) {
                logger.error("Failed to initialize license.", e);
                return false;
            }
        }
        if (licenseState.getLicenseInfo() != null && licenseState.getLicenseInfo().isExpired()) {
            logger.error("License expired for module " + licensedModule.name());
        }
        // All four must hold: the license file exists on disk, info is loaded, it is not expired,
        // and the protection layer marked it checked; an expired license is only logged above.
        return new File(getLicenseFilePath()).exists() && licenseState.getLicenseInfo() != null && !licenseState.getLicenseInfo().isExpired() && licenseState.isChecked();
    }

    @Override
    public LicenseInfo getLicenseInfo() {
        LicenseInfo licenseInfo = licenseState.getLicenseInfo();
        if (licenseInfo == null) {
            return null;
        }
        ((LicenseData) licenseInfo).setLicensedModule(licensedModule);
        return licenseInfo;
    }

    @Override
    public boolean installFloatingLicense(String serverIP) throws IOException, InvalidLicenseException {
        // The old license is removed before checkout, and initialization is forced afterwards
        // whatever the checkout result.
        protectionLicense.getSoapuiProtectionSupport().deleteExistingLicense();
        boolean result = protectionLicense.getSoapuiProtectionSupport().checkoutFloatingLicense(serverIP);
        initLicenseSupport(true);
        return result;
    }

    private void saveTrialVersion() {
        try {
            LicenseInfo licenseInfo = getLicenseInfo();
            if (!isLicenseValid() || licenseInfo == null) {
                return;
            }
            if (licenseInfo.isTrial()) {
                // Trial and professional licenses record their product version under separate
                // preference entries keyed by module name.
                new UserPreferences().setTrialVersion(licensedModule.name(), licenseInfo.getProductVersion());
            } else {
                new UserPreferences().setVersionForProLicense(licensedModule.name(), licenseInfo.getProductVersion());
            }
        } catch (BackingStoreException e) {
            logger.warn("Failed to save trial version.", e);
        }
    }
}
