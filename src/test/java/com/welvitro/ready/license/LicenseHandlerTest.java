/*
 * Runs the license installer's jobs with console input and output redirected. run swaps System.in,
 * out and err for in-memory streams, calls the job, restores the streams and keeps everything
 * printed in fOut. Key files and a zip are written to a temporary folder. Every install path must
 * end in an IllegalStateException about verification and leave the user's license folder empty.
 * Floating checkout is tried against a local server on a reserved port that allocates nothing.
 */
package com.welvitro.ready.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.FloatingLicensingServer;

/**
 * The installer's jobs, as LicenseInstallerMain runs them; no license file verifies (no vendor key).
 */
class LicenseHandlerTest {

    /**
     * This same text is written into every key file and zip entry below.
     */
    static final String KEY = "number=L-1001\nissued=1700000000000\nexpires=4100000000000\nmodel=1\nsignature=AAAA\n";
    /**
     * The folder in the user's home where installed licenses would be stored; the refusal checks
     * require it to be missing or empty.
     */
    static final File LICENSES = new File(System.getProperty("user.home"), ".ready-license");

    @TempDir
    Path fDir;

    String fOut;

    /**
     * input feeds the job's prompts; the finally block restores all three streams even when the
     * job throws, and fills fOut there so it is set either way.
     */
    boolean run(String input, Callable<Boolean> job) throws Exception {
        PrintStream out = System.out, err = System.err;
        InputStream in = System.in;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(bytes, true));
        // Errors go into the same buffer as normal output, so fOut holds what was printed on both
        // streams.
        System.setErr(new PrintStream(bytes, true));
        try {
            return job.call();
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
            fOut = bytes.toString();
        }
    }

    /**
     * Files.writeString returns the path it wrote, so the file is created and returned in one
     * step.
     */
    File key(String name) throws Exception {
        return Files.writeString(fDir.resolve(name), KEY).toFile();
    }

    /**
     * Besides the message, this checks that nothing was installed, treating a missing license
     * folder the same as an empty one.
     */
    void assertRefused(Executable job) {
        IllegalStateException e = assertThrows(IllegalStateException.class, job::run);
        assertTrue(e.getMessage().endsWith("does not verify: no public key of the vendor is configured"), e.getMessage());
        assertEquals(0, LICENSES.exists() ? LICENSES.list().length : 0);
    }

    interface Executable {
        void run() throws Exception;
    }

    @Test
    void infoWithoutLicense() throws Exception {
        // "1" answers the module prompt; the listing includes "6. Test Server", and with no
        // license installed the output ends with the no-license line while the job still returns
        // true.
        assertTrue(run("1\n", () -> new LicenseHandler().showLicenseInfo()));
        assertTrue(fOut.contains("6. Test Server") && fOut.endsWith("No valid license found for Functional Testing.\n"), fOut);
    }

    @Test
    void wrongModuleNumber() {
        // A selection outside the menu raises RuntimeException, which run lets through after
        // restoring the streams.
        RuntimeException e = assertThrows(RuntimeException.class, () -> run("9\n", () -> new LicenseHandler().showLicenseInfo()));
        assertEquals("Not a valid selection!", e.getMessage());
    }

    @Test
    void installKeyFileIsRefused() throws Exception {
        // The name follows the module-number pattern that LicensedModule maps to SoapUIPro.
        File key = key("soapUI-1001.key");
        assertRefused(() -> new LicenseHandler().installLicense(key.getPath()));
    }

    @Test
    void installZipOfTwoKeysIsRefused() throws Exception {
        File zip = fDir.resolve("licenses.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"loadUI-1001.key", "ServiceV-1001.key"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(KEY.getBytes());
            }
        }
        // The path is passed wrapped in double quotes; a zip holding two keys is refused the same
        // way as a single key.
        assertRefused(() -> new LicenseHandler().installLicense("\"" + zip.getPath() + "\""));
    }

    @Test
    void installSilently() throws Exception {
        // Without licenseFilePath set, silent install fails before any file is read.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new LicenseHandler().installLicenseInSilentMode());
        assertEquals("Couldn't find the mandatory environment/system property: licenseFilePath", e.getMessage());
        System.setProperty("licenseFilePath", key("Secure.key").getPath());
        try {
            assertRefused(() -> new LicenseHandler().installLicenseInSilentMode());
            // The InstallInSilentMode property reads "false" even though the install failed.
            assertEquals("false", System.getProperty("InstallInSilentMode"));
        } finally {
            // Clearing in finally keeps the property from reaching other tests in the same JVM.
            System.clearProperty("licenseFilePath");
        }
    }

    @Test
    void deactivateWithoutLicense() throws Exception {
        // "2" answers the prompt; with no license the job returns false and says why.
        assertFalse(run("2\n", () -> new LicenseHandler().deactivateLicense()));
        assertTrue(fOut.endsWith("License could not be deactivated - no valid license found!\n"), fOut);
    }

    @Test
    void floatingServerAllocatesNone() throws Exception {
        int port;
        // Binding and closing port 0 on loopback reserves a free port number for the floating
        // server.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        FloatingLicensingServer server = new FloatingLicensingServer(port);
        try {
            // The address is passed in single quotes; checkout returns false and prints the reason
            // that nothing is allocated.
            assertFalse(run("3\n", () -> new LicenseHandler().checkOutFloatingLicense("'127.0.0.1:" + port + "'")));
            assertTrue(fOut.contains("Failed to get license. Reason: No license is allocated in floating license server."), fOut);
        } finally {
            server.stop();
        }
    }
}
