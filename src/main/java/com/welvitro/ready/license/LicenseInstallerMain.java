/*
 * Parses the installer's arguments and runs the first matching LicenseHandler operation in the
 * fixed order install, deactivate, floating, silent install, info. It ends the process with status
 * 0 on success, or -1 on failure or error. When none of these options is given, usage is printed
 * and the exit status is failure.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.exception.LicenseException;

import java.io.FileNotFoundException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

public class LicenseInstallerMain {

    public LicenseInstallerMain(String[] args) {
        Options options = LicenseInstallationOptions.createOptions();
        CommandLineParser parser = new DefaultParser();
        try {
            // Parsing errors such as an unknown option or a missing option value end in the
            // generic catch below.
            CommandLine cmd = parser.parse(options, args);

            if (cmd.hasOption("f")) {
                exitWithStatus(new LicenseHandler().installLicense(cmd.getOptionValue("f")));
            } else if (cmd.hasOption("x")) {
                exitWithStatus(new LicenseHandler().deactivateLicense());
            } else if (cmd.hasOption("s")) {
                exitWithStatus(new LicenseHandler().checkOutFloatingLicense(cmd.getOptionValue("s")));
            } else if (cmd.hasOption("c")) {
                exitWithStatus(new LicenseHandler().installLicenseInSilentMode());
            } else if (cmd.hasOption("i")) {
                exitWithStatus(new LicenseHandler().showLicenseInfo());
            } else {
                printHelp(options);
                exitWithStatus(false);
            }
        } catch (FileNotFoundException e) {
            System.err.println("ERROR: Failed to open file: " + e.getMessage());
            System.err.println();
            exitWithStatus(false);
        } catch (LicenseException e) {
            System.err.println("ERROR: The license is invalid: " + e.getMessage());
            System.err.println();
            exitWithStatus(false);
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            // A null message, as many NullPointerExceptions have, is replaced by the exception's
            // simple class name.
            if (errorMessage == null) {
                errorMessage = e.getClass().getSimpleName();
            }
            System.err.println("ERROR: " + errorMessage);
            System.err.println();
            exitWithStatus(false);
        }
    }

    private void printHelp(Options options) {
        new HelpFormatter().printHelp(" [options] ", options);
    }

    private void exitWithStatus(boolean success) {
        // Never returns; POSIX shells see -1 as status 255.
        System.exit(success ? 0 : -1);
    }


    public static void main(String[] args) {
        new LicenseInstallerMain(args);
    }
}
