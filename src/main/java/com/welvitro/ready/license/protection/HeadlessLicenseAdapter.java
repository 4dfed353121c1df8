/*
 * Listens to license events from the protection library in headless mode and updates shared state
 * before passing each event on to the base LicenseAdapter. When a license becomes available,
 * silent activation on the host's issue resolver is turned off for the standard type and on for
 * every other type. When a license checks out, an old-style license is built from it and stored in
 * LicenseState, and a revoked lock is ignored while LicenseState is not yet checked.
 */
package com.welvitro.ready.license.protection;

import com.jp.protection.gui.dialogs.pro.DefaultLicenseHostIssueResolver;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.util.LicenseUtil;

public class HeadlessLicenseAdapter extends LicenseAdapter
{
    /**
     * Shared with the caller, so the stored license and the checked flag are visible outside this
     * listener.
     */
    private final LicenseState licenseState;
    private ProtectionLauncherAdapter launcherAdapter;

    public HeadlessLicenseAdapter( ProtectionLauncherAdapter launcherAdapter, LicenseState licenseState )
    {
        this.launcherAdapter = launcherAdapter;
        this.licenseState = licenseState;
    }

    @Override
    public void licenseAvailable( LicenseReader reader, String message )
    {
        // The property is lower-cased before it is compared with the enum name, so "Standard" and
        // "STANDARD" both count as standard; a missing property reads as empty and turns silent
        // activation on.
        if( reader.getLicense().getProperty( "LicenseType", "" ).toLowerCase().equals( ProtectionLicenseType.standard.name() ) )
        {
            updateSilentActivation( false );
        }
        else
        {
            updateSilentActivation( true );
        }

        super.licenseAvailable( reader, message );
    }

    @Override
    public void licenseNotLocked( LicenseHost licenseHost, License license, String message )
    {
        super.licenseNotLocked( licenseHost, license, message );
    }

    @Override
    public void licenseOk( LicenseHost licenseHost, License license )
    {
        com.garvarix.license4j.License oldStyleLicense = LicenseUtil.initOldStyleLicense( license );
        licenseState.setSoapUILicense( oldStyleLicense );
        super.licenseOk( licenseHost, license );
    }

    @Override
    public void licenseLockRevoked( LicenseHost licenseHost, License license, String message )
    {
        if( !licenseState.isChecked() )
        {
            // Skipping the base call leaves a revoked lock unhandled until a check has completed.
            return;
        }

        super.licenseLockRevoked( licenseHost, license, message );
    }

    @Override
    public void licenseExpired( LicenseHost licenseHost, License license )
    {
        super.licenseExpired( licenseHost, license );
    }

    @Override
    public void licenseLockExpired( LicenseHost licenseHost, License license, String message )
    {
        super.licenseLockExpired( licenseHost, license, message );
    }

    private void updateSilentActivation( boolean value )
    {
        // With no issue resolver there is nothing to configure; otherwise the resolver is cast to
        // DefaultLicenseHostIssueResolver, which fails for any other resolver type.
        if( launcherAdapter.getLicenseHost().getIssueResolver() == null )
        {
            return;
        }
        ( (DefaultLicenseHostIssueResolver)launcherAdapter.getLicenseHost().getIssueResolver() ).setSilentActivation( value );
    }
}
