/*
 * Installs license keys from a single .key file or a .zip of them. The source is unpacked into a
 * random temp folder laid out by module; requested modules are checked against its contents, with
 * prompts for extra licenses and deletion of duplicate trials; each remaining file goes through
 * the validators; and what is left is copied under the user's home directory. Reading a file for
 * validation builds a SoapuiProtectionSupport for the module its name maps to and has it read the
 * file in place of that module's own. A license archive can also be downloaded over HTTP into a
 * temp file.
 */
package com.welvitro.ready.license.util;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class LicenseFileUtil {
    /**
     * The order of steps matters: files are unpacked first, then installMatchingLicenses may
     * delete unwanted or duplicate-trial files, so validation and copying only see what remains.
     * With no modules given, every file is validated and installed without prompts. Returns one
     * module per copied file.
     */
    public static List<LicensedModule> validateAndInstallLicensesFromFile(File licenseFile, Set<LicenseInstallationValidator> validators, LicensedModule... licenseModules) throws IOException, InvalidLicenseException {
        File licenseFilesRoot = extractToTempDir(licenseFile);

        if (licenseModules.length > 0) {
            reportSkippedLicenses(licenseFilesRoot, Arrays.asList(licenseModules), licenseFile.getName());
        }
        validateLicenseFiles(licenseFilesRoot, validators, licenseFile.getName());
        return copyLicenseFilesToUserHome(licenseFilesRoot, true);

    }

    /**
     * Recurses into subfolders; the first validator failure stops the install before anything is
     * copied to the home directory.
     */
    private static void validateLicenseFiles(File root, Set<LicenseInstallationValidator> validators, String licenseGroupName) throws InvalidLicenseException {
        for (File licenseFile : root.listFiles()) {
            if (licenseFile.isDirectory()) {
                validateLicenseFiles(licenseFile, validators, licenseGroupName);
            } else {
                validateLicenseFile(licenseFile, validators, licenseGroupName);
            }
        }
    }

    /**
     * Modules whose files installMatchingLicenses deleted are still in its result, so this notice
     * covers only requested modules with no file at all; discarded trials get their own message
     * from discardTrialLicense.
     */
    private static void reportSkippedLicenses(File root, List<LicensedModule> licenseModules, String licenseGroupName) throws IOException, InvalidLicenseException {
        List<LicensedModule> installedLicenses = installMatchingLicenses(root, licenseModules, licenseGroupName);

        for (LicensedModule licensedModule : licenseModules) {
            if (!installedLicenses.contains(licensedModule)) {
                System.out.println("The " + licensedModule.getModernName() + " license was skipped, or it was not found in the selected file.");
            }
        }
    }

    private static List<LicensedModule> installMatchingLicenses(File root, List<LicensedModule> licenseModules, String licenseGroupName) throws IOException, InvalidLicenseException {
        List<LicensedModule> result = new ArrayList<>();

        for (File licenseFile : root.listFiles()) {
            if (licenseFile.isDirectory()) {
                result.addAll(installMatchingLicenses(licenseFile, licenseModules, licenseGroupName));
            } else {
                // The module is found from the file name, which extraction set to the module's own
                // license file name.
                LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile(licenseFile.getName());

                // A trial file is dropped when LicenseManagerServiceFactory reports a valid
                // license for its module, whether or not that module was requested.
                if (isDuplicateTrialLicense(licensedModule, licenseFile, licenseGroupName)) {
                    discardTrialLicense(licenseModules, licenseFile, licensedModule);

                } else {
                    // A file for a module the caller did not ask for is kept only when the user
                    // answers yes.
                    if (!licenseModules.contains(licensedModule)) {
                        if (!CommandLineUtils.userConfirmsToYesNoPrompt("The selected file also contains a license for " + licensedModule.getModernName(), "Do you want to install it?")) {
                            licenseFile.delete();
                        }
                    }
                }
                result.add(licensedModule);
            }
        }
        return result;
    }

    private static void discardTrialLicense(List<LicensedModule> licenseModules, File licenseFile, LicensedModule licensedModule) {
        if (licenseModules.contains(licensedModule)) {
            System.out.println("A valid license already exists for " + licensedModule.getModernName() + ". The trial license will be skipped.");
        }
        licenseFile.delete();
    }

    /**
     * Reading goes through SoapuiProtectionSupport, so each check builds a launcher and swaps the
     * module's license files while it reads.
     */
    private static boolean isDuplicateTrialLicense(LicensedModule licensedModule, File licenseFile, String groupName) throws InvalidLicenseException {
        LicenseData licenseData = readLicense(licenseFile, groupName);
        boolean validLicense = LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(licensedModule);
        return licenseData.isTrial() && validLicense;
    }

    /**
     * A .zip source contributes only its .key entries; any other source is copied as it is. Either
     * way each file lands at temp/module license dir/module license file name, and a name that
     * maps to no module throws InvalidLicenseException.
     */
    private static File extractToTempDir(File sourcePath) throws IOException, InvalidLicenseException {
        File tempFile = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
        tempFile.mkdir();
        String tempRootDirPath = tempFile.getAbsolutePath();
        String sourcePathName = sourcePath.getName();
        if (sourcePathName.endsWith(".zip")) {
            extractKeyFilesFromZip(sourcePath, tempRootDirPath);
        } else {
            String destinationPath = getLicenseFilePathForModule(sourcePathName, tempRootDirPath);
            FileUtils.copyFile(sourcePath, new File(destinationPath));
        }
        return tempFile;
    }

    /**
     * Copies each .key entry in 1024-byte chunks; read returns -1 at the end of the current entry,
     * so the inner loop stops per entry and getNextEntry moves on. A later entry for the same
     * module overwrites an earlier one.
     */
    private static void extractKeyFilesFromZip(File zipSource, String destinationDirectory) throws IOException, InvalidLicenseException {
        int BUFFER_SIZE = 1024;
        FileInputStream fis = new FileInputStream(zipSource);
        ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry entry;

        while ((entry = zipInput.getNextEntry()) != null) {
            if (!entry.getName().endsWith(".key")) {
                continue;
            }
            byte[] data = new byte[BUFFER_SIZE];
            String destinationPath = getLicenseFilePathForModule(entry.getName(), destinationDirectory);

            File desFile = new File(destinationPath);
            FileOutputStream fos = new FileOutputStream(desFile);
            BufferedOutputStream dest = new BufferedOutputStream(fos,
                    BUFFER_SIZE);
            int count;
            while ((count = zipInput.read(data, 0, BUFFER_SIZE)) != -1) {
                dest.write(data, 0, count);
            }
            dest.flush();
            dest.close();
        }
        zipInput.close();
    }

    /**
     * The file is neither read nor validated when validators is null or empty.
     */
    private static void validateLicenseFile(File licenseFile, Set<LicenseInstallationValidator> validators, String licenseGroupName) throws InvalidLicenseException {
        if (validators != null && !validators.isEmpty()) {
            LicenseData licenseData = readLicense(licenseFile, licenseGroupName);
            for (LicenseInstallationValidator validator : validators) {
                validator.validateLicense(licenseFile, licenseData);
            }
        }
    }

    /**
     * Maps the file name to a module, then has a fresh SoapuiProtectionSupport read the file
     * through createLicenseDataForLicenseFile; an IOException becomes InvalidLicenseException. The
     * result is null when the reader yields no license.
     */
    public static LicenseData readLicense(File licenseFile, String licenseGroupName) throws InvalidLicenseException {
        LicenseData licenseData;
        try {
            LicensedModule licensedModule = getModuleForFileName(licenseGroupName, licenseFile.getName());
            LicenseState licenseState = new LicenseState();
            SoapuiProtectionSupport readyProtectionSupport = new SoapuiProtectionSupport(licenseState, licensedModule);

            licenseData = readyProtectionSupport.createLicenseDataForLicenseFile(licenseFile);
        } catch (IOException e) {
            throw new InvalidLicenseException("Could not read the license file. Please contact support: " + "https://support.vendor.example/message/?prod=ReadyAPI", e);
        }
        return licenseData;
    }

    /**
     * Takes the name before the first dot, or before the first hyphen when one appears after
     * position 0. Examples: abc.key and abc-2.key both give abc, and a.b-c.key gives a.b. A name
     * with no dot makes substring throw StringIndexOutOfBoundsException.
     */
    private static LicensedModule getModuleForFileName(String licenseGroupName, String fileName) throws InvalidLicenseException {
        String keyFileOriginalName = fileName.substring(0, fileName.indexOf("."));

        if (fileName.indexOf("-") > 0) {
            keyFileOriginalName = fileName.substring(0, fileName.indexOf("-"));
        }
        LicensedModule result = LicensedModule.getLicensedModuleForName(keyFileOriginalName);

        if (result == null) {
            throw new InvalidLicenseException("Could not read the license from file " + licenseGroupName +
                    ".\nThe license file is not valid for one of the selected types. Please contact Support: " +
                    "https://support.vendor.example/message/?prod=ReadyAPI");
        }
        return result;
    }

    /**
     * Passes the file name as both group name and file name, so the error message names the file.
     * Creates the module's folder under rootDir with mkdir, one level only, and returns the
     * module's own license file name inside it, whatever the incoming name was.
     */
    private static String getLicenseFilePathForModule(String licenseFileName, String rootDir) throws InvalidLicenseException {
        LicensedModule licensedModule = getModuleForFileName(licenseFileName, licenseFileName);

        String licenseDirectory = rootDir + File.separator + licensedModule.getLicenseRootDir();

        File dir = new File(licenseDirectory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return licenseDirectory + File.separator + licensedModule.getLicenseFileName();
    }

    /**
     * Files directly inside source go straight into the home directory; files one folder down go
     * into a folder of the same name there, matching the layout built during extraction. The .dat
     * beside each destination is deleted before the new key is copied.
     */
    private static List<LicensedModule> copyLicenseFilesToUserHome(File source, boolean root) throws IOException {
        String userHomePath = System.getProperty("user.home") + File.separator;
        List<LicensedModule> result = new ArrayList<>();
        for (File file : source.listFiles()) {
            if (file.isDirectory()) {
                result.addAll(copyLicenseFilesToUserHome(file, false));
            } else {
                String destinationPath = userHomePath + File.separator + (root ? "" : source.getName() + File.separator) + file.getName();

                File datFile = new File(destinationPath.replaceAll(".key$", ".dat"));
                datFile.delete();

                FileUtils.copyFile(file, new File(destinationPath));
                result.add(LicensedModule.getLicensedModuleForLicenseFile(file.getName()));
            }
        }
        return result;
    }

    public static File downloadLicenseFileFromServer(URL url, String locale) throws IOException, InvalidLicenseException {
        return downloadLicenseFileFromServer(url, null, locale);
    }

    /**
     * Sends a GET request to url; status 410 and any other non-200 status throw
     * InvalidLicenseException with different messages, and on 200 the body is streamed into a new
     * temp file.
     */
    public static File downloadLicenseFileFromServer(URL url, LicensedModule licensedModules[], String locale) throws IOException, InvalidLicenseException {
        // Create an connection

        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setRequestMethod("GET");

        // Send connection
        con.connect();

        // read the response status code
        int statusCode = con.getResponseCode();
        if (statusCode == 410) {
            throw new InvalidLicenseException("A trial has already been registered for the provided email address. Contact support: " +
                    "https://support.vendor.example/message/?prod=ReadyAPI");
        } else if (statusCode != 200) {
            throw new InvalidLicenseException("The trial license couldn't be downloaded due to an internal error on server. Please contact Ready! API Support: " +
                    "https://support.vendor.example/message/?prod=ReadyAPI");
        }

        // The .zip suffix makes extractToTempDir treat this file as an archive if it is passed to
        // validateAndInstallLicensesFromFile.
        File tempFile = File.createTempFile("ready-license", ".zip");
        // try-with-resources closes the file stream even when the copy fails.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tempFile))) {
            IOUtils.copy(con.getInputStream(), os);
        }

        return tempFile;
    }
}
