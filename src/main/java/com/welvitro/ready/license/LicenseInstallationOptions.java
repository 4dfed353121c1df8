/*
 * Builds the command-line option set for the license installer: three flags without values and two
 * options that each take one argument.
 */
package com.welvitro.ready.license;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class LicenseInstallationOptions {
    /**
     * Private because the class only offers the static factory method.
     */
    private LicenseInstallationOptions() {
    }

    public static Options createOptions() {
        Options options = new Options();
        Option showLicenseInfo = new Option("i", "info",false, "Show license info");
        options.addOption(showLicenseInfo);
        Option deactivateLicense = new Option("x", "deactivate",false, "Deactivate license");
        options.addOption(deactivateLicense);
        // The help text lists the environment variables that silent installation expects;
        // LicenseHandler reads the license file path among them as a mandatory variable.
        Option installLicenseSilently = new Option("c", "installsilently",false, "Install license without user interaction. " +
                "The computer should be able to connect to https://license-server.example " +
                "and following parameters should be provided as environment variables to be able to activate the license: \n" +
                "licenseFilePath, firstName, lastName, email");
        options.addOption(installLicenseSilently);

        // Each takes exactly one argument: a license file path for -f/--install and a server
        // address for -s/--installfloating.
        Option installLicenseFromFileOption = Option.builder("f").argName("filePath")
                .numberOfArgs(1).longOpt("install").desc("Install license from a file").build();
        Option installFloatingLicenseOption = Option.builder("s").argName("serverIP")
                .numberOfArgs(1).longOpt("installfloating").desc("Install floating license from server").build();
        options.addOption(installLicenseFromFileOption);
        options.addOption(installFloatingLicenseOption);
        return options;
    }

}
