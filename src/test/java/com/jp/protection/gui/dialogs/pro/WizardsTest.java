package com.jp.protection.gui.dialogs.pro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacade;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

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
    assumeFalse(GraphicsEnvironment.isHeadless());
  }

  @Test
  void facadeRefusesDeactivationAndSerialNumber() throws Exception {
    File file=new File(System.getProperty("user.home"),"wizards/license.key");
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(),"number=L-7\n");
    LicenseHostPro host=new LicenseHostPro(new LicenseReader(file,"RSA - SunJCE - 512",null),null);
    LicenseImpl license=new LicenseImpl();
    license.setLicenseNumber("L-7");
    license.setUserLicensingModel(1);
    assertFalse(host.checkLicense(license));
    LicensingFacadeServer facade=new LicensingFacadeServer(0);
    facade.start();
    try {
      LicenseDeactivationWizard deactivation=new LicenseDeactivationWizard(null,host,new LicensingFacade(facade.getURL()),"login","secret");
      deactivation.deactivateOnline();
      assertEquals(2,deactivation.fDeactivationResult.getResult());
      assertTrue(deactivation.fDeactivationResult.getMessage().startsWith("Deactivation refused for deactivation key"));
      LicensingWizardPro wizard=new LicensingWizardPro(null,host,new ProductInfo("product","2.0"),new LicensingFacade(facade.getURL()),"login","secret");
      wizard.pnlSerialNumber.setSerialNumber("SN-1");
      wizard.request();
      assertEquals(2,wizard.fRequestResult);
      assertTrue(wizard.fRequestMessage.contains("SN-1"),wizard.fRequestMessage);
    } finally {
      facade.stop();
    }
    LicenseDeactivationWizard unreached=new LicenseDeactivationWizard(null,host,new LicensingFacade(facade.getURL()),"login","secret");
    unreached.deactivateOnline();
    assertEquals(3,unreached.fDeactivationResult.getResult());
  }

  @Test
  void floatingServerRefusesLockAndLicense() throws Exception {
    int port;
    try(ServerSocket socket=new ServerSocket(0,1,InetAddress.getLoopbackAddress())) {
      port=socket.getLocalPort();
    }
    FloatingLicensingServer server=new FloatingLicensingServer(port);
    try {
      LicenseLockWizard lock=new LicenseLockWizard(null,new ProductInfo("product","2.0"),"127.0.0.1:"+port);
      lock.lockLicense();
      assertEquals(2,lock.fLockLicenseResult.getResult());
      LicensingWizardPro wizard=new LicensingWizardPro(null,new LicenseHostPro(new LicenseReader(new File("none.key"),null,null),null),
          new ProductInfo("product","2.0"),null,null,null);
      wizard.pnlLicensingServer.setLicensingServer("127.0.0.1:"+port);
      wizard.fRequestPane=wizard.pnlLicensingServer;
      wizard.request();
      assertEquals(2,wizard.fRequestResult);
      assertTrue(wizard.fRequestMessage.contains("product"),wizard.fRequestMessage);
    } finally {
      server.stop();
    }
    LicenseLockWizard lock=new LicenseLockWizard(null,new ProductInfo("product","2.0"),"127.0.0.1:"+port);
    lock.lockLicense();
    assertEquals(3,lock.fLockLicenseResult.getResult());
  }
}
