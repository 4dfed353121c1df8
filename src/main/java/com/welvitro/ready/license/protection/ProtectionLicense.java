/*
 * Runs the license check through the injected protection support and records the outcome in a
 * shared LicenseState, and answers expiry and start-date questions from the license that support
 * reads. The library security settings are applied once when the class loads and again at the
 * start of every check. The state arrives through the constructor and the protection support
 * through an injected setter, which must have run before any check.
 */
package com.welvitro.ready.license.protection;

import com.google.inject.Inject;
import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.security.SecurityProviderFactory;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.awt.HeadlessException;
import java.util.Date;

public class ProtectionLicense {

    static {
        // Turns off the Bouncy Castle provider and turns on the Java 6 context in the library;
        // both are static settings for the whole process.
        SecurityProviderFactory.setUseBouncyCastleSecurityProvider( false );
        LicenseHostPro.setUseJava6Context( true );
    }

    private SoapuiProtectionSupport soapuiProtectionSupport;
    protected final LicenseState licenseState;

    @Inject
    public ProtectionLicense( LicenseState licenseState )
    {
        this.licenseState = licenseState;
    }

    @Inject
    public void setSoapuiProtectionSupport( SoapuiProtectionSupport soapuiProtectionSupport )
    {
        this.soapuiProtectionSupport = soapuiProtectionSupport;
    }

    public boolean checkLicense( boolean isCommandLine ) throws InvalidLicenseException
    {
        SecurityProviderFactory.setUseBouncyCastleSecurityProvider( false );
        LicenseHostPro.setUseJava6Context( true );

        // Cleared first so a failure during init or the check cannot leave an earlier success in
        // place.
        licenseState.setChecked( false );

        try
        {
            soapuiProtectionSupport.init();
            // The flag passed in tells the support whether the caller runs from the command line;
            // its answer is stored and returned.
            licenseState.setChecked( soapuiProtectionSupport.checkHeadlessLicense( isCommandLine ) );
            return licenseState.isChecked();
        } catch( ExpireDateNotSetException e )
        {
            // A missing expiry date gets a fixed message, while other exceptions keep their own
            // message.
            throw new InvalidLicenseException( "Expiry date is missing in the license, please contact support: https://support.example/message/?prod=ReadyAPI" );
        } catch (HeadlessException e) {
            // A HeadlessException is only printed and reported as an unchecked license, not
            // thrown.
            System.err.println(e);
            licenseState.setChecked( false );
        } catch ( Exception e )
        {
            throw new InvalidLicenseException( e.getMessage() );
        }

        return licenseState.isChecked();
    }

    public SoapuiProtectionSupport getSoapuiProtectionSupport()
    {
        return soapuiProtectionSupport;
    }

    public boolean checkLicenseExpired()
    {
        try
        {
            License license = soapuiProtectionSupport.readLicense();

            // A missing license, a missing expiry date, or an expiry before now all count as
            // expired.
            return license == null || ( license.getLicenseExpireDate() == null ) || ( license.getLicenseExpireDate().before( new Date() ) );
        }
        catch( Exception e )
        {
            //an unreadable license is treated as expired
            return true;
        }
    }

    public boolean isStartDateInFuture()
    {
        try
        {
            License license = soapuiProtectionSupport.readLicense();
            // True only when the issue date lies after the current time.
            return license.getLicenseIssueDate().after( new Date() );
        }
        catch( Exception e )
        {
            //an unreadable license is treated as not yet started
            return true;
        }
    }

}
