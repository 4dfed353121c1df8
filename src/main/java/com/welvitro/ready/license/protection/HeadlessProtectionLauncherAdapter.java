/*
 * Wraps a HeadlessProtectionLauncher behind ProtectionLauncherAdapter for one licensed module,
 * mostly by delegating to the launcher. The constructor applies an optional system-property
 * override to the first facade connection URL before the launcher is built. The launcher's license
 * host is replaced by an inner LicenseHostPro subclass that reads this adapter's module and, for
 * every module but one, mixes the system user name and a stored activation time into its
 * activation lock keys. Deactivation builds a HeadlessLicenseIssueResolver from the launcher's
 * product info and first facade config.
 */
package com.welvitro.ready.license.protection;

import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.HeadlessProtectionLauncher;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.awt.Component;

public class HeadlessProtectionLauncherAdapter implements ProtectionLauncherAdapter
{
    /**
     * System property whose non-empty value replaces the URL of the first facade connection
     * config.
     */
    public static final String LICENSE_SERVER_FACADE_URL_PROPERTY_NAME = "licenseServerFacadeURL";
    /**
     * Key in the host's secret storage under which the activation time, in milliseconds, is kept.
     */
    public static final String ACTIVATION_TIME_PROPERTY_NAME = "activationTime";

    private final ProtectionLauncherConfig launcherConfig;
    private final LicensedModule licensedModule;
    private HeadlessProtectionLauncher protectionLauncher;

    public HeadlessProtectionLauncherAdapter( ProtectionLauncherConfig launcherConfig, LicensedModule licensedModule )
    {
        this.launcherConfig = launcherConfig;

        // Runs after launcherConfig is set and before the launcher is created, so the launcher is
        // built from a config whose first facade URL already holds any override.
        applyLicenseServerUrlOverride();

        this.licensedModule = licensedModule;
        // Created after licensedModule is assigned; the inner host class reads that field.
        protectionLauncher = createProtectionLauncher();
    }

    @Override
    public LicenseReader getLicenseReader()
    {
        return protectionLauncher.getLicenseReader();
    }

    @Override
    public ProductInfo getProductInfo()
    {
        return protectionLauncher.getProductInfo();
    }

    @Override
    public boolean checkLicense( boolean b )
    {
        return protectionLauncher.checkLicense( b );
    }

    @Override
    public LicenseHostPro getLicenseHost()
    {
        return (LicenseHostPro)protectionLauncher.getLicenseHost();
    }

