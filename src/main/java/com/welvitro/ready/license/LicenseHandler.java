/*
 * Carries out the command-line license operations: install from a .key or .zip file, silent
 * install, floating checkout, deactivation and printing license details. Each operation gets a
 * per-module LicenseManagerService from a newly built Guice injector configured with
 * HeadlessLicenseInitializerModule, then reports on standard output. Installation also backs up
 * the current licenses of every module named in the file and installs through the registered
 * validators. It then re-initializes each installed module and reverts the backup on partial
 * failure or exception, always clearing it at the end. Results are booleans that the caller turns
 * into exit codes.
 */
package com.welvitro.ready.license;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LicenseHandler {
    /**
     * Formats issue and expiration dates as day, abbreviated month and four-digit year for
     * printLicenseInfo.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

    public boolean deactivateLicense() throws InvalidLicenseException {
        LicensedModule module =
                CommandLineUtils.readLicenseModule("Please select the tool for which you want to deactivate the license:");

        LicenseManagerService licenseManagerService = getLicenseManagerService(module);

        // Checking validity first also initializes license support when needed, so getLicenseInfo
        // below sees a loaded license.
        if (!licenseManagerService.isLicenseValid()) {
            System.out.println("License could not be deactivated - no valid license found!");
            return false;
        }

        LicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
        if (isTrialOrFloatingLicense(licenseInfo)) {
            System.out.println("Can't deactivate a trial or floating license!");
            return false;
        }

        // The protection layer reports deactivation as an int, and any non-zero value counts as
        // success. The local license file is deleted only then, so a failed deactivation leaves
        // the license installed.
        boolean result = licenseManagerService.deactivateLicense() != 0;
        if (result) {
            System.out.println("License has been deactivated successfully!");
            licenseManagerService.deleteExistingLicense();
        } else {
            System.out.println("License could not be deactivated!");
        }
        return result;
    }

    private boolean isTrialOrFloatingLicense(LicenseInfo licenseInfo) {
        // The protection type is lower-cased before it is compared with the enum constant's name,
        // so "Floating" and "FLOATING" both match.
        return licenseInfo.isTrial() || ProtectionLicenseType.floating.name()
                .equals(licenseInfo.getProtectionLicenseType().toLowerCase());
    }

    public boolean checkOutFloatingLicense(String serverIP) throws IOException, InvalidLicenseException {
        LicensedModule module =
                CommandLineUtils.readLicenseModule("Please select the tool for which you want to get the floating license:");

        LicenseManagerService licenseManagerService = getLicenseManagerService(module);
        // Quotes are stripped so a quoted server address reaches the checkout bare; license
        // details are printed whatever the result, and nothing is printed when no license info
        // exists.
        boolean result = licenseManagerService.installFloatingLicense(CommandLineUtils.removeSingleAndDoubleQuotes(serverIP));
        printLicenseInfo(licenseManagerService.getLicenseInfo());
        return result;
    }

    public boolean installLicense(String licenseFilePath) throws Exception {
        File licenseFile = new File(CommandLineUtils.removeSingleAndDoubleQuotes(licenseFilePath));

        // Reading the modules first makes an unrecognized file fail with an exception before any
        // backup or installation happens.
        List<LicensedModule> licenseModules = readLicensedModules(licenseFile);
        // The injector is configured with every module so the factory can serve a service for
        // whichever modules the file installs.
        Injector injector = createInjector(new HeadlessLicenseInitializerModule(LicensedModule.values()));
        BackupLicense backupLicense = injector.getInstance(BackupLicense.class);
        try {
            backupLicense.createLicenseBackupForModule(licenseModules.toArray(new LicensedModule[licenseModules.size()]));
            List<LicensedModule> installedModules = LicenseFileUtil.validateAndInstallLicensesFromFile(
                    licenseFile, getLicenseInstallationValidators(injector));
            for (LicensedModule licensedModule : installedModules) {
                LicenseManagerService licenseManagerService = injector.getInstance(LicenseManagerServiceFactory.class)
                        .getLicenseManagerServiceForModule(licensedModule);
                // Forcing re-initialization makes each service re-read its newly installed license
                // and record installation type and analytics.
                licenseManagerService.initLicenseSupport(true);
                System.out.println(String.format("License has been installed successfully for %s!", licensedModule.getModernName()));
                printLicenseInfo(licenseManagerService.getLicenseInfo());
            }
            // Success requires every recognized module to install; for example a zip with three
            // .key files of which two install returns false.
            if (installedModules.size() == licenseModules.size()) {
                return true;
            }
            // restore the previous licenses of the modules that failed to install: revert leaves out
            // the modules that it is given
            backupLicense.revert(installedModules);
            return false;
        } catch (Exception e) {
            // Any exception restores all backed-up licenses before rethrowing; the finally block
            // then clears the backup on every path.
            backupLicense.revert();
            throw e;
        } finally {
            backupLicense.clearBackUp();
        }
    }

    public boolean installLicenseInSilentMode() throws Exception{
        try{
            String licenseFilePath =
                    CommandLineUtils.getMandatoryEnvironmentProperty(CommandLineUtils.LICENSE_FILE_PATH);
            // The flag is set only for the duration of this install and is reset to "false"
            // afterwards, even if reading the environment variable failed.
            System.setProperty(CommandLineUtils.INSTALL_IN_SILENT_MODE, "true");
            return installLicense(licenseFilePath);
        } finally {
            System.setProperty(CommandLineUtils.INSTALL_IN_SILENT_MODE, "false");
        }
    }

    public boolean showLicenseInfo() throws IOException, InvalidLicenseException {
        LicensedModule module =
                CommandLineUtils.readLicenseModule("Please select the tool for which license info should be printed");

        LicenseManagerService licenseManagerService = getLicenseManagerService(module);
        // Initializing without force loads the license without saving the installation type or
        // sending the install event.
        licenseManagerService.initLicenseSupport(false);

        LicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();

        if (licenseInfo == null) {
            System.out.println(String.format("No valid license found for %s.", module.getModernName()));
        } else {
            printLicenseInfo(licenseInfo);
        }
        // Returns true even when no license is found, so the caller exits with status 0 in that
        // case too.
        return true;
    }

    private Set<LicenseInstallationValidator> getLicenseInstallationValidators(Injector injector) {
        // A TypeLiteral is needed because the generic Set type is erased at runtime; Guice uses it
        // to find the set of validators bound in the injector.
        return injector.getInstance(Key.get(new TypeLiteral<Set<LicenseInstallationValidator>>(){}));
    }

    private List<LicensedModule> readLicensedModules(File licenseFile) throws IOException {
        List<LicensedModule> licenseModules = new ArrayList<>();
        // Only the file name's suffix decides: a .zip is scanned for .key entries, and anything
        // else is mapped by its own name.
        if (licenseFile.getName().endsWith(".zip")) {
            try (ZipFile zip = new ZipFile(licenseFile)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".key")) {
                        licenseModules.add(LicensedModule.getLicensedModuleForLicenseFile(entry.getName()));
                    }
                }
            }
        } else {
            licenseModules.add(LicensedModule.getLicensedModuleForLicenseFile(licenseFile.getName()));
        }

        // Names that map to no module come back as null; removing it lets an unrecognized single
        // file reach the empty-list error below.
        licenseModules.remove(null);
        if (licenseModules.isEmpty()) {
            throw new RuntimeException("Couldn't recognize the tool for which license is applicable. \n" +
                    "License file should be a .zip file (containing .key file) " +
                    "or the .key file name should start with one of soapUI, loadUI, Secure, ServiceV, VirtServer or ReadyAPIServer.");
        }
        return licenseModules;
    }

    private Injector createInjector(HeadlessLicenseInitializerModule headlessLicenseInitializerModule) {
        return Guice.createInjector(headlessLicenseInitializerModule);
    }

    private LicenseManagerService getLicenseManagerService(LicensedModule module) {
        // Builds a new injector configured for just this module on each call, so services from
        // separate calls share no state.
        return createInjector(new HeadlessLicenseInitializerModule(module)).getInstance(LicenseManagerServiceFactory.class).getLicenseManagerServiceForModule(module);
    }

    private void printLicenseInfo(LicenseInfo licenseInfo) throws IOException {
        if (licenseInfo == null) {
            return;
        }
        // Requires the info to carry a licensed module, which the service's getLicenseInfo sets
        // before returning.
        System.out.println(String.format("Licensed Module: %s", licenseInfo.getLicensedModule().getModernName()));
        System.out.println(String.format("License Number: %s", licenseInfo.getLicenseId()));
        System.out.println(String.format("License Type: %s (%s)", licenseInfo.getType().name(), licenseInfo.getProtectionLicenseType()));
        System.out.println(String.format("Issue Date: %s", dateFormat.format(licenseInfo.getLicenseStartDate())));
        System.out.println(String.format("Expiration Date: %s", dateFormat.format(licenseInfo.getExpirationDate())));
    }
}
