package com.welvitro.ready.license.protection;

import java.io.File;

/**
 * <p>LicensedModule - the tools that licenses are installed for, each under the name that its license files start
 * with</p>
 * <p>A module's license is installed as LICENSE_ROOT_DIR/NAME.key under user.home (NAME its license name in lower
 * case); its launcher configuration, a resource beside this class, names the same file.</p>
 */
public enum LicensedModule
{
    SoapUIPro( "soapUI", "Functional Testing" ),
    loadUI( "loadUI", "Load Testing" ),
    Secure( "Secure", "Security Testing" ),
    ServiceV( "ServiceV", "Service Virtualization" ),
    VirtServer( "VirtServer", "Virtualization Server" ),
    ReadyAPIServer( "ReadyAPIServer", "Test Server" );

    public static final String LICENSE_ROOT_DIR = ".ready-license";

    private final String fLicenseName;
    private final String fModernName;

    LicensedModule( String aLicenseName, String aModernName )
    {
        fLicenseName = aLicenseName;
        fModernName = aModernName;
    }

    public String getModernName()
    {
        return fModernName;
    }

    public String getLicenseRootDir()
    {
        return LICENSE_ROOT_DIR;
    }

    public String getLicenseFileName()
    {
        return fLicenseName.toLowerCase() + ".key";
    }

    /**
     * @return the path of the module's launcher configuration resource
     */
    public String getLauncherFilePath()
    {
        return "launcher/" + fLicenseName.toLowerCase() + ".properties";
    }

    /**
     * @return null: the launcher configurations ship in plain form
     */
    public byte[] getDecryptionKeyBytes()
    {
        return null;
    }

    /**
     * @param aName a license name, as a license file's name or a license's product ID starts, in any case
     * @return the module, or null where no module has the name
     */
    public static LicensedModule getLicensedModuleForName( String aName )
    {
        for( LicensedModule module : values() )
        {
            if( module.fLicenseName.equalsIgnoreCase( aName ) )
            {
                return module;
            }
        }
        return null;
    }

    /**
     * @param aFileName the name of a license file, NAME.key or NAME-ANYTHING.key, as shipped or as installed
     * @return the module, or null where the name starts with no module's license name
     */
    public static LicensedModule getLicensedModuleForLicenseFile( String aFileName )
    {
        String name = new File( aFileName ).getName();
        int end = name.indexOf( '-' ) > 0 ? name.indexOf( '-' ) : name.indexOf( '.' );
        return getLicensedModuleForName( end > 0 ? name.substring( 0, end ) : name );
    }
}
