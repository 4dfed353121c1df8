package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

/**
 * <p>LicenseHostPro - a license host for activated and floating licenses</p>
 * <p>A license of a model other than evaluation carries the activation key that it was activated with; it passes on
 * the computers whose activation lock keys give that key, until it is deactivated here or its lock expires. The secret
 * storage, a properties file beside the license file (its .key replaced by .dat), keeps what the host records.</p>
 */
public class LicenseHostPro extends LicenseHost {

  public static final String PROPERTY_PRODUCT_VERSION="ProductVersion";

  protected static boolean fUseJava6Context=false;

  protected ProductInfo fProductInfo;
  protected LicensingServiceSupport fLicensingServiceSupport;

  public LicenseHostPro(LicenseReader aLicenseReader,LicenseHostListener aLicenseListener) {
    super(aLicenseReader,aLicenseListener);
  }

  public static void setUseJava6Context(boolean aUseJava6Context) {
    fUseJava6Context=aUseJava6Context;
  }

  public void setProductInfo(ProductInfo aProductInfo) {
    fProductInfo=aProductInfo;
  }

  public LicensingServiceSupport getLicensingServiceSupport() {
    if(fLicensingServiceSupport==null) {
      fLicensingServiceSupport=new LicensingServiceSupport();
    }
    return fLicensingServiceSupport;
  }

  protected boolean checkLicenseLock(License aLicense) {
    LicenseImpl license=(LicenseImpl) aLicense;
    if(!checkProductVersions(license)) {
      fLicenseListener.licenseExpired(this,license);
      return false;
    }
    if(license.getUserLicensingModel()==LicenseImpl.USER_LICENSING_MODEL_EVALUATION) {
      return true;
    }
    String activationKey=license.getActivationKey();
    if(activationKey==null || !Arrays.asList(getActivationLockKeys(license)).contains(activationKey)) {
      fLicenseListener.licenseNotLocked(this,license,"License "+license.getLicenseNumber()+" is not activated on this computer");
      return false;
    }
    if(activationKey.equals(loadSecretStorageProperty(getRevokedKey(license),null))) {
      fLicenseListener.licenseLockRevoked(this,license,"License "+license.getLicenseNumber()+" was deactivated on this computer");
      return false;
    }
    Date lockExpireDate=license.getLicenseLockExpireDate();
    if(lockExpireDate!=null && lockExpireDate.before(new Date())) {
      fLicenseListener.licenseLockExpired(this,license,"The lock of license "+license.getLicenseNumber()+" expired on "+lockExpireDate);
      return false;
    }
    String useCountKey="useCount["+license.getLicenseNumber()+"]";
    saveSecretStorageProperty(useCountKey,String.valueOf(Long.parseLong(loadSecretStorageProperty(useCountKey,"0"))+1));
    return true;
  }

  protected boolean checkProductVersions(LicenseImpl aLicense) {
    String version=aLicense.getProperty(PROPERTY_PRODUCT_VERSION,null);
    if(version==null || fProductInfo==null || fProductInfo.getProductVersion()==null) {
      return true;
    }
    try {
      int curVer=Integer.parseInt(fProductInfo.getProductVersion().split("\\.")[0].trim());
      return checkProductVersionsImpl(aLicense,version,curVer-Integer.parseInt(version.split("\\.")[0].trim()),curVer);
    } catch(NumberFormatException e) {
      return true;
    }
  }

  /**
   * @param aVersion the product version that the license is for
   * @param aDelta how many major versions the product is past it
   * @param aCurVer the product's major version
   * @return true where the license covers the product's version: its own major version and the earlier ones
   */
  protected boolean checkProductVersionsImpl(LicenseImpl aLicense,String aVersion,int aDelta,int aCurVer) {
    return aDelta<=0;
  }

  /**
   * @return this computer's lock keys
   */
  protected long[] getActivationLockKeys() {
    String host=System.getenv("HOSTNAME")!=null ? System.getenv("HOSTNAME") : String.valueOf(System.getenv("COMPUTERNAME"));
    String computer=System.getProperty("os.name")+System.getProperty("os.arch")+host;
    return new long[] {(computer+System.getProperty("user.name")).hashCode(),computer.hashCode()};
  }

  /**
   * @return the activation keys that the license may carry on this computer
   */
  public String[] getActivationLockKeys(LicenseImpl aLicense) {
    long[] lockKeys=getActivationLockKeys();
    String[] result=new String[lockKeys.length];
    for(int i=0;i<lockKeys.length;i++) {
      result[i]=createKey(aLicense.getLicenseNumber(),lockKeys[i]);
    }
    return result;
  }

  /**
   * @return the activation key of the license on this computer, the one that activation asks for
   */
  public String getActivationKey() {
    return createKey(getLicense().getLicenseNumber(),getActivationLockKeys()[0]);
  }

  /**
   * Deactivates the license on this computer: it no longer passes here.
   *
   * @return the deactivation key that proves it to the vendor
   */
  public String deactivateLicense() {
    License license=getLicense();
    String activationKey=String.valueOf(license.getActivationKey());
    saveSecretStorageProperty(getRevokedKey(license),activationKey);
    return createKey(license.getLicenseNumber(),("deactivated:"+activationKey).hashCode());
  }

  protected static String getRevokedKey(License aLicense) {
    return "revoked["+aLicense.getLicenseNumber()+"]";
  }

  /**
   * @return the key of a license number and a lock key: eight bytes of their SHA-256 digest, as XXXX-XXXX-XXXX-XXXX
   */
  protected static String createKey(String aLicenseNumber,long aLockKey) {
    byte[] digest;
    try {
      digest=MessageDigest.getInstance("SHA-256").digest((aLicenseNumber+":"+aLockKey).getBytes(StandardCharsets.UTF_8));
    } catch(NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    StringBuilder result=new StringBuilder();
    for(int i=0;i<8;i++) {
      if(i>0 && i%2==0) {
        result.append('-');
      }
      result.append(String.format("%02X",digest[i]));
    }
    return result.toString();
  }

  protected File getSecretStorageFile() {
    String path=fLicenseReader.getLicenseFile().getAbsolutePath();
    return new File(path.endsWith(".key") ? path.substring(0,path.length()-4)+".dat" : path+".dat");
  }

  protected Properties loadSecretStorage() {
    Properties properties=new Properties();
    File file=getSecretStorageFile();
    if(file.isFile()) {
      try(InputStream in=new FileInputStream(file)) {
        properties.load(in);
      } catch(IOException e) {
        throw new IllegalStateException("The secret storage "+file+" cannot be read: "+e.getMessage(),e);
      }
    }
    return properties;
  }

  public String loadSecretStorageProperty(String aKey,String aDefault) {
    return loadSecretStorage().getProperty(aKey,aDefault);
  }

  /**
   * @param aValue the value, or null to remove the property
   */
  public void saveSecretStorageProperty(String aKey,String aValue) {
    Properties properties=loadSecretStorage();
    if(aValue!=null) {
      properties.setProperty(aKey,aValue);
    } else {
      properties.remove(aKey);
    }
    File file=getSecretStorageFile();
    file.getParentFile().mkdirs();
    try(OutputStream out=new FileOutputStream(file)) {
      properties.store(out,null);
    } catch(IOException e) {
      throw new IllegalStateException("The secret storage "+file+" cannot be written: "+e.getMessage(),e);
    }
  }
}
