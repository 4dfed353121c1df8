package com.jp.protection.pub;

import com.jp.protection.security.SecurityProviderFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.crypto.Cipher;

/**
 * <p>LicenseReader - reads the license file and verifies its signature with the vendor's public key</p>
 * <p>A license file is a properties text: number, issued, expires and lockExpires (milliseconds), model,
 * activationKey, property.NAME for each property, and signature: the Base64 of the SHA-256 digest of the
 * other lines ("key=value\n", sorted by key), encrypted with the vendor's private key.</p>
 */
public class LicenseReader {

  public static final String KEY_NUMBER="number";
  public static final String KEY_ISSUED="issued";
  public static final String KEY_EXPIRES="expires";
  public static final String KEY_LOCK_EXPIRES="lockExpires";
  public static final String KEY_MODEL="model";
  public static final String KEY_ACTIVATION_KEY="activationKey";
  public static final String KEY_SIGNATURE="signature";
  public static final String PROPERTY_PREFIX="property.";

  protected File fLicenseFile;
  protected String fSecurityAlgorithm;
  protected byte[] fPublicKey;
  protected LicenseReaderIssueResolver fIssueResolver;

  /**
   * @param aPublicKey the X.509 encoding of the vendor's public key, or null where there is none
   */
  public LicenseReader(File aLicenseFile,String aSecurityAlgorithm,byte[] aPublicKey) {
    super();
    fLicenseFile=aLicenseFile;
    fSecurityAlgorithm=aSecurityAlgorithm;
    fPublicKey=aPublicKey;
  }

  public File getLicenseFile() {
    return fLicenseFile;
  }

  public LicenseReaderIssueResolver getIssueResolver() {
    return fIssueResolver;
  }

  public void setIssueResolver(LicenseReaderIssueResolver aIssueResolver) {
    fIssueResolver=aIssueResolver;
  }

  /**
   * @return the license, or null where no license file is installed
   * @throws IllegalStateException where the file cannot be read or does not verify
   */
  public License getLicense() {
    if(!fLicenseFile.isFile()) {
      return null;
    }
    Properties properties=new Properties();
    try {
      properties.load(new ByteArrayInputStream(Files.readAllBytes(fLicenseFile.toPath())));
    } catch(IOException | IllegalArgumentException e) {
      throw refuse("cannot be read: "+e.getMessage());
    }
    String signature=properties.getProperty(KEY_SIGNATURE);
    if(properties.getProperty(KEY_NUMBER)==null || signature==null) {
      throw refuse("cannot be read: it is not a license file");
    }
    properties.remove(KEY_SIGNATURE);
    verify(properties,signature);
    try {
      return createLicense(properties);
    } catch(NumberFormatException e) {
      throw refuse("cannot be read: "+e.getMessage());
    }
  }

  /**
   * Writes license bytes as the license file, where the next getLicense reads and verifies them.
   */
  public void saveLicense(byte[] aLicenseBytes) throws IOException {
    fLicenseFile.getAbsoluteFile().getParentFile().mkdirs();
    Files.write(fLicenseFile.toPath(),aLicenseBytes);
  }

  protected void verify(Properties aProperties,String aSignature) {
    if(fPublicKey==null || fPublicKey.length==0) {
      throw refuse("does not verify: no public key of the vendor is configured");
    }
    boolean valid;
    try {
      StringBuilder text=new StringBuilder();
      for(Iterator iter=new TreeSet(aProperties.stringPropertyNames()).iterator();iter.hasNext();) {
        String key=(String) iter.next();
        text.append(key).append('=').append(aProperties.getProperty(key)).append('\n');
      }
      byte[] digest=MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
      Cipher cipher=SecurityProviderFactory.getCipher(fSecurityAlgorithm);
      cipher.init(Cipher.DECRYPT_MODE,SecurityProviderFactory.getPublicKey(fSecurityAlgorithm,fPublicKey));
      valid=Arrays.equals(digest,cipher.doFinal(Base64.getDecoder().decode(aSignature.trim())));
    } catch(GeneralSecurityException | IllegalArgumentException e) {
      valid=false;
    }
    if(!valid) {
      throw refuse("does not verify: its signature is not the vendor's");
    }
  }

  protected LicenseImpl createLicense(Properties aProperties) {
    LicenseImpl license=new LicenseImpl();
    license.setLicenseNumber(aProperties.getProperty(KEY_NUMBER));
    license.setLicenseIssueDate(getDate(aProperties,KEY_ISSUED));
    license.setLicenseExpireDate(getDate(aProperties,KEY_EXPIRES));
    license.setLicenseLockExpireDate(getDate(aProperties,KEY_LOCK_EXPIRES));
    license.setUserLicensingModel(Integer.parseInt(aProperties.getProperty(KEY_MODEL,"0").trim()));
    license.setActivationKey(aProperties.getProperty(KEY_ACTIVATION_KEY));
    for(Iterator iter=aProperties.stringPropertyNames().iterator();iter.hasNext();) {
      String key=(String) iter.next();
      if(key.startsWith(PROPERTY_PREFIX)) {
        license.setProperty(key.substring(PROPERTY_PREFIX.length()),aProperties.getProperty(key));
      }
    }
    return license;
  }

  protected static Date getDate(Properties aProperties,String aKey) {
    String value=aProperties.getProperty(aKey);
    return value!=null ? new Date(Long.parseLong(value.trim())) : null;
  }

  /**
   * Tells the issue resolver, where one is set, and gives the exception to throw.
   */
  protected RuntimeException refuse(String aReason) {
    String message="The license file "+fLicenseFile.getAbsolutePath()+" "+aReason;
    if(fIssueResolver!=null) {
      fIssueResolver.licenseReadFailed(this,message);
    }
    return new IllegalStateException(message);
  }
}
