/*
 * Drives the licensing, deactivation and lock wizards against local servers and checks the result
 * codes and messages that the wizards keep. Each test covers a server that answers and then the
 * same address after the server has stopped. Each wizard is built with a null owner, and its
 * online step is called straight from the test. One test shows the deactivation wizard and answers
 * its message box from another thread. The tests are skipped when no display is present.
 */
package com.jp.protection.gui.dialogs.pro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacade;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FloatingLicensingServer;
import standin.LicensingFacadeServer;

/**
 * The wizards are dialogs: these tests need a display.
 */
class WizardsTest {

  @BeforeEach
  void needsDisplay() {
    // assumeFalse skips the test, rather than failing it, on a headless system.
    assumeFalse(GraphicsEnvironment.isHeadless());
  }

  /** A host handed a license whose check fails (not activated here), as no license file verifies. */
  private static LicenseHostPro hostWithLicense(String number) throws Exception {
    // Each license number gets its own key file under the user home, so tests with different
    // numbers never share one file.
    File file=new File(System.getProperty("user.home"),"wizards/"+number+".key");
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(),"number="+number+"\n");
    LicenseHostPro host=new LicenseHostPro(new LicenseReader(file,"RSA - SunJCE - 512",null),null);
    LicenseImpl license=new LicenseImpl();
    license.setLicenseNumber(number);
    license.setUserLicensingModel(1);
    // The check is asserted to fail, so each test starts from a host that has been handed the
    // license but has not accepted it.
    assertFalse(host.checkLicense(license));
    return host;
  }

  @Test
  void facadeRefusesDeactivationAndSerialNumber() throws Exception {
    LicenseHostPro host=hostWithLicense("L-7");
    // Port 0 lets the facade server take any free port; getURL then gives the address that the
    // facades built below use.
    LicensingFacadeServer facade=new LicensingFacadeServer(0);
    facade.start();
    try {
      LicenseDeactivationWizard deactivation=new LicenseDeactivationWizard(null,host,new LicensingFacade(facade.getURL()),"login","secret");
      deactivation.deactivateOnline();
      // While the server is up, the wizard records result 2 and a message that starts with the
      // refusal text.
      assertEquals(2,deactivation.fDeactivationResult.getResult());
      assertTrue(deactivation.fDeactivationResult.getMessage().startsWith("Deactivation refused for deactivation key"));
      LicensingWizardPro wizard=new LicensingWizardPro(null,host,new ProductInfo("product","2.0"),new LicensingFacade(facade.getURL()),"login","secret");
      // The serial number set on the pane goes out with request, and the message that comes back
      // must contain SN-1.
      wizard.pnlSerialNumber.setSerialNumber("SN-1");
      wizard.request();
      assertEquals(2,wizard.fRequestResult);
      assertTrue(wizard.fRequestMessage.contains("SN-1"),wizard.fRequestMessage);
    } finally {
      facade.stop();
    }
    // Built after stop against the same URL, the wizard cannot reach the server and records result
    // 3 instead of 2.
    LicenseDeactivationWizard unreached=new LicenseDeactivationWizard(null,host,new LicensingFacade(facade.getURL()),"login","secret");
    unreached.deactivateOnline();
    assertEquals(3,unreached.fDeactivationResult.getResult());
  }

  @Test
  void deactivationWizardEndsAfterAnswersOk() throws Exception {
    LicenseHostPro host=hostWithLicense("L-8");
    LicensingFacadeServer facade=new LicensingFacadeServer(0);
    facade.start();
    LicenseDeactivationWizard wizard=new LicenseDeactivationWizard(null,host,new LicensingFacade(facade.getURL()),"login","secret");
    wizard.deactivateOnline(); // a warm connection: the answer comes before the dialog shows
    // OK is pressed from a daemon thread because setVisible is expected to block the test thread
    // until the wizard closes. assertTimeoutPreemptively fails the test after 20 seconds instead
    // of letting it hang.
    Thread user=new Thread(() -> pressOkOnAnswer(wizard));
    user.setDaemon(true);
    user.start();
    try {
      // opened from the calling thread, as the README opens it
      assertTimeoutPreemptively(Duration.ofSeconds(20),() -> wizard.setVisible(true));
      // Result 0 is what the wizard holds once OK on its message box has ended it.
      assertEquals(0,wizard.getResult());
    } finally {
      facade.stop();
      // Every window still open is disposed on the event thread, so a failed run leaves no dialogs
      // behind for later tests.
      for(Window window : Window.getWindows()) {
        SwingUtilities.invokeLater(window::dispose);
      }
    }
  }

  /** Waits for the answer box over the wizard, then presses its OK as a user does once both show. */
  private static void pressOkOnAnswer(JDialog wizard) {
    try {
      while(true) {
        Thread.sleep(100);
        // Every 100 ms the open windows are scanned for a showing dialog, other than the wizard,
        // whose first content component is a JOptionPane.
        for(Window window : Window.getWindows()) {
          if(window!=wizard && window.isShowing() && window instanceof JDialog
              && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
            Thread.sleep(500);
            JOptionPane box=(JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
            // setValue is called on the event thread because Swing components are changed only
            // there.
            SwingUtilities.invokeLater(() -> box.setValue(JOptionPane.OK_OPTION)); // what its OK button does
            return;
          }
        }
      }
    } catch(InterruptedException e) {
      // The interrupt flag is set again so that the interruption is not lost when the thread ends.
      Thread.currentThread().interrupt();
    }
  }

  @Test
  void floatingServerRefusesLockAndLicense() throws Exception {
    int port;
    // A free loopback port is found by opening and closing a ServerSocket; the floating licensing
    // server then listens on that port.
    try(ServerSocket socket=new ServerSocket(0,1,InetAddress.getLoopbackAddress())) {
      port=socket.getLocalPort();
    }
    FloatingLicensingServer server=new FloatingLicensingServer(port);
    try {
      LicenseLockWizard lock=new LicenseLockWizard(null,new ProductInfo("product","2.0"),"127.0.0.1:"+port);
      lock.lockLicense();
      assertEquals(2,lock.fLockLicenseResult.getResult());
      // This wizard gets no facade, login or password, because its request goes through the
      // licensing server pane.
      LicensingWizardPro wizard=new LicensingWizardPro(null,new LicenseHostPro(new LicenseReader(new File("none.key"),null,null),null),
          new ProductInfo("product","2.0"),null,null,null);
      wizard.pnlLicensingServer.setLicensingServer("127.0.0.1:"+port);
      // Setting fRequestPane makes request use the server pane rather than the serial number pane.
      wizard.fRequestPane=wizard.pnlLicensingServer;
      wizard.request();
      assertEquals(2,wizard.fRequestResult);
      // The refusal message names the product that was asked for.
      assertTrue(wizard.fRequestMessage.contains("product"),wizard.fRequestMessage);
    } finally {
      server.stop();
    }
    // After stop, nothing answers at that address, so the lock wizard records 3.
    LicenseLockWizard lock=new LicenseLockWizard(null,new ProductInfo("product","2.0"),"127.0.0.1:"+port);
    lock.lockLicense();
    assertEquals(3,lock.fLockLicenseResult.getResult());
  }
}