    @Override
    public int deactivateLicense( Component parent ) throws InvalidLicenseException
    {

        // A new resolver is built on each call from the first facade connection config; an
        // InvalidLicenseException from it propagates.
        HeadlessLicenseIssueResolver issueResolver = new HeadlessLicenseIssueResolver( protectionLauncher.getProductInfo(), protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0] );
        if( issueResolver.deactivateLicense( getLicenseHost(), licensedModule ) )
        {
            // Returns 2 when the resolver reports deactivation and 0 otherwise, including when the
            // user cancels; the parent component is not used.
            return 2;
        }
        return 0;
    }

    @Override
    public void replaceDefaultLicenseListener( LicenseAdapter licenseAdapter )
    {
        protectionLauncher.replaceDefaultLicenseListener( licenseAdapter );
    }

    @Override
    public ProtectionLauncherConfig getLauncherConfig()
    {
        return launcherConfig;
    }

    @Override
    public void init()
    {
        protectionLauncher.init();
    }

    @Override
    public void initLicenseListener( LicenseState state )
    {
        // The new listener shares this adapter and the given state and replaces the launcher's
        // default listener.
        replaceDefaultLicenseListener( new HeadlessLicenseAdapter( this, state ) );
    }

    protected HeadlessProtectionLauncher createProtectionLauncher()
    {
        // The anonymous subclass overrides host creation so the launcher builds its host through
        // createReadyApiLicenseHost, passing its own reader and listener fields; a subclass of
        // this adapter can override that method to supply another host.
        return new HeadlessProtectionLauncher( launcherConfig, null )
        {
            @Override
            protected LicenseHost createLicenseHost()
            {
                return createReadyApiLicenseHost( fLicenseReader, fLicenseListener );
            }

        };
    }

    protected LicenseHost createReadyApiLicenseHost( LicenseReader reader, LicenseHostListener listener )
    {
        return new ReadyApiLicenseHostPro( reader, listener );
    }

    private void applyLicenseServerUrlOverride()
    {
        // A missing or empty property leaves the configured URL unchanged.
        String licenseServerUrl = System.getProperty( LICENSE_SERVER_FACADE_URL_PROPERTY_NAME, null );
        if( licenseServerUrl != null && licenseServerUrl.length() > 0 )
        {
            launcherConfig.getFacadeConnectionConfigs()[0].setURL( licenseServerUrl );
        }
    }

    /**
     * Title-cases the first character of each word, where words split at any char in seps, or at
     * whitespace when seps is null; with an empty array nothing is a separator, so only the first
     * character changes, e.g. "john smith" gives "John Smith" with null and "John smith" with an
     * empty array.
     */
    private String capitalizeWords( String input, char[] seps )
    {
        if( input == null || input.length() == 0 )
        {
            return input;
        }

        int strLen = input.length();
        final StringBuilder buffer = new StringBuilder( strLen );
        boolean capitalizeNext = true;
        int seplen = seps == null ? 0 : seps.length;

        for( int i = 0; i < strLen; i++ )
        {
            char ch = input.charAt( i );
            boolean found = false;
            if( seps != null )
            {
                for( int j = 0; j < seplen; j++ )
                {
                    if( ch == seps[j] )
                    {
                        found = true;
                        break;
                    }
                }
            }
            else
            {
                found = Character.isWhitespace( ch );
            }
            if( found )
            {
                buffer.append( ch );
                capitalizeNext = true;
            }
            else if( capitalizeNext )
            {
                buffer.append( Character.toTitleCase( ch ) );
                capitalizeNext = false;
            }
            else
            {
                buffer.append( ch );
            }
        }

        return buffer.toString();
    }

    /**
     * Customized LicenseHostPro with additional activation locks.
     */
    public class ReadyApiLicenseHostPro extends LicenseHostPro
    {
        public ReadyApiLicenseHostPro( LicenseReader reader, LicenseHostListener listener )
        {
            super( reader, listener );
        }

        @Override
        public String[] getActivationLockKeys( LicenseImpl li )
        {
            return super.getActivationLockKeys( li );
        }

        /**
         * This is additional security check on licensed modules:
         * system user name + activation time.
         */
        @Override
        protected long[] getActivationLockKeys()
        {
            // This module keeps the library's default lock keys and skips the user-name and
            // activation-time scheme.
            if( licensedModule == LicensedModule.ReadyAPIServer )
            {
                return super.getActivationLockKeys();
            }

            String userName = System.getProperty( "user.name", "user" );

            // A stored activation time is reused, so the keys stay the same across runs.
            String activationTimeStr = loadSecretStorageProperty( ACTIVATION_TIME_PROPERTY_NAME, null );
            // A new time is created only when none is stored and either the module is neither of
            // the two tested in isNotSoapUiOrLoadUi or the useCount entry is missing; otherwise,
            // with nothing stored, the keys come from the user name alone.
            if( ( activationTimeStr == null ) && ( isNotSoapUiOrLoadUi() || isUseCountMissing() ) )
            {
                //generate new
                activationTimeStr = String.valueOf( System.currentTimeMillis() );
                saveSecretStorageProperty( ACTIVATION_TIME_PROPERTY_NAME, activationTimeStr );
            }
            if( activationTimeStr != null )
            {
                // For example, user "alice" with stored time "12345" gives "alice12345" as the
                // base string for every key.
                userName += activationTimeStr;
            }

            // Eight keys hash variants of that string: as is, lower case, upper case and
            // title-cased at whitespace, then four equal hashes of the lower-cased string with
            // only its first character title-cased.
            return new long[] { userName.hashCode(),
                                userName.toLowerCase().hashCode(),
                                userName.toUpperCase().hashCode(),
                                capitalizeWords( userName.toLowerCase(), null ).hashCode(),
                                capitalizeWords( userName.toLowerCase(), new char[] {} ).hashCode(),
                                capitalizeWords( userName.toLowerCase(), new char[] {} ).hashCode(),
                                capitalizeWords( userName.toLowerCase(), new char[] {} ).hashCode(),
                                capitalizeWords( userName.toLowerCase(), new char[] {} ).hashCode() };
        }

        private boolean isUseCountMissing()
        {
            //check if license is activated with a version which supports this functionality
            String key = "useCount[" + getLicense().getLicenseNumber() + "]";
            // True when the license has no activation key or the secret storage holds no
            // "useCount[<license number>]" entry.
            return getLicense().getActivationKey() == null || loadSecretStorageProperty( key, null ) == null;
        }

        private boolean isNotSoapUiOrLoadUi()
        {
            return !licensedModule.equals( LicensedModule.SoapUIPro ) && !licensedModule.equals( LicensedModule.loadUI );
        }

        /**
         * Product version check is skipped.
         */
        @Override
        protected boolean checkProductVersionsImpl( LicenseImpl li, String str, int delta, int curVer )
        {
            // Accepts every license whatever its version string and the current version.
            return true;
        }
    }
}
