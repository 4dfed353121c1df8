package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.panes.LicensingWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingWizardProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.SerialNumberWizardPane;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;

import java.awt.Frame;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * <p>LicensingWizardPro - the wizard that gets a license: the licensing options, the serial number, the licensing server
 * and the progress of the request</p>
 * <p>Finishing the serial number pane requests the license of the serial number from the licensing facade; finishing the
 * licensing server pane obtains a floating license from that server. A license received is saved as the host's license
 * file.</p>
 */
public class LicensingWizardPro extends WizardDialog {

  protected LicenseHostPro fLicenseHost;
  protected ProductInfo fProductInfo;
  protected LicensingFacade fLicensingFacade;
  protected String fLogin;
  protected String fPassword;
  protected boolean fSkipCustomerInfoForSerialNumbers=false;
  protected LicensingWizardPane pnlLicensing=new LicensingWizardPane();
  protected SerialNumberWizardPane pnlSerialNumber=new SerialNumberWizardPane();
  protected LicensingServerWizardPane pnlLicensingServer=new LicensingServerWizardPane();
  protected LicensingWizardProgressPane pnlProgress=new LicensingWizardProgressPane();
  protected WizardPane fRequestPane;
  protected int fRequestResult;
  protected String fRequestMessage;
  protected byte[] fLicenseBytes;

  public LicensingWizardPro(Frame aOwner,LicenseHostPro aLicenseHost,ProductInfo aProductInfo,LicensingFacade aLicensingFacade,String aLogin,String aPassword) {
    super(aOwner);
    fLicenseHost=aLicenseHost;
    fProductInfo=aProductInfo;
    fLicensingFacade=aLicensingFacade;
    fLogin=aLogin;
    fPassword=aPassword;
    pnlLicensing.setProductInfo(aProductInfo);
    addPane(pnlLicensing);
    addPane(pnlSerialNumber);
    addPane(pnlLicensingServer);
    addPane(pnlProgress);
  }

  public boolean isSkipCustomerInfoForSerialNumbers() {
    return fSkipCustomerInfoForSerialNumbers;
  }

  public void setSkipCustomerInfoForSerialNumbers(boolean aSkip) {
    fSkipCustomerInfoForSerialNumbers=aSkip;
  }

  /**
   * Sends the request of the pane finished; shows its progress.
   */
  protected void finished(int aResult) {
    fRequestPane=getCurrentPane();
    showPane(pnlProgress);
  }

  /**
   * Sends the request that the panes collected; runs on the progress pane's thread.
   */
  public void request() {
    fRequestResult=3;
    fLicenseBytes=null;
    try {
      if(fRequestPane==pnlLicensingServer) {
        LicensingServiceSupport support=fLicenseHost.getLicensingServiceSupport();
        LicensingServiceProvider provider=support.createLicensingServiceProvider(pnlLicensingServer.getLicensingServer());
        try {
          support.obtainLicense(support.createLicensingService(provider),fProductInfo);
        } finally {
          if(support.getObtainedLicenseBytes()==null) {
            provider.release(); // else it holds the floating license
          }
        }
        LicensingServiceResult result=support.getObtainLicenseResult();
        fRequestResult=result.getResult();
        fRequestMessage=result.getMessage();
        fLicenseBytes=support.getObtainedLicenseBytes();
      } else {
        LicensingFacadeResult result=fLicensingFacade.requestLicense(pnlSerialNumber.getSerialNumber(),null,fLogin,fPassword,new HashMap());
        fRequestResult=result.getResult();
        fRequestMessage=result.getMessage();
        fLicenseBytes=result.getLicenseBytes();
      }
    } catch(RuntimeException e) {
      fRequestMessage=e.getMessage();
    }
  }

  /**
   * Saves the license received, tells the user the result and ends the wizard with it.
   */
  public void processRequestResult() {
    int result=fRequestResult==1 && fLicenseBytes!=null ? 1 : 0;
    if(result==1) {
      try {
        fLicenseHost.getLicenseReader().saveLicense(fLicenseBytes);
      } catch(IOException e) {
        result=0;
        fRequestMessage="The license file "+fLicenseHost.getLicenseReader().getLicenseFile()+" cannot be written: "+e.getMessage();
      }
    }
    JOptionPane.showMessageDialog(this,fRequestMessage,getTitle(),result==1 ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    super.finished(result);
  }
}
