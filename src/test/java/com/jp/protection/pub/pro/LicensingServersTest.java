/*
 * Checks that two licensing back ends grant nothing and report an unreachable server once stopped.
 * The first test starts a facade server on a free port and reaches it through a provider built by
 * FacadeConnectionConfig. Activation and deactivation both answer result 2, and the same facade
 * answers result 3 after the server stops. The second test runs a floating server on a reserved
 * loopback port and obtains through LicensingServiceSupport while a proxy listener records each
 * callback. It then checks that an RMI provider cannot reach the stopped server.
 */
package com.jp.protection.pub.pro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.FacadeConnectionConfig;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderListener;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import dev.entities.Customer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.FloatingLicensingServer;
import standin.LicensingFacadeServer;

class LicensingServersTest {

  @Test
  void facadeRefusesActivationAndDeactivation() throws Exception {
    // Port 0 lets the server bind any free port, so the test never clashes with a fixed one; the
    // facade address is then taken from getURL.
    LicensingFacadeServer server=new LicensingFacadeServer(0);
    server.start();
    LicensingFacade facade=new FacadeConnectionConfig("facade",server.getURL(),"login","secret").createProvider().getLicensingFacade();
    try {
      // Creating the provider just above is expected to leave at least one facade provider
      // registered.
      assertTrue(LicensingFacadeProvider.hasProviders());
      Customer customer=new Customer();
      customer.setEmail("user@example.org");
      LicensingFacadeResult result=facade.activateLicense("number=L-1".getBytes(),customer,"AAAA-BBBB-CCCC-DDDD","login","secret",new HashMap());
      // Result 2 marks the refusal: the message echoes the activation key, and no license bytes
      // come back.
      assertEquals(2,result.getResult());
      assertTrue(result.getMessage().contains("AAAA-BBBB-CCCC-DDDD"),result.getMessage());
      assertNull(result.getLicenseBytes());
      result=facade.deactivateLicense("number=L-1".getBytes(),"EEEE-FFFF-0000-1111","login","secret",new HashMap());
      assertEquals(2,result.getResult());
      assertTrue(result.getMessage().contains("EEEE-FFFF-0000-1111"),result.getMessage());
    } finally {
      // Stopping in finally releases the port even when an assertion fails; the facade object
      // outlives the server and is used again below.
      server.stop();
    }
    // Against the stopped server the call returns a result instead of throwing: code 3 with a
    // "Cannot reach" message, even with a null customer and null parameters.
    LicensingFacadeResult result=facade.activateLicense(new byte[1],null,"KEY","login","secret",null);
    assertEquals(3,result.getResult());
    assertTrue(result.getMessage().startsWith("Cannot reach the licensing facade"),result.getMessage());
  }

  @Test
  void floatingServerAllocatesNoLicense() throws Exception {
    int port;
    // Binding and then closing a loopback socket on port 0 yields a port number that is free for
    // the floating server.
    try(ServerSocket socket=new ServerSocket(0,1,InetAddress.getLoopbackAddress())) {
      port=socket.getLocalPort();
    }
    LicensingServiceSupport support=new LicensingServiceSupport();
    FloatingLicensingServer server=new FloatingLicensingServer(port);
    try {
      LicensingServiceProvider provider=support.createLicensingServiceProvider("127.0.0.1:"+port);
      List<String> heard=new ArrayList<>();
      ((BasicLicensingServiceProvider) provider).addLicensingServiceProviderListener((LicensingServiceProviderListener) Proxy.newProxyInstance(
          getClass().getClassLoader(),new Class[] {LicensingServiceProviderListener.class},(p,m,a) -> {
            heard.add(m.getName());
            return null;
          }));
      // obtainLicense answers false when nothing is allocated; the result, code 2 with a message
      // naming the product, stays on the support object for reading afterwards.
      assertFalse(support.obtainLicense(support.createLicensingService(provider),new ProductInfo("product","2.0")));
      assertEquals(2,support.getObtainLicenseResult().getResult());
      assertTrue(support.getObtainLicenseResult().getMessage().contains("product"));
      assertNull(support.getObtainedLicenseBytes());
      // Release comes last so that licensingServiceReleased closes the sequence of obtained, got
      // and released.
      provider.release();
      assertEquals(List.of("licensingServiceObtained","licenseGot","licensingServiceReleased"),heard);
    } finally {
      server.stop();
    }
    // A fresh RMI provider on the same address can be initialised; it only fails when a service is
    // created, with IllegalStateException.
    LicensingServiceProvider provider=new RmiLicensingServiceProvider();
    provider.init("127.0.0.1:"+port,new HashMap());
    IllegalStateException e=assertThrows(IllegalStateException.class,() -> support.createLicensingService(provider));
    assertTrue(e.getMessage().startsWith("Cannot reach the licensing server"),e.getMessage());
  }
}
