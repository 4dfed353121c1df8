/*
 * Stand-in of the licensing facade server: the server that LicensingFacade activates and deactivates licenses at.
 * The vendor's server cannot be had; this one takes the same requests (HTTP POST of a form) on a loopback port and
 * refuses every one, as a licence server stand-in must. Start: see README, "Stand-ins".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * <p>LicensingFacadeServer - a licensing facade that refuses every activation and deactivation</p>
 */
public class LicensingFacadeServer {

  public static final int DEFAULT_PORT=8090;

  protected HttpServer fServer;

  public LicensingFacadeServer(int aPort) throws IOException {
    fServer=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),aPort),0);
    fServer.createContext("/",this::handle);
  }

  public void start() {
    fServer.start();
  }

  public void stop() {
    fServer.stop(0);
  }

  public String getURL() {
    return "http://127.0.0.1:"+fServer.getAddress().getPort()+"/facade";
  }

  protected void handle(HttpExchange aExchange) throws IOException {
    if(!"POST".equals(aExchange.getRequestMethod())) {
      aExchange.sendResponseHeaders(405,-1);
      aExchange.close();
      return;
    }
    Map form=new HashMap();
    String body=new String(aExchange.getRequestBody().readAllBytes(),StandardCharsets.UTF_8);
    for(String pair : body.split("&")) {
      int index=pair.indexOf('=');
      if(index>0) {
        form.put(URLDecoder.decode(pair.substring(0,index),StandardCharsets.UTF_8),URLDecoder.decode(pair.substring(index+1),StandardCharsets.UTF_8));
      }
    }
    Properties answer=new Properties();
    String action=(String) form.get("action");
    if("request".equals(action)) {
      answer.setProperty("result","2");
      answer.setProperty("message","No license issued for serial number "+form.get("serialNumber")+": this licensing facade stand-in issues none");
    } else if(form.get("license")==null) {
      answer.setProperty("result","3");
      answer.setProperty("message","The request holds no license");
    } else if("activate".equals(action)) {
      answer.setProperty("result","2");
      answer.setProperty("message","Activation refused for activation key "+form.get("activationKey")+": this licensing facade stand-in activates no license");
    } else if("deactivate".equals(action)) {
      answer.setProperty("result","2");
      answer.setProperty("message","Deactivation refused for deactivation key "+form.get("deactivationKey")+": this licensing facade stand-in has no activation to remove");
    } else {
      answer.setProperty("result","3");
      answer.setProperty("message","Unknown action "+action);
    }
    ByteArrayOutputStream bytes=new ByteArrayOutputStream();
    answer.store(bytes,null);
    aExchange.sendResponseHeaders(200,bytes.size());
    try(OutputStream out=aExchange.getResponseBody()) {
      bytes.writeTo(out);
    }
  }

  /**
   * @param args the port, 8090 by default
   */
  public static void main(String[] args) throws IOException {
    LicensingFacadeServer server=new LicensingFacadeServer(args.length>0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    server.start();
    System.out.println("Licensing facade stand-in (refuses every request) at "+server.getURL());
  }
}
