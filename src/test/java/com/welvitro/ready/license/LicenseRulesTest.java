/*
 * Tests the rules applied to license data, fed directly instead of read from a verified file. data
 * builds a License from alternating feature names and values and wraps it in LicenseData for each
 * rule. Covered are the expiry and start-date validators, LicenseData fallbacks for missing or
 * malformed features, and the trial installation rule read from user preferences. Also covered are
 * backing up and reverting license files, mapping file names to modules, and reading customer
 * fields from system properties. The trial validator is built by Guice from the headless
 * initializer module so that it gets its dependencies.
 */
package com.welvitro.ready.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvarix.license4j.License;
import com.google.inject.Guice;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseExpiredValidator;
import com.welvitro.ready.license.validation.LicenseStartDateValidator;
import com.welvitro.ready.license.validation.TrialLicenseInstallationValidator;

import dev.entities.Customer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules behind the license check, with license data handed to them as the reader would, were a license to verify.
 */
class LicenseRulesTest {

    /**
     * One day, 86,400,000 ms, either side of class load time, so a slow run cannot push either
     * date across the present.
     */
    static final Date PAST = new Date(System.currentTimeMillis() - 86400000L);
    static final Date FUTURE = new Date(System.currentTimeMillis() + 86400000L);

    @TempDir
    Path fDir;

    /**
     * Arguments alternate name and value; an odd count fails on features[i + 1] with
     * ArrayIndexOutOfBoundsException.
     */
    static LicenseData data(Object... features) {
        License license = new License();
        for (int i = 0; i < features.length; i += 2) {
            license.addFeature((String) features[i], features[i + 1]);
        }
        return new LicenseData(license);
    }

    @Test
    void expiredAndStartDateValidators() throws Exception {
        File file = new File("soapui.key");
        LicenseData valid = data("ProductID", "loadUI", "expiration", FUTURE, "StartDate", PAST);
        // A future expiration and a past start date pass both validators without throwing.
        new LicenseExpiredValidator().validateLicense(file, valid);
        new LicenseStartDateValidator().validateLicense(file, valid);
        InvalidLicenseException e = assertThrows(InvalidLicenseException.class,
                () -> new LicenseExpiredValidator().validateLicense(file, data("ProductID", "loadUI", "expiration", PAST)));
        // The expiry message names the product by its display name: ProductID loadUI reads as Load
        // Testing.
        assertEquals("License file contains an expired license for Load Testing, it can't be installed", e.getMessage());
        e = assertThrows(InvalidLicenseException.class,
                () -> new LicenseStartDateValidator().validateLicense(file, data("ProductID", "loadUI", "StartDate", FUTURE)));
        // The start-date message uses the raw ProductID, loadUI, instead.
        assertTrue(e.getMessage().startsWith("Can't install loadUI license before start date."), e.getMessage());
    }

    @Test
    void licenseDataFallbacks() {
        // Malformed numbers fall back: "abc" running virts gives 0 and the "25x" daily quota gives
        // 100. A missing version reads "0.0.0", a missing type means PROFESSIONAL, a missing VU
        // limit is -1, and ProductID VIRTSERVER maps to VirtServer.
        LicenseData empty = data("ProductID", "VIRTSERVER", "numberOfAllowedRunningVirts", "abc", "RuntimeServiceDailyQuota", "25x");
        assertEquals("0.0.0", empty.getProductVersion());
        assertEquals(0, empty.getNumberOfAllowedRunningVirts());
        assertEquals(100, empty.getDailyTestCaseExecutionsQuota());
        assertEquals(LicenseType.PROFESSIONAL, empty.getType());
        assertTrue(empty.isProfessionalLicense());
        assertEquals(-1, empty.getVuLimit());
        assertEquals(LicensedModule.VirtServer, empty.getLicensedModule());
        // With well-formed values the numbers are parsed as ints and the version is returned as
        // given; without a ProductID there is no licensed module.
        LicenseData set = data("LicenseType", LicenseType.TRIAL, "numberOfAllowedRunningVirts", "5", "RuntimeServiceDailyQuota", "250",
                "AgentLimit", "3", "ProductVersion", "3.1");
        assertEquals(5, set.getNumberOfAllowedRunningVirts());
        assertEquals(250, set.getDailyTestCaseExecutionsQuota());
        assertTrue(set.isTrial());
        assertFalse(set.isProfessionalLicense());
        assertEquals(3, set.getAgentLimit());
        assertEquals("3.1", set.getProductVersion());
        assertNull(set.getLicensedModule());
    }

