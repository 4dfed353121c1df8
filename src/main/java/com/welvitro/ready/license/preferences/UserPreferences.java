package com.welvitro.ready.license.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * <p>UserPreferences - what the user's installations recorded per module: the installation type (a LicenseType
 * ordinal, -1 where no license was ever installed) and the product versions of the trial and pro licenses</p>
 * <p>Kept in the user's java.util.prefs (under user.home); each setter writes them through.</p>
 */
public class UserPreferences
{
    public static final String NODE = "com/welvitro/ready/license";
    public static final String INSTALLATION_TYPE = "installationType.";
    public static final String TRIAL_VERSION = "trialVersion.";
    public static final String PRO_VERSION = "proVersion.";

    private final Preferences fPreferences = Preferences.userRoot().node( NODE );

    public int getInstallationType( String aModule )
    {
        return fPreferences.getInt( INSTALLATION_TYPE + aModule, -1 );
    }

    public void setInstallationType( String aModule, int aInstallationType ) throws BackingStoreException
    {
        put( INSTALLATION_TYPE + aModule, String.valueOf( aInstallationType ) );
    }

    public String getTrialVersion( String aModule )
    {
        return fPreferences.get( TRIAL_VERSION + aModule, null );
    }

    public void setTrialVersion( String aModule, String aVersion ) throws BackingStoreException
    {
        put( TRIAL_VERSION + aModule, aVersion );
    }

    public String getVersionForProLicense( String aModule )
    {
        return fPreferences.get( PRO_VERSION + aModule, null );
    }

    public void setVersionForProLicense( String aModule, String aVersion ) throws BackingStoreException
    {
        put( PRO_VERSION + aModule, aVersion );
    }

    private void put( String aKey, String aValue ) throws BackingStoreException
    {
        fPreferences.put( aKey, aValue );
        fPreferences.flush();
    }
}
