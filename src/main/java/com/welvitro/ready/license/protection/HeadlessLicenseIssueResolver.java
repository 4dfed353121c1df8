/*
 * Runs license activation, floating-license retrieval and deactivation from the console.
 * Activation and deactivation ask the user, or in silent activation read properties, whether to go
 * online through the licensing facade built from the connection config, or offline by printing
 * keys to email and, for activation, reading back a response file. Online calls install this
 * resolver on the license host only for the facade call and restore the previous one in a finally
 * block. Activation and floating results are saved through the host's license reader, and
 * exceptions from the chosen path become an InvalidLicenseException carrying their message.
 */
package com.welvitro.ready.license.protection;

import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.FacadeConnectionConfig;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.integration.HeadlessLicenseHostIssueResolver;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.util.CommandLineUtils;

import dev.entities.Customer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class HeadlessLicenseIssueResolver extends HeadlessLicenseHostIssueResolver
{
    /**
     * Built once in the constructor and used by both online activation and online deactivation.
     */
    private LicensingFacade licensingFacade;

    public HeadlessLicenseIssueResolver( ProductInfo productInfo, FacadeConnectionConfig facadeConnectionConfig )
    {
        // Starts from an empty Customer; the customer sent with online activation is read
        // separately on each call.
        super( productInfo, new Customer() );

        // Name, login and password are copied from the connection config so later facade calls can
        // pass getLogin and getPassword.
        setLicensingFacadeProviderName( facadeConnectionConfig.getName() );
        setLogin( facadeConnectionConfig.getLogin() );
        setPassword( facadeConnectionConfig.getPassword() );
        licensingFacade = facadeConnectionConfig.createProvider().getLicensingFacade();
    }

    public LicenseActivationResult activateLicense( LicenseHostPro licenseHostPro ) throws InvalidLicenseException
    {
        // Boolean.valueOf gives false for a missing value or anything other than "true", so
        // interactive mode is the default.
        boolean silentMode = Boolean.valueOf( CommandLineUtils.getEnvironmentProperty( "InstallInSilentMode" ) );

        boolean activateOnline = true;
        if( !silentMode )
        {
            // Only interactive mode prompts; silent mode always activates online.
            activateOnline = CommandLineUtils.promptForOnlineOrOffline( "Please choose how to activate license (Default: Online):", true );
        }
        try
        {
            if( activateOnline )
            {
                // silentMode also decides where customer details come from: system properties when
                // silent, console prompts otherwise.
                return activateOnline( licenseHostPro, silentMode );
            }
            else
            {
                return activateOffline( licenseHostPro );
            }
        }
        catch( Exception e )
        {
            // Covers failures from either path, including an unreadable activation file, and keeps
            // only the message.
            throw new InvalidLicenseException( "Failed to activate the license. Reason: " + e.getMessage() );
        }
    }

    private LicenseActivationResult activateOnline(LicenseHost licenseHost, boolean silentMode)
    {
        Customer customer = readCustomerInfo( silentMode );
        LicenseHostIssueResolver issueResolver = licenseHost.getIssueResolver();
        // This resolver is installed on the host only for the facade call, and finally restores
        // the previous one even if the call throws.
        licenseHost.setIssueResolver( this );
        try
        {
            // Sends the current license bytes, the customer, the host's activation key and the
            // stored login, password and arguments; the host is cast to LicenseHostPro to reach
            // its activation key.
            LicensingFacadeResult result = licensingFacade.activateLicense( getLicenseBytes( licenseHost ), customer, ( (LicenseHostPro)licenseHost ).getActivationKey(),
                    getLogin(), getPassword(), getArguments() );
            // Only result code 1 is handled as success; every other code returns the facade
            // message with a failed result.
            if( result.getResult() == 1 )
            {
                byte[] licenseBytes = result.getLicenseBytes();
                boolean licenseSaved = saveLicense( licenseHost.getLicenseReader(), licenseBytes );
                // Success carries an empty message, and its flag reports whether saving the
                // returned bytes worked, not just the server answer.
                return new LicenseActivationResult( "", licenseSaved );
            }
            else
            {
                return new LicenseActivationResult( result.getMessage(), false );
            }
        }
        finally
        {
            licenseHost.setIssueResolver( issueResolver );
        }
    }

    private Customer readCustomerInfo( boolean silentMode )
    {
        return silentMode ? CommandLineUtils.readCustomerInfoFromSystemProperties(): CommandLineUtils.readCustomerInfo();
    }

    private LicenseActivationResult activateOffline(LicenseHostPro licenseHostPro)
            throws IOException
    {
        // Offline activation has no network step: the user emails the printed license number and
        // activation key and then supplies the file from the response.
        System.out.println( "Please copy the following text into an email and send it to license-activation@vendor.example: \n" );
        System.out.println( "License Number: " + licenseHostPro.getLicense().getLicenseNumber() );
        System.out.println( "Activation Key: " + licenseHostPro.getActivationKey() );
        System.out.println( "" );

        String activationFile = CommandLineUtils.readLine( "Provide the path to the activation file (activate.key) from the response to proceed: " );
        // Quotes around a pasted path are stripped before the file is read; a missing file throws
        // IOException, which activateLicense wraps.
        byte[] activationFileBytes = FileUtils.readFileToByteArray( new File( CommandLineUtils.removeSingleAndDoubleQuotes( activationFile ) ) );

        boolean licenseSaved = saveLicense( licenseHostPro.getLicenseReader(), activationFileBytes );
        return new LicenseActivationResult( "", licenseSaved );
    }

    /**
     * @return <code>true</code> if the license was saved correctly to license directory
     */
    public boolean getFloatingLicense( LicenseHostPro licenseHostPro, String licensingServer ) throws InvalidLicenseException
    {
        LicensingServiceSupport licensingServiceSupport = licenseHostPro.getLicensingServiceSupport();
        // The same server address is set on the support object and used to build the provider,
        // which finally releases whatever the outcome.
        licensingServiceSupport.setLicensingServerAddress( licensingServer );
        LicensingServiceProvider licensingServiceProvider = licensingServiceSupport.createLicensingServiceProvider( licensingServer );
        try
        {
            // Success needs both a true obtainLicense result and non-null bytes; either failure
            // prints a reason to standard error and returns false instead of throwing.
            if( licensingServiceSupport.obtainLicense( licensingServiceSupport.createLicensingService( licensingServiceProvider ), getProductInfo() ) )
            {
                byte[] licenseBytes = licensingServiceSupport.getObtainedLicenseBytes();
                if( licenseBytes != null )
                {
                    return saveLicense( licenseHostPro.getLicenseReader(), licenseBytes );
                }
                System.err.println( "Failed to get license. Reason: " + getObtainLicenseFailureReason( licensingServiceSupport ) );
                return false;
            }
            else
            {
                System.err.println( "Failed to get license. Reason: " + getObtainLicenseFailureReason( licensingServiceSupport ) );
                return false;
            }
        }
        catch( Exception e )
        {
            // Exceptions from creating the service or saving the license become
            // InvalidLicenseException, and the provider is still released.
            throw new InvalidLicenseException( "Failed to get floating license. Reason: " + e.getMessage() );
        }
        finally
        {
            if( licensingServiceProvider != null )
            {
                licensingServiceProvider.release();
            }
        }
    }

    private String getObtainLicenseFailureReason( LicensingServiceSupport licensingServiceSupport )
    {
        // Codes 2 and 3 get fixed texts; any other code falls back to the message carried by the
        // result.
        switch( licensingServiceSupport.getObtainLicenseResult().getResult() )
        {
            case 2:
                return "No license is allocated in floating license server.";
            case 3:
                return "Internal server error occurred in floating license server.";
            default:
                return licensingServiceSupport.getObtainLicenseResult().getMessage();
        }
    }


    public boolean deactivateLicense( LicenseHostPro licenseHostPro, LicensedModule module ) throws InvalidLicenseException
    {
        System.out.println( "\nDeactivation of license:\n" );
        System.out.println( module.getModernName() + ": " + licenseHostPro.getLicense().getLicenseNumber() );
        // Declining here returns false before any online or offline step runs.
        boolean userConfirms = CommandLineUtils.userConfirmsToYesNoPrompt( "License will be removed from computer on deactivation.", "Are you sure you want to deactivate this license?" );

        if( !userConfirms )
        {
            System.out.println( "User cancelled deactivation." );
            return false;
        }

        // Unlike activation, deactivation always prompts, with no silent-mode check.
        boolean deactivateOnline = CommandLineUtils.promptForOnlineOrOffline( "Please choose how to deactivate license (Default: Online):", false );

        try
        {
            if( deactivateOnline )
            {
                return deactivateOnline( licenseHostPro );
            }
            else
            {
                return deactivateOffline( licenseHostPro, module );
            }
        }
        catch( Exception e )
        {
            throw new InvalidLicenseException( "Failed to deactivate license. Reason: " + e.getMessage() );
        }
    }

    private boolean deactivateOnline(LicenseHost licenseHostPro)
    {
        LicenseHostIssueResolver issueResolver = licenseHostPro.getIssueResolver();
        licenseHostPro.setIssueResolver( this );
        try
        {
            // deactivateLicense on the host is called while the arguments are built, and its
            // result is sent along with the current license bytes and the stored credentials.
            LicensingFacadeResult result = licensingFacade.deactivateLicense( getLicenseBytes( licenseHostPro ), ( (LicenseHostPro)licenseHostPro ).deactivateLicense(), getLogin(), getPassword(),
                    getArguments() );
            // Result code 1 counts as deactivated; any other code prints the server message and
            // returns false.
            if( result.getResult() == 1 )
            {
                return true;
            }
            System.out.println( "Could not deactivate license." + result.getMessage() );
            return false;
        }
        finally
        {
            licenseHostPro.setIssueResolver( issueResolver );
        }
    }

    private boolean deactivateOffline(LicenseHostPro licenseHostPro, LicensedModule module) throws IOException
    {
        System.out.println( "Please copy the following text into an email and send it to license-activation@vendor.example: \n" );
        System.out.println( "Product: " + module.getModernName() );
        System.out.println( "Activation Key: " + licenseHostPro.getActivationKey() );
        // The deactivation key comes from calling deactivateLicense on the host here, before the
        // user confirms the email was sent.
        System.out.println( "Deactivation Key: " + licenseHostPro.deactivateLicense() );
        System.out.println( "License Number: " + licenseHostPro.getLicense().getLicenseNumber() );
        System.out.println( "" );
        // Blocks until the user presses Enter; the input is discarded.
        CommandLineUtils.readLine( "Press 'Enter' to continue when email has been sent" );
        //there is no response from server, so just return true
        return true;
    }

}