    @Test
    void trialRulesOverUserPreferences() throws Exception {
        // User preferences persist outside the test run, so the node is cleared first to start
        // from no recorded installation.
        Preferences.userRoot().node(UserPreferences.NODE).clear();
        TrialLicenseInstallationValidator validator = Guice.createInjector(new HeadlessLicenseInitializerModule(LicensedModule.values()))
                .getInstance(TrialLicenseInstallationValidator.class);
        File file = new File("soapui.key");
        LicenseData trial = data("ProductID", "soapUI", "LicenseType", LicenseType.TRIAL, "ProductVersion", "2.0");
        // With nothing recorded the trial is accepted, and validating alone records nothing, as
        // the next assertion shows.
        validator.validateLicense(file, trial);
        UserPreferences preferences = new UserPreferences();
        assertEquals(TrialLicenseInstallationValidator.NOT_INSTALLED, preferences.getInstallationType("SoapUIPro"));
        // A recorded 1.9 trial still lets the 2.0 trial through.
        preferences.setInstallationType("SoapUIPro", LicenseType.TRIAL.ordinal());
        preferences.setTrialVersion("SoapUIPro", "1.9");
        validator.validateLicense(file, trial);
        // Once a professional 2.0 installation is recorded, the same 2.0 trial is refused.
        preferences.setVersionForProLicense("SoapUIPro", "2.0");
        InvalidLicenseException e = assertThrows(InvalidLicenseException.class, () -> validator.validateLicense(file, trial));
        assertTrue(e.getMessage().startsWith("The trial license for Functional Testing could not be installed."), e.getMessage());
        // The refusal does not apply to a newer trial version (2.1), to data with
        // SkipUserInteraction "true", or to a professional license of version 1.0.
        validator.validateLicense(file, data("ProductID", "soapUI", "LicenseType", LicenseType.TRIAL, "ProductVersion", "2.1"));
        validator.validateLicense(file, data("ProductID", "soapUI", "LicenseType", LicenseType.TRIAL, "ProductVersion", "2.0",
                "SkipUserInteraction", "true"));
        validator.validateLicense(file, data("ProductID", "soapUI", "LicenseType", LicenseType.PROFESSIONAL, "ProductVersion", "1.0"));
    }

    @Test
    void backupAndRevert() throws Exception {
        // For each module the factory returns a proxy service: isLicenseValid answers true and
        // every other method returns that module's license file path in the temporary folder.
        BackupLicense backup = new BackupLicense(new LicenseManagerServiceFactory() {
            @Override
            public LicenseManagerService getLicenseManagerServiceForModule(LicensedModule module) {
                return (LicenseManagerService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {LicenseManagerService.class},
                        (p, m, a) -> m.getName().equals("isLicenseValid") ? (Object) true : fDir.resolve(module.getLicenseFileName()).toString());
            }
        });
        Path soapui = Files.writeString(fDir.resolve("soapui.key"), "old soapui");
        Path loadui = Files.writeString(fDir.resolve("loadui.key"), "old loadui");
        // Backing up moves the existing files away, so both originals are gone; Secure has no file
        // and causes no error.
        backup.createLicenseBackupForModule(LicensedModule.SoapUIPro, LicensedModule.loadUI, LicensedModule.Secure);
        assertFalse(Files.exists(soapui) || Files.exists(loadui));
        Files.writeString(soapui, "new soapui");
        Files.writeString(loadui, "new loadui");
        // With SoapUIPro in the list its new file is left in place, while loadui gets its old
        // content back.
        backup.revert(new ArrayList<>(List.of(LicensedModule.SoapUIPro)));
        assertEquals("new soapui", Files.readString(soapui));
        assertEquals("old loadui", Files.readString(loadui));
        backup.createLicenseBackupForModule(LicensedModule.SoapUIPro);
        // clearBackUp discards the soapui copy just taken, so the revert after it has nothing to
        // restore and the file stays gone.
        backup.clearBackUp();
        backup.revert();
        assertFalse(Files.exists(soapui));
    }

    @Test
    void moduleFromFileNames() throws Exception {
        // The module follows the file name and ignores a leading directory; "soapUIPro.key" is not
        // one of the recognised names and gives null.
        assertEquals(LicensedModule.SoapUIPro, LicensedModule.getLicensedModuleForLicenseFile("soapUI-1001.key"));
        assertEquals(LicensedModule.ReadyAPIServer, LicensedModule.getLicensedModuleForLicenseFile("readyapiserver.key"));
        assertEquals(LicensedModule.ServiceV, LicensedModule.getLicensedModuleForLicenseFile("dir/ServiceV.key"));
        assertNull(LicensedModule.getLicensedModuleForLicenseFile("soapUIPro.key"));
        InvalidLicenseException e = assertThrows(InvalidLicenseException.class,
                () -> LicenseFileUtil.readLicense(new File("other-1.key"), "licenses.zip"));
        assertTrue(e.getMessage().startsWith("Could not read the license from file licenses.zip."), e.getMessage());
        // A VirtServer key that exists is read but refused on verification, and the message cites
        // virtserver.key under a folder, not the source file name.
        Path key = Files.writeString(fDir.resolve("VirtServer-7.key"), "number=1\nsignature=AAAA\n");
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> LicenseFileUtil.readLicense(key.toFile(), "x.zip"));
        assertTrue(refused.getMessage().contains(File.separator + "virtserver.key does not verify"), refused.getMessage());
    }

    @Test
    void customerFieldsFromTheEnvironment() {
        // All ten customer fields are set as system properties, and the Customer's map must equal
        // exactly these pairs.
        Map<String, String> values = Map.of("firstName", "Ann", "lastName", "Lee", "email", "ann@example.org", "phone", "555",
                "company", "Acme", "address", "Main St 1", "city", "Springfield", "state", "OR", "country", "US", "zip", "97477");
        values.forEach(System::setProperty);
        try {
            Customer customer = CommandLineUtils.readCustomerInfoFromSystemProperties();
            assertEquals(values, customer.toHashMap());
            assertEquals("ann@example.org", customer.getEmail());
            // Removing one mandatory field makes reading fail with a message naming it.
            System.clearProperty("email");
            IllegalStateException e = assertThrows(IllegalStateException.class, CommandLineUtils::readCustomerInfoFromSystemProperties);
            assertEquals("Couldn't find the mandatory environment/system property: email", e.getMessage());
        } finally {
            // Clearing every key in finally keeps these properties from reaching other tests.
            values.keySet().forEach(System::clearProperty);
        }
    }
}
