package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.pro.panes.LicenseDeactivationProgressPane;
import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.gui.wizard.WizardDialog;

import java.awt.Frame;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * <p>LicenseDeactivationWizard - deactivates the host's license on this computer and tells the licensing facade, with
 * the license file and the deactivation key; shows the progress, then the facade's answer</p>
 */
public class LicenseDeactivationWizard extends WizardDialog {

  protected LicenseHostPro fLicenseHost;
  protected LicensingFacade fLicensingFacade;
  protected String fLogin;
  protected String fPassword;
  protected LicensingFacadeResult fDeactivationResult;
  protected LicenseDeactivationProgressPane pnlProgress=new LicenseDeactivationProgressPane();

  public LicenseDeactivationWizard(Frame aOwner,LicenseHostPro aLicenseHost,LicensingFacade aLicensingFacade,String aLogin,String aPassword) {
    super(aOwner);
    fLicenseHost=aLicenseHost;
    fLicensingFacade=aLicensingFacade;
    fLogin=aLogin;
    fPassword=aPassword;
    addPane(pnlProgress);
  }

  /**
   * Deactivates the license here and at the licensing facade; runs on the progress pane's thread.
   */
  public void deactivateOnline() {
    fDeactivationResult=null;
    try {
      License license=fLicenseHost.getLicense();
      if(license==null) {
        fDeactivationResult=new LicensingFacadeResult(3,"No license is installed",null);
        return;
      }
      byte[] licenseBytes=Files.readAllBytes(fLicenseHost.getLicenseReader().getLicenseFile().toPath());
      String deactivationKey=fLicenseHost.deactivateLicense();
      fDeactivationResult=fLicensingFacade.deactivateLicense(licenseBytes,deactivationKey,fLogin,fPassword,new HashMap());
    } catch(IOException | RuntimeException e) {
      fDeactivationResult=new LicensingFacadeResult(3,"The license cannot be deactivated: "+e.getMessage(),null);
    }
  }

  /**
   * Tells the user the facade's answer and ends the wizard with it.
   */
  public void processDeactivationResult() {
    LicensingFacadeResult result=fDeactivationResult!=null ? fDeactivationResult : new LicensingFacadeResult(3,"The deactivation was stopped",null);
    JOptionPane.showMessageDialog(this,result.getMessage(),getTitle(),result.getResult()==1 ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    finished(result.getResult()==1 ? 1 : 0);
  }
}
