/*
 * Checks license reading and the checks of LicenseHostPro through a HeadlessProtectionLauncher
 * built from a launcher properties resource. The Events listener records which callback each check
 * ends in. Before each test, setUp deletes the license file and the product.dat secret storage
 * beside it, so use counts and deactivation do not carry over between tests.
 */
package com.jp.protection.pub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jp.protection.pub.launch.HeadlessProtectionLauncher;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;
import com.jp.protection.pub.pro.LicenseHostPro;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LicenseCheckTest {

  /**
   * Records each callback's name in order; last gives the latest, which is how each check's
   * outcome is read.
   */
  static class Events extends LicenseAdapter {
    List<String> fEvents=new ArrayList<>();

    public void licenseAvailable(LicenseReader aReader,String aMessage) {
      fEvents.add("available");
    }

    public void licenseExpired(LicenseHost aLicenseHost,License aLicense) {
      fEvents.add("expired");
    }

    public void licenseNotLocked(LicenseHost aLicenseHost,License aLicense,String aMessage) {
      fEvents.add("notLocked");
    }

    public void licenseLockExpired(LicenseHost aLicenseHost,License aLicense,String aMessage) {
      fEvents.add("lockExpired");
    }

    public void licenseLockRevoked(LicenseHost aLicenseHost,License aLicense,String aMessage) {
      fEvents.add("lockRevoked");
    }

    public void licenseOk(LicenseHost aLicenseHost,License aLicense) {
      fEvents.add("ok");
    }

    String last() {
      return fEvents.get(fEvents.size()-1);
    }
  }

  /**
   * One day back, used to make a license or a lock already expired.
   */
  static final Date YESTERDAY=new Date(System.currentTimeMillis()-86400000L);

  HeadlessProtectionLauncher fLauncher;
  LicenseHostPro fHost;
  LicenseReader fReader;
  Events fEvents=new Events();

  @BeforeEach
  void setUp() throws Exception {
    ProtectionLauncherConfigReader configReader=new ProtectionLauncherConfigReader();
    configReader.setSecurityAlgorithm("RSA - SunJCE - 512");
    fLauncher=new HeadlessProtectionLauncher(configReader.read(LicenseCheckTest.class,"/com/jp/protection/launcher.properties"),null);
    fLauncher.init();
    // Events takes the place of the launcher's default listener, so the checks below report to it.
    fLauncher.replaceDefaultLicenseListener(fEvents);
    fHost=(LicenseHostPro) fLauncher.getLicenseHost();
    fReader=fLauncher.getLicenseReader();
    fReader.getLicenseFile().getParentFile().mkdirs();
    Files.deleteIfExists(fReader.getLicenseFile().toPath());
    Files.deleteIfExists(new File(fReader.getLicenseFile().getParentFile(),"product.dat").toPath());
  }

  /**
   * Every test license has number L-1 and expires a day from now, so only the model and what each
   * test changes decide the check.
   */
  static LicenseImpl license(int aModel) {
    LicenseImpl license=new LicenseImpl();
    license.setLicenseNumber("L-1");
    license.setUserLicensingModel(aModel);
    license.setLicenseExpireDate(new Date(System.currentTimeMillis()+86400000L));
    return license;
  }

  @Test
  void noLicenseFileGivesNull() {
    // The config resource puts the license file at core-test/product.key under the user home.
    assertEquals(new File(System.getProperty("user.home"),"core-test/product.key"),fReader.getLicenseFile());
    assertNull(fReader.getLicense());
    assertFalse(fLauncher.checkLicense(false));
    // With no file, no callback fires at all.
    assertTrue(fEvents.fEvents.isEmpty());
  }

  @Test
  void licenseFileIsRefusedWithItsMessage() throws Exception {
    List<String> told=new ArrayList<>();
    // The issue resolver is told the same message that the exception carries.
    fReader.setIssueResolver((aReader,aMessage) -> told.add(aMessage));
    // A file with a signature line still fails, because no vendor public key is configured; raw
    // bytes fail earlier as not a license file.
    Files.writeString(fReader.getLicenseFile().toPath(),"number=L-1\nmodel=0\nsignature=AAAA\n");
    IllegalStateException e=assertThrows(IllegalStateException.class,fReader::getLicense);
    assertTrue(e.getMessage().endsWith("does not verify: no public key of the vendor is configured"),e.getMessage());
    assertEquals(List.of(e.getMessage()),told);
    assertFalse(fLauncher.checkLicense(false));
    assertTrue(fEvents.fEvents.isEmpty());

    Files.write(fReader.getLicenseFile().toPath(),new byte[] {0,1,2,3});
    e=assertThrows(IllegalStateException.class,fReader::getLicense);
    assertTrue(e.getMessage().endsWith("cannot be read: it is not a license file"),e.getMessage());
  }

  @Test
  void hostTellsListenerWhatItFinds() {
    // An evaluation license passes and fires available, then ok.
    assertTrue(fHost.checkLicense(license(LicenseImpl.USER_LICENSING_MODEL_EVALUATION)));
    assertEquals(List.of("available","ok"),fEvents.fEvents);

    LicenseImpl expired=license(0);
    expired.setLicenseExpireDate(YESTERDAY);
    assertFalse(fHost.checkLicense(expired));
    assertEquals("expired",fEvents.last());

    // A product version property of 1.9 fails and fires expired, while 2.5 passes.
    LicenseImpl older=license(0);
    older.setProperty(LicenseHostPro.PROPERTY_PRODUCT_VERSION,"1.9");
    assertFalse(fHost.checkLicense(older));
    assertEquals("expired",fEvents.last());
    older.setProperty(LicenseHostPro.PROPERTY_PRODUCT_VERSION,"2.5");
    assertTrue(fHost.checkLicense(older));

    LicenseImpl locked=license(1);
    // Model 1 fails with notLocked both without a key and with the key set just below; the second
    // of the host's lock keys passes.
    assertFalse(fHost.checkLicense(locked));
    assertEquals("notLocked",fEvents.last());
    locked.setActivationKey("0000-0000-0000-0000");
    assertFalse(fHost.checkLicense(locked));
    assertEquals("notLocked",fEvents.last());
    locked.setActivationKey(fHost.getActivationLockKeys(locked)[1]);
    assertTrue(fHost.checkLicense(locked));

    // A floating license holding its first lock key, but with a lock expiry of yesterday, fires
    // lockExpired.
    LicenseImpl floating=license(LicenseImpl.USER_LICENSING_MODEL_FLOATING);
    floating.setActivationKey(fHost.getActivationLockKeys(floating)[0]);
    floating.setLicenseLockExpireDate(YESTERDAY);
    assertFalse(fHost.checkLicense(floating));
    assertEquals("lockExpired",fEvents.last());
  }

  @Test
  void activationKeysDeactivationAndSecretStorage() {
    LicenseImpl license=license(1);
    assertFalse(fHost.checkLicense(license));
    // After a failed check, the host offers an activation key of four groups of four hex digits.
    // It equals the first lock key for this license and is not among the lock keys for L-2.
    String activationKey=fHost.getActivationKey();
    assertTrue(activationKey.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"),activationKey);
    assertEquals(activationKey,fHost.getActivationLockKeys(license)[0]);
    LicenseImpl other=license(1);
    other.setLicenseNumber("L-2");
    assertFalse(Arrays.asList(fHost.getActivationLockKeys(other)).contains(activationKey));

    license.setActivationKey(activationKey);
    assertTrue(fHost.checkLicense(license));
    // Two passing checks leave a use count of 2 in secret storage, written to product.dat beside
    // the license file.
    assertTrue(fHost.checkLicense(license));
    assertEquals("2",fHost.loadSecretStorageProperty("useCount[L-1]",null));
    assertTrue(new File(fReader.getLicenseFile().getParentFile(),"product.dat").isFile());

    // Deactivating returns a key of the same form that differs from the activation key, and
    // afterwards the same license fires lockRevoked.
    String deactivationKey=fHost.deactivateLicense();
    assertTrue(deactivationKey.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"),deactivationKey);
    assertNotEquals(activationKey,deactivationKey);
    assertFalse(fHost.checkLicense(license));
    assertEquals("lockRevoked",fEvents.last());

    // Saving null removes the property, so loading falls back to the default it is given.
    fHost.saveSecretStorageProperty("useCount[L-1]",null);
    assertEquals("none",fHost.loadSecretStorageProperty("useCount[L-1]","none"));
  }
}
