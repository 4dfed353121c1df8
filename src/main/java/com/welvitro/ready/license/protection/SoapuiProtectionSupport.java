/*
 * Reads, checks, activates, deactivates and checks out licenses for one licensed module through a
 * protection launcher built from that module's launcher config and decryption key. The launcher
 * adapter is the shared state: most methods go through its license reader or license host, and
 * initProtectionLauncher rebuilds it and re-registers the floating-license service provider.
 * createLicenseDataForLicenseFile reads an arbitrary license file by copying it over the module's
 * own license file for a moment, then restores the backed-up files (or deletes the copy) and
 * re-initialises the launcher. init must find a license with an expire date before the license
 * listener is attached to the shared LicenseState.
 */
package com.welvitro.ready.license.protection;

import com.google.inject.Inject;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReaderIssueResolver;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.floating.ReadyRmiLicensingServiceProvider;
import com.welvitro.ready.license.util.LicenseUtil;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class SoapuiProtectionSupport {
    /**
     * Value of the license's LicenseType property that checkHeadlessLicense treats as a trial; a
     * missing property is read as "standard", so it never counts as a trial.
     */
    public static final String TRIAL = "trial";
    /**
     * Replaced every time initProtectionLauncher runs; createProtectionLauncherAdapter returns
     * null when the launcher config cannot be read.
     */
    protected ProtectionLauncherAdapter protectionLauncher;
    private final LicensedModule licensedModule;

    /**
     * Handed to the launcher's license listener in init; the constructor does not check it for
     * null.
     */
    private final LicenseState licenseState;

    @Inject
    public SoapuiProtectionSupport(LicenseState licenseState, LicensedModule licensedModule) {
        // Checked before initProtectionLauncher because the launcher is built from this module's
        // key bytes and launcher file path.
        if (licensedModule == null) {
            throw new IllegalStateException("Licensed Module can't be null!");
        }
        this.licensedModule = licensedModule;
        this.licenseState = licenseState;
        // Builds the launcher during construction, so the public methods can reach its reader and
        // host straight away.
        initProtectionLauncher();
    }

    /**
     * Shares this object's lock with checkLicense, so reads and checks through the same launcher
     * run one at a time.
     */
    public synchronized License readLicense() {
        return protectionLauncher.getLicenseReader().getLicense();
    }

    public String getLicenseFilePath() {
        return getLicenseFile().getAbsolutePath();
    }

    /**
     * Reads licenseFile by copying it over the module's license file, then puts the previous files
     * back. With a null licenseFile it only reads the current license. The result is null when no
     * license file exists or the reader yields no license.
     */
    public LicenseData createLicenseDataForLicenseFile(File licenseFile) throws IOException {
        // The backup must be taken before the copy below overwrites the module's license file;
        // null means there was no license file to keep.
        File backupFiles = backupLicenseFiles();
        LicenseReaderIssueResolver originalResolver = protectionLauncher.getLicenseReader().getIssueResolver();
        try {
            if (licenseFile != null) {
                // The issue resolver is cleared while the copied file is read; the finally block
                // puts the original resolver back.
                protectionLauncher.getLicenseReader().setIssueResolver(null);
                FileUtils.copyFile(licenseFile, protectionLauncher.getLicenseReader().getLicenseFile());
            }
            return getLicenseData();
        } finally {
            protectionLauncher.getLicenseReader().setIssueResolver(originalResolver);
            // With a backup, the old files are copied back and the launcher rebuilt; without one,
            // the copied file is deleted so no license remains where none existed before.
            if (backupFiles != null) {
                try {
                    restoreLicenseFiles(backupFiles);
                } catch (ExpireDateNotSetException e) {
                    e.printStackTrace();
                }
            } else {
                if (this.getLicenseFile().exists()) {
                    if (!this.getLicenseFile().delete()) {
                        System.out.println();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the license file is missing or the reader returns no license; otherwise
     * wraps the license as converted by LicenseUtil and attaches this module.
     */
    public LicenseData getLicenseData() throws IOException {
        LicenseData licenseData = null;
        if (new File(getLicenseFilePath()).exists()) {
            License license = readLicense();
            if (license != null) {
                licenseData = new LicenseData(LicenseUtil.initOldStyleLicense(license));
                licenseData.setLicensedModule(this.licensedModule);
            }
        }
        return licenseData;
    }

    /**
     * Rebuilds the launcher from the module's key bytes and launcher file and registers the
     * floating-license provider from its config. It is called again after license files change, so
     * the reader picks up the new files.
     */
    public void initProtectionLauncher() {
        ProtectionLauncherConfigReader preferencesReader = new ProtectionLauncherConfigReader();
        preferencesReader.setDecryptKeyBytes(licensedModule.getDecryptionKeyBytes());
        preferencesReader.setSecurityAlgorithm("RSA - SunJCE - 512");
        protectionLauncher = createProtectionLauncherAdapter(
                preferencesReader, licensedModule.getLauncherFilePath());
        ReadyRmiLicensingServiceProvider.registerProvider(protectionLauncher.getLauncherConfig());
    }

    /**
     * Reads the launcher config as a resource relative to this class and initialises a headless
     * adapter with it; on IOException the trace is printed and null is returned.
     */
    private ProtectionLauncherAdapter createProtectionLauncherAdapter(ProtectionLauncherConfigReader preferencesReader, String launcherFilename) {
        try {
            ProtectionLauncherAdapter protectionLauncher = new HeadlessProtectionLauncherAdapter(preferencesReader.read(SoapuiProtectionSupport.class, launcherFilename), licensedModule);
            protectionLauncher.init();
            return protectionLauncher;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies every backed-up file into the license file's directory, removes the backup folder,
     * rebuilds the launcher and listener, then re-checks the license without showing errors only
     * when its expire date is now or later.
     */
    private void restoreLicenseFiles(File backupFiles) throws IOException, ExpireDateNotSetException {
        File[] files = backupFiles.listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.copyFile(file, new File(this.getLicenseFile().getParentFile(), file.getName()));
            }
        }

        // Removing the backup folder is best effort; the restored files are already in place.
        try {
            FileUtils.deleteDirectory(backupFiles);
        } catch (IOException e) {
            // ignore
        }

        // The launcher is rebuilt so its reader no longer holds the license read from the copied
        // file.
        initProtectionLauncher();
        init();
        License license = protectionLauncher.getLicenseReader().getLicense();
        Date expireDate = license.getLicenseExpireDate();
        // before() is false when the expire date equals the current instant, so such a license is
        // still checked.
        if (!expireDate.before(new Date())) {
            checkLicense(false);
        }
    }

    /**
     * Copies the module's license file and, if present, its .dat partner into a new folder under
     * the temp directory. Example: /home/u/x.key is saved with /home/u/x.dat beside it. Returns
     * null when there is no license file.
     */
    private File backupLicenseFiles() throws IOException {
        File licenseFile = this.getLicenseFile();
        if (licenseFile.exists()) {
            // A random UUID name gives each backup a folder of its own.
            File backupFolder = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
            FileUtils.copyFile(licenseFile, new File(backupFolder, licenseFile.getName()));
            File licenseData = new File(licenseFile.getAbsolutePath().replaceAll(".key$", ".dat"));
            if (licenseData.exists()) {
                FileUtils.copyFile(licenseData, new File(backupFolder, licenseData.getName()));
            }
            return backupFolder;
        } else {
            return null;
        }
    }

    /**
     * Needs a readable license with an expire date before attaching the listener to licenseState;
     * throws IllegalStateException without a license and ExpireDateNotSetException without a date.
     */
    public void init() throws ExpireDateNotSetException {
        final License license = readLicense();
        if (license == null) {
            throw new IllegalStateException("No license available!");
        }
        if (license.getLicenseExpireDate() == null) {
            throw new ExpireDateNotSetException("License without expire date");
        }

        protectionLauncher.initLicenseListener(licenseState);
    }

    /**
     * Delegates to the launcher; callers in this class pass false so no error is shown.
     */
    public synchronized boolean checkLicense(boolean showError) throws HeadlessException {
        return protectionLauncher.checkLicense(showError);
    }

    /**
     * Checks the license without any UI. Trial and floating licenses skip activation; for the
     * others, when tryToActivate is set and the activation key is not among the host's lock keys,
     * it activates through the first facade connection config and throws IllegalStateException
     * with the server's message on failure. It ends with checkLicense(false).
     */
    public boolean checkHeadlessLicense(boolean tryToActivate) throws ExpireDateNotSetException, IOException, InvalidLicenseException {
        boolean isTrialLicense = false;
        // The cast requires the launcher's license host to be the headless adapter's host type.
        HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro po = (HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro) protectionLauncher.getLicenseHost();
        LicenseImpl licenseImpl = (LicenseImpl) po.getLicense();

        isTrialLicense = TRIAL.equals(licenseImpl.getProperty("LicenseType", "standard"));

        String activationKey = null;
        if (!isTrialLicense && !isFloating()) {
            activationKey = licenseImpl.getActivationKey();

            List<String> actKeys = Arrays.asList(po.getActivationLockKeys(licenseImpl));
            boolean locked = actKeys.contains(activationKey);

            if (tryToActivate && (!locked)) {

                HeadlessLicenseIssueResolver issueResolver = new HeadlessLicenseIssueResolver(protectionLauncher.getProductInfo(), protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0]);

                LicenseActivationResult result = issueResolver.activateLicense(protectionLauncher.getLicenseHost());
                if (!result.isActivationSuccessful()) {
                    throw new IllegalStateException(result.getMessage());
                }
            }
        }
        // activationKey stays null for a non-trial floating license, or when getActivationKey
        // returns null; in those cases the launcher is rebuilt and re-initialised before the final
        // check.
        if (!isTrialLicense && activationKey == null) {
            initProtectionLauncher();
            init();

        }
        return checkLicense(false);
    }

    public int deactivateLicense(Component parentComponent) throws InvalidLicenseException {
        return protectionLauncher.deactivateLicense(parentComponent);
    }

    /**
     * True only when the license file exists, the reader returns a license, and that license
     * reports user licensing model 4.
     */
    public boolean isFloating() {
        if (isLicenseFilePresent()) {
            License license = protectionLauncher.getLicenseReader().getLicense();
            return null != license && (license.getUserLicensingModel() == 4);
        }
        return false;

    }

    /**
     * Deletes the license file, printing a warning if that fails, then the .dat file beside it;
     * the whole .dat path is lowercased before deletion.
     */
    public void deleteExistingLicense() {
        File deactivateLicenseFile = this.getLicenseFile();
        if (deactivateLicenseFile.exists()) {
            if (!deactivateLicenseFile.delete()) {
                System.out.println("Warning : couldn't delete the license file.");
            }
        }
        // The result of this delete is ignored, so a missing .dat file raises no error.
        new File(deactivateLicenseFile.getAbsolutePath().replaceAll(".key$", ".dat").toLowerCase()).delete();
    }

    /**
     * Asks the given server for a floating license through the first facade connection config and
     * returns the resolver's answer.
     */
    public boolean checkoutFloatingLicense(String licensingServerAddress) throws InvalidLicenseException {
        HeadlessLicenseIssueResolver issueResolver = new HeadlessLicenseIssueResolver(protectionLauncher.getProductInfo(),
                protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0]);
        return issueResolver.getFloatingLicense(protectionLauncher.getLicenseHost(), licensingServerAddress);
    }

    /**
     * Performs the same existence check that getLicenseData uses, on the reader's license file
     * path.
     */
    public boolean isLicenseFilePresent() {
        return new File(getLicenseFilePath()).exists();
    }

    /**
     * The location comes from the launcher's reader, so it follows the launcher whenever
     * initProtectionLauncher rebuilds it.
     */
    private File getLicenseFile() {
        return protectionLauncher.getLicenseReader().getLicenseFile();
    }
}
