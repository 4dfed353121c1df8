/*
 * Console helpers for license commands: yes/no, online/offline and module-choice prompts,
 * free-text reads, and customer details gathered either interactively or from environment
 * variables and system properties. Every prompt reads through one Scanner held in static fields,
 * which is rebuilt only when System.in has been replaced.
 */
package com.welvitro.ready.license.util;

import com.welvitro.ready.license.protection.LicensedModule;

import dev.entities.Customer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class CommandLineUtils {
    public final static String LICENSE_FILE_PATH = "licenseFilePath";
    public final static String INSTALL_IN_SILENT_MODE = "InstallInSilentMode";
    /**
     * Maps menu numbers to modules; readLicenseModule prints the entries in this map's iteration
     * order and looks the typed number up here.
     */
    private static Map<Integer, LicensedModule> licensedModules = new HashMap<>();

    static {
        licensedModules.put(1, LicensedModule.SoapUIPro);
        licensedModules.put(2, LicensedModule.loadUI);
        licensedModules.put(3, LicensedModule.Secure);
        licensedModules.put(4, LicensedModule.ServiceV);
        licensedModules.put(5, LicensedModule.VirtServer);
        licensedModules.put(6, LicensedModule.ReadyAPIServer);
    }

    private static InputStream stdin;
    private static Scanner stdinScanner;

    // One scanner serves every prompt while System.in stays the same: a scanner reads ahead, so a
    // new one for each prompt would lose the piped answers that the last one had buffered.
    private static Scanner stdinScanner() {
        // Compares by reference, so replacing System.in, as a test might, gets a fresh scanner on
        // the next prompt.
        if (stdin != System.in) {
            stdin = System.in;
            stdinScanner = new Scanner(stdin);
        }
        return stdinScanner;
    }

    /**
     * Strips every quote character, not only surrounding ones, then trims: "'a b'" becomes a b and
     * it's becomes its.
     */
    public static String removeSingleAndDoubleQuotes(String str) {
        if (str == null) {
            return null;
        }
        if (str.contains("\"")) {
            str = str.replaceAll("\"", "");
        }
        if (str.contains("'")) {
            str = str.replaceAll("'", "");
        }
        return str.trim();
    }

    /**
     * Any answer containing y in any case counts as yes: Y, yes and even no way return true, while
     * an empty line returns false.
     */
    public static boolean userConfirmsToYesNoPrompt(String prompt, String description) {
        System.out.println(prompt);
        System.out.print(description + " [y/N]: ");
        Scanner scanner = stdinScanner();
        String value = scanner.nextLine().toLowerCase();
        return value.contains("y");
    }

    /**
     * Returns true (online) for any line not starting with 2, an empty line included; activation
     * only changes the wording of option 2.
     */
    public static boolean promptForOnlineOrOffline(String text, boolean activation) {
        System.out.println(text);
        System.out.println("1. Online (should be able to connect to https://activation.vendor.example)");
        if (activation) {
            System.out.println("2. Offline (send an email to get the activation key)");
        } else {
            System.out.println("2. Offline (send an email with the deactivation key)");
        }

        Scanner scanner = stdinScanner();
        String value = scanner.nextLine();
        return !value.startsWith("2");
    }

    public static String readLine(String text) {
        System.out.println(text);
        Scanner scanner = stdinScanner();
        return scanner.nextLine();
    }

    /**
     * Prints the menu and parses the answer as an integer without trimming it, so " 1" is
     * rejected. A non-number and a number with no module, such as 7, both throw RuntimeException
     * with the same message.
     */
    public static LicensedModule readLicenseModule(String text) {
        System.out.println(text);
        for (Map.Entry<Integer, LicensedModule> entry : licensedModules.entrySet()) {
            System.out.println(entry.getKey() + ". " + entry.getValue().getModernName());
        }
        Scanner scanner = stdinScanner();
        String value = scanner.nextLine();
        try {
            Integer idx = Integer.parseInt(value);
            LicensedModule selectedModule = licensedModules.get(idx);
            if (selectedModule == null) {
                throw new RuntimeException("Not a valid selection!");
            }
            return selectedModule;
        } catch (NumberFormatException e) {
            throw new RuntimeException("Not a valid selection!");
        }
    }

    /**
     * First name, last name and email are mandatory and throw IllegalStateException when unset;
     * the other fields may be left null.
     */
    public static Customer readCustomerInfoFromSystemProperties() {
        Customer result = new Customer();
        result.setFirstName(getMandatoryEnvironmentProperty(Customer.PROPERTY_FIRST_NAME));
        result.setLastName(getMandatoryEnvironmentProperty(Customer.PROPERTY_LAST_NAME));
        result.setEmail(getMandatoryEnvironmentProperty(Customer.PROPERTY_EMAIL));
        result.setPhone(CommandLineUtils.getEnvironmentProperty(Customer.PROPERTY_PHONE));
        result.setCompany(CommandLineUtils.getEnvironmentProperty(Customer.PROPERTY_COMPANY));
        result.setAddress(CommandLineUtils.getEnvironmentProperty(Customer.PROPERTY_ADDRESS));
        result.setCity(CommandLineUtils.getEnvironmentProperty(Customer.PROPERTY_CITY));
        result.setState(CommandLineUtils.getEnvironmentProperty(Customer.PROPERTY_STATE));
        result.setCountry(CommandLineUtils.getEnvironmentProperty(Customer.PROPERTY_COUNTRY));
        result.setZip(CommandLineUtils.getEnvironmentProperty(Customer.PROPERTY_ZIP));
        return result;
    }

    /**
     * Prompts for each attribute in the fixed order below, one line per attribute, and fills the
     * customer with fromHashMap; blank answers are stored as empty strings.
     */
    public static Customer readCustomerInfo() {
        List<String> attributes = new ArrayList<>();
        attributes.add(Customer.PROPERTY_TITLE);
        attributes.add(Customer.PROPERTY_FIRST_NAME);
        attributes.add(Customer.PROPERTY_LAST_NAME);
        attributes.add(Customer.PROPERTY_COMPANY);
        attributes.add(Customer.PROPERTY_ADDRESS);
        attributes.add(Customer.PROPERTY_CITY);
        attributes.add(Customer.PROPERTY_STATE);
        attributes.add(Customer.PROPERTY_COUNTRY);
        attributes.add(Customer.PROPERTY_ZIP);
        attributes.add(Customer.PROPERTY_PHONE);
        attributes.add(Customer.PROPERTY_EMAIL);

        HashMap<String, String> props = new HashMap<>();
        System.out.println("Please provide following information for license activation: ");
        Scanner scanner = stdinScanner();
        for (String attribute : attributes) {
            System.out.println(attribute + " :");
            props.put(attribute, scanner.nextLine());
        }
        Customer returnValue = new Customer();
        returnValue.fromHashMap(props);
        return returnValue;
    }

    /**
     * A non-empty environment variable wins; otherwise the system property of the same key is
     * returned, which may be null. Example: an empty variable with -Dkey=x yields x.
     */
    public static String getEnvironmentProperty(String key) {
        String value = System.getenv(key);
        if (value != null && value.length() > 0) {
            return value;
        }
        return System.getProperty(key);
    }

    public static String getMandatoryEnvironmentProperty(String key) {
        String value = getEnvironmentProperty(key);
        if (value == null || value.length() == 0) {
            throw new IllegalStateException("Couldn't find the mandatory environment/system property: " + key);
        }
        return value;
    }
}
