package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.pro.panes.LicenseLockProgressPane;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import dev.gui.wizard.WizardDialog;

import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * <p>LicenseLockWizard - locks a floating license of the product at the licensing server to this computer; shows the
 * progress, then the server's answer (its ticket where the lock was granted)</p>
 */
public class LicenseLockWizard extends WizardDialog {

  protected ProductInfo fProductInfo;
  protected String fLicensingServer;
  protected LicensingServiceSupport fLicensingServiceSupport=new LicensingServiceSupport();
  protected LicensingServiceResult fLockLicenseResult;
  protected LicensingServiceProvider fLicensingServiceProvider;
  protected LicenseLockProgressPane pnlProgress=new LicenseLockProgressPane();

  /**
   * @param aLicensingServer the licensing server's address, "host[:port]"
   */
  public LicenseLockWizard(Frame aOwner,ProductInfo aProductInfo,String aLicensingServer) {
    super(aOwner);
    fProductInfo=aProductInfo;
    fLicensingServer=aLicensingServer;
    addPane(pnlProgress);
  }

  /**
   * Asks the licensing service to lock the license; runs on the progress pane's thread.
   */
  public void lockLicense() {
    fLockLicenseResult=null;
    LicensingServiceProvider provider=null;
    try {
      provider=fLicensingServiceSupport.createLicensingServiceProvider(fLicensingServer);
      fLockLicenseResult=fLicensingServiceSupport.createLicensingService(provider).lockLicense(
          new LicenseData.Request(fProductInfo.getProductID(),fProductInfo.getProductVersion()),new HashMap());
    } catch(RuntimeException e) {
      fLockLicenseResult=new LicensingServiceResultImpl(3,e.getMessage(),null);
    }
    if(fLockLicenseResult.getResult()==1) {
      fLicensingServiceProvider=provider; // releasing it would unlock the license
    } else if(provider!=null) {
      provider.release();
    }
  }

  /**
   * Tells the user the server's answer and ends the wizard with it.
   */
  public void processLockLicenseResult() {
    LicensingServiceResult result=fLockLicenseResult!=null ? fLockLicenseResult : new LicensingServiceResultImpl(3,"The lock was stopped",null);
    boolean locked=result.getResult()==1;
    JOptionPane.showMessageDialog(this,locked ? result.getMessage()+" ("+result.getTicket()+")" : result.getMessage(),getTitle(),
        locked ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    finished(locked ? 1 : 0);
  }
}
