/*
 * Sends license actions to a facade over HTTP and turns its answer into a LicensingFacadeResult.
 * Each public method builds a form with createForm, adds its own fields and hands the form to
 * post. Post encodes the form, sends it to the URL given at construction and parses the answered
 * properties. No state is kept between calls besides that URL.
 */
package com.jp.protection.pub.pro.integration;

import dev.entities.Customer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * <p>LicensingFacade - activates and deactivates licenses at the licensing facade's URL</p>
 * <p>Each request is an HTTP POST of a form: action (activate or deactivate), license (Base64 of the license file),
 * activationKey or deactivationKey (or, to request a license, serialNumber instead of license), login, password, the customer's fields and the arguments. The facade answers
 * properties: result, message and, for an activated license, license (Base64). Result 3 tells that the facade
 * could not be reached.</p>
 */
public class LicensingFacade {

  public static final String ACTION_ACTIVATE="activate";
  public static final String ACTION_DEACTIVATE="deactivate";
  public static final String ACTION_REQUEST="request";

  protected String fURL;

  public LicensingFacade(String aURL) {
    super();
    fURL=aURL;
  }

  public LicensingFacadeResult activateLicense(byte[] aLicenseBytes,Customer aCustomer,String aActivationKey,String aLogin,String aPassword,Map aArguments) {
    // Customer fields are put after activationKey, so a customer field of the same name replaces
    // it.
    Map form=createForm(ACTION_ACTIVATE,aLicenseBytes,aLogin,aPassword,aArguments);
    form.put("activationKey",aActivationKey);
    if(aCustomer!=null) {
      form.putAll(aCustomer.toHashMap());
    }
    return post(form);
  }

  public LicensingFacadeResult deactivateLicense(byte[] aLicenseBytes,String aDeactivationKey,String aLogin,String aPassword,Map aArguments) {
    Map form=createForm(ACTION_DEACTIVATE,aLicenseBytes,aLogin,aPassword,aArguments);
    form.put("deactivationKey",aDeactivationKey);
    return post(form);
  }

  public LicensingFacadeResult requestLicense(String aSerialNumber,Customer aCustomer,String aLogin,String aPassword,Map aArguments) {
    // A request carries no license bytes, so its license field stays null and post leaves it out
    // of the body.
    Map form=createForm(ACTION_REQUEST,null,aLogin,aPassword,aArguments);
    form.put("serialNumber",aSerialNumber);
    if(aCustomer!=null) {
      form.putAll(aCustomer.toHashMap());
    }
    return post(form);
  }

  protected Map createForm(String aAction,byte[] aLicenseBytes,String aLogin,String aPassword,Map aArguments) {
    // A LinkedHashMap keeps insertion order, so the body lists the arguments first, then action,
    // license, login and password. These four replace any argument of the same name.
    Map form=new LinkedHashMap();
    if(aArguments!=null) {
      form.putAll(aArguments);
    }
    form.put("action",aAction);
    form.put("license",aLicenseBytes!=null ? Base64.getEncoder().encodeToString(aLicenseBytes) : null);
    form.put("login",aLogin);
    form.put("password",aPassword);
    return form;
  }

  protected LicensingFacadeResult post(Map aForm) {
    StringBuilder body=new StringBuilder();
    for(Iterator iter=aForm.entrySet().iterator();iter.hasNext();) {
      Map.Entry entry=(Map.Entry) iter.next();
      // Null values are skipped rather than sent as "null". Keys and values are URL-encoded as
      // UTF-8, so a space becomes "+", giving for example action=activate&login=a+b.
      if(entry.getValue()!=null) {
        body.append(body.length()>0 ? "&" : "").append(URLEncoder.encode(String.valueOf(entry.getKey()),StandardCharsets.UTF_8))
            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()),StandardCharsets.UTF_8));
      }
    }
    try {
      HttpURLConnection connection=(HttpURLConnection) new URL(fURL).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      try(OutputStream out=connection.getOutputStream()) {
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
      // Any status other than 200 gives result 3, with the status in the message, and the answer
      // body is not read.
      if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK) {
        return new LicensingFacadeResult(3,"The licensing facade at "+fURL+" answered HTTP "+connection.getResponseCode(),null);
      }
      Properties answer=new Properties();
      try(InputStream in=connection.getInputStream()) {
        // Properties.load on a byte stream reads ISO-8859-1, with escapes for other characters.
        answer.load(new ByteArrayInputStream(in.readAllBytes()));
      }
      String license=answer.getProperty("license");
      // A missing result counts as 3. A result that is not an integer throws
      // NumberFormatException, and a license that is not valid Base64 throws
      // IllegalArgumentException. Both are caught below and also give result 3.
      return new LicensingFacadeResult(Integer.parseInt(answer.getProperty("result","3").trim()),answer.getProperty("message"),
          license!=null ? Base64.getDecoder().decode(license) : null);
    } catch(IOException | IllegalArgumentException e) {
      return new LicensingFacadeResult(3,"Cannot reach the licensing facade at "+fURL+": "+e.getMessage(),null);
    }
  }
}
