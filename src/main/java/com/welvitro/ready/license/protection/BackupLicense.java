/*
 * Moves license files for chosen modules aside into temporary copies so they can be put back
 * later. createLicenseBackupForModule copies each existing file for a module whose license is
 * valid to a temp file, records the original path against the copy in a shared map, then deletes
 * the original. revert copies every recorded temp file back over its original path and empties the
 * map. The list form of revert first drops entries for excluded modules, so those originals stay
 * absent, while clearBackUp forgets the records without restoring anything.
 */
package com.welvitro.ready.license.protection;

import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Responsible for creating backup of the user license. After the specific action automatic revert of the files can be invoked.
 */
public class BackupLicense
{

    private LicenseManagerServiceFactory licenseManagerServiceFactory;

    /**
     * Maps the absolute path of each removed license file to the absolute path of its temporary
     * copy; backing up the same path again overwrites the entry.
     */
    private Map<String, String> backedUpFiles = new HashMap<String, String>();

    @Inject
    public BackupLicense( LicenseManagerServiceFactory licenseManagerServiceFactory )
    {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    public void createLicenseBackupForModule( LicensedModule ...modules ) throws IOException
    {
        for( LicensedModule module : modules )
        {
            LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule( module );
            if( licenseManagerService.isLicenseValid() )
            {
                backupFile( new File( licenseManagerService.getLicenseFilePath() ) );
                // Also backs up the path with its trailing key suffix removed, so a license path
                // ending in "pro.key" also yields "pro"; backupFile skips either one if it does
                // not exist.
                backupFile( new File( licenseManagerService.getLicenseFilePath().replaceAll( ".key$", "" ) ) );
            }
        }
    }

    public void revert()
    {
        try
        {
            for( Map.Entry<String, String> backedUpFile : backedUpFiles.entrySet() )
            {
                // Whatever now sits at the original path is removed before copying, so a file
                // created since the backup is replaced by the saved copy.
                deleteBackupFile( backedUpFile.getKey() );
                FileUtils.copyFile( new File( backedUpFile.getValue() ), new File( backedUpFile.getKey() ) );
            }
            // Reached only if every copy succeeded; a failure leaves the map intact and only
            // prints the stack trace.
            backedUpFiles.clear();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void clearBackUp()
    {
        backedUpFiles.clear();
    }

    public void revert( List<LicensedModule> excludedModules )
    {
        Iterator<Map.Entry<String, String>> iterator = backedUpFiles.entrySet().iterator();
        while( iterator.hasNext() )
        {
            Map.Entry<String, String> backedUpFile = iterator.next();
            File licenseFile = new File( backedUpFile.getKey() );
            // The module is looked up from the bare file name, so the directory in the stored path
            // plays no part.
            LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile( licenseFile.getName() );
            if( excludedModules.contains( licensedModule ) )
            {
                // Removing through the iterator lets entries be dropped while the entry set is
                // being walked.
                iterator.remove();
            }
        }
        revert();
    }

    private boolean deleteBackupFile( String fileName )
    {
        File file = new File( fileName );
        // Returns true when the file is already absent or was deleted.
        return !file.exists() || file.delete();
    }

    private void backupFile( File licenseFile ) throws IOException
    {
        if( !licenseFile.exists() )
        {
            return;
        }
        String licenseFileName = licenseFile.getName();
        // Splits the name at its last dot, so "license.key" gives a temp file with prefix
        // "license" and suffix ".key"; a name with no dot makes lastIndexOf return -1 and
        // substring throw.
        File tempLicenseFile = File.createTempFile( licenseFileName.substring( 0, licenseFileName.lastIndexOf( "." ) ), licenseFileName.substring( licenseFileName.lastIndexOf( "." ) ) );
        FileUtils.copyFile( licenseFile, tempLicenseFile );
        backedUpFiles.put( licenseFile.getAbsolutePath(), tempLicenseFile.getAbsolutePath() );
        // The original is deleted only after the copy and the map entry exist, so revert can
        // restore it.
        licenseFile.delete();
    }
}
