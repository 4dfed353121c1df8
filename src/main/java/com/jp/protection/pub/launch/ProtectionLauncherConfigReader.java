package com.jp.protection.pub.launch;

import com.jp.protection.pub.ProductInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

/**
 * <p>ProtectionLauncherConfigReader - reads a launcher configuration from a resource, in plain properties:</p>
 * <pre>
 * licenseFile=PATH                the license file; a relative path is taken from user.home
 * productID=ID, productVersion=V  the product
 * publicKey=BASE64                the X.509 encoding of the vendor's public key; empty where there is none
 * facade.N.name, facade.N.url, facade.N.login, facade.N.password               licensing facades, N from 0
 * licensingServer.N.name, .address, .login, .password, .default (true/false)   floating licensing servers, N from 0
 * </pre>
 */
public class ProtectionLauncherConfigReader {

  protected byte[] fDecryptKeyBytes;
  protected String fSecurityAlgorithm;

  /**
   * Keeps the key of an encrypted configuration; configurations are read in plain form.
   */
  public void setDecryptKeyBytes(byte[] aDecryptKeyBytes) {
    fDecryptKeyBytes=aDecryptKeyBytes;
  }

  /**
   * @param aSecurityAlgorithm the algorithm of the vendor's key, as "ALGORITHM - PROVIDER - KEYSIZE"
   */
  public void setSecurityAlgorithm(String aSecurityAlgorithm) {
    fSecurityAlgorithm=aSecurityAlgorithm;
  }

  /**
   * @param aPath the resource's path, as Class.getResourceAsStream takes it
   */
  public ProtectionLauncherConfig read(Class aClass,String aPath) throws IOException {
    Properties properties=new Properties();
    try(InputStream in=aClass.getResourceAsStream(aPath)) {
      if(in==null) {
        throw new FileNotFoundException("No launcher configuration "+aPath);
      }
      properties.load(in);
    }
    File licenseFile=new File(properties.getProperty("licenseFile",""));
    if(!licenseFile.isAbsolute()) {
      licenseFile=new File(System.getProperty("user.home"),licenseFile.getPath());
    }
    String publicKey=properties.getProperty("publicKey","").trim();
    List facades=new ArrayList();
    for(int i=0;properties.getProperty("facade."+i+".url")!=null;i++) {
      String prefix="facade."+i+".";
      facades.add(new FacadeConnectionConfig(properties.getProperty(prefix+"name"),properties.getProperty(prefix+"url"),
          properties.getProperty(prefix+"login"),properties.getProperty(prefix+"password")));
    }
    List servers=new ArrayList();
    for(int i=0;properties.getProperty("licensingServer."+i+".address")!=null;i++) {
      String prefix="licensingServer."+i+".";
      servers.add(new LicensingServerConnectionConfig(properties.getProperty(prefix+"name"),properties.getProperty(prefix+"address"),
          properties.getProperty(prefix+"login"),properties.getProperty(prefix+"password"),Boolean.parseBoolean(properties.getProperty(prefix+"default"))));
    }
    return new ProtectionLauncherConfig(licenseFile,new ProductInfo(properties.getProperty("productID"),properties.getProperty("productVersion")),
        publicKey.length()>0 ? Base64.getDecoder().decode(publicKey) : null,fSecurityAlgorithm,
        facades.isEmpty() ? null : (FacadeConnectionConfig[]) facades.toArray(new FacadeConnectionConfig[0]),
        servers.isEmpty() ? null : (LicensingServerConnectionConfig[]) servers.toArray(new LicensingServerConnectionConfig[0]));
  }
}
