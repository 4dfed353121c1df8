/*
 * Looks up the named LicenseManagerService for a module through the Guice injector that created
 * this factory.
 */
package com.welvitro.ready.license;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

public class LicenseManagerServiceFactory {
    @Inject
    private Injector injector;
    /**
     * Holds the most recently constructed factory so the static check can reach an injector.
     */
    private static LicenseManagerServiceFactory instance;
    
    
    public LicenseManagerServiceFactory() {
        instance = this;
    }
    
    public LicenseManagerService getLicenseManagerServiceForModule(LicensedModule module){
        return injector.getInstance(Key.get(LicenseManagerService.class, Names.named(module.name())));
    }

    public static boolean isValidLicensePresentForAtLeastOneModule(LicensedModule... modules) {
        // Needs a factory to have been constructed first; stops at the first module with a valid
        // license, and no modules gives false.
        for (LicensedModule licensedModule : modules) {
            if (instance.getLicenseManagerServiceForModule(licensedModule).isLicenseValid()) {
                return true;
            }
        }
        return false;
    }
}
