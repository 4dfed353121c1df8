package com.jp.protection.pub.pro;

import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.util.HashMap;

/**
 * <p>LicensingServiceSupport - obtains a floating license from a licensing server</p>
 * <p>The obtain license result is 1 where a license was obtained, 2 where the server allocated none, 3 on a server error.</p>
 */
public class LicensingServiceSupport {

  protected String fLicensingServerAddress;
  protected LicensingServiceResult fObtainLicenseResult;
  protected byte[] fObtainedLicenseBytes;

  public void setLicensingServerAddress(String aAddress) {
    fLicensingServerAddress=aAddress;
  }

  /**
   * @return a provider, of the registered provider classes, for the server at the address
   */
  public LicensingServiceProvider createLicensingServiceProvider(String aAddress) {
    return LicensingServiceProviderFactory.getInstance().createProvider(aAddress);
  }

  public LicensingService createLicensingService(LicensingServiceProvider aProvider) {
    return aProvider.createLicensingService(new HashMap());
  }

  /**
   * Asks the service for a license of the product.
   *
   * @return true where one was obtained
   */
  public boolean obtainLicense(LicensingService aLicensingService,ProductInfo aProductInfo) {
    LicenseData.Request request=new LicenseData.Request(aProductInfo!=null ? aProductInfo.getProductID() : null,aProductInfo!=null ? aProductInfo.getProductVersion() : null);
    LicensingServiceResult.LicenseResult result=aLicensingService.getLicense(request,new HashMap());
    fObtainLicenseResult=result;
    fObtainedLicenseBytes=result.getResult()==1 && result.getResponse()!=null ? result.getResponse().getLicenseBytes() : null;
    return result.getResult()==1;
  }

  public LicensingServiceResult getObtainLicenseResult() {
    return fObtainLicenseResult;
  }

  /**
   * @return the bytes of the license file obtained, or null
   */
  public byte[] getObtainedLicenseBytes() {
    return fObtainedLicenseBytes;
  }
}
