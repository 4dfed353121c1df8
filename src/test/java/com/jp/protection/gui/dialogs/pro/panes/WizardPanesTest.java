/*
 * Checks the licensing wizard panes: they build with blank texts, the serial number and server
 * panes refuse empty input through error and accept filled input, and the server pane's combo box
 * fills from a UDP discovery. The discovery test points NetworkDiscovery at a loopback port
 * through its system properties and clears them in finally, so later tests get the broadcast
 * defaults again.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jp.protection.gui.dialogs.panes.LicensingWizardPane;

import dev.gui.wizard.WizardPane;
import dev.net.NetworkDiscovery;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.FloatingLicensingServer;

class WizardPanesTest {

  @Test
  void panesBuildWithBlankTextsAndOneName() {
    WizardPane[] panes={new LicensingWizardPane(),new SerialNumberWizardPane(),new LicensingServerWizardPane(),
        new LicensingWizardProgressPane(),new LicenseDeactivationProgressPane(),new LicenseLockProgressPane()};
    for(WizardPane pane : panes) {
      assertEquals("",pane.getName());
    }
    // every pane's name reads the same, so the licensing pane names itself as the next pane
    assertEquals(LicensingWizardPane.NAME,panes[0].next());
    // Label texts are a single space in these panes.
    assertEquals(" ",((LicensingWizardPane) panes[0]).getIssueName());
    assertEquals(" ",((SerialNumberWizardPane) panes[1]).lblSerialNumber.getText());
  }

  @Test
  void emptyFieldsAreRefusedFilledOnesTaken() {
    List<String> errors=new ArrayList<>();
    // error is overridden to collect messages, so the refusals are counted instead of shown.
    SerialNumberWizardPane serialNumber=new SerialNumberWizardPane() {
      protected void error(String aMessage) {
        errors.add(aMessage);
      }
    };
    LicensingServerWizardPane server=new LicensingServerWizardPane() {
      protected void error(String aMessage) {
        errors.add(aMessage);
      }
    };
    // A value of only spaces reads back as null. finish then returns 0 for both panes and reports
    // one error each; trimmed input such as SN-1 gives 1 and adds no error.
    serialNumber.setSerialNumber("   ");
    assertNull(serialNumber.getSerialNumber());
    assertEquals(0,serialNumber.finish());
    assertEquals(0,server.finish());
    assertEquals(List.of(" "," "),errors);
    serialNumber.setSerialNumber(" SN-1 ");
    server.setLicensingServer("127.0.0.1");
    assertEquals("SN-1",serialNumber.getSerialNumber());
    assertEquals(1,serialNumber.finish());
    assertEquals(1,server.finish());
    assertEquals(2,errors.size());
  }

  @Test
  void serverPaneListsTheServerThatAnswersItsDiscovery() throws Exception {
    int port;
    // A free UDP port is found by opening and closing a loopback DatagramSocket.
    try(DatagramSocket socket=new DatagramSocket(0,InetAddress.getLoopbackAddress())) {
      port=socket.getLocalPort();
    }
    // NetworkDiscovery reads these properties in its field initializers when it is constructed, so
    // they are set before the pane is built.
    System.setProperty(NetworkDiscovery.PROPERTY_ADDRESS,"127.0.0.1");
    System.setProperty(NetworkDiscovery.PROPERTY_PORT,String.valueOf(port));
    FloatingLicensingServer standin=new FloatingLicensingServer(port);
    try {
      LicensingServerWizardPane pane=new LicensingServerWizardPane();
      assertNull(pane.getLicensingServer());
      pane.cbxLicensingServer.start();
      // The loop polls up to 50 times at 100 ms, about 5 seconds, until the discovery has added an
      // item.
      for(int i=0;i<50 && pane.cbxLicensingServer.getItemCount()==0;i++) {
        Thread.sleep(100);
      }
      // An empty invokeAndWait returns only after the events already queued on the event thread
      // have run, such as adding the item, before the items are counted.
      SwingUtilities.invokeAndWait(() -> {});
      assertEquals(1,pane.cbxLicensingServer.getItemCount());
      // The listed address is the one the answer came from, as taken by listen from the datagram,
      // which here is 127.0.0.1.
      assertEquals("127.0.0.1",pane.getLicensingServer());
    } finally {
      standin.stop();
      System.clearProperty(NetworkDiscovery.PROPERTY_ADDRESS);
      System.clearProperty(NetworkDiscovery.PROPERTY_PORT);
    }
  }
}
