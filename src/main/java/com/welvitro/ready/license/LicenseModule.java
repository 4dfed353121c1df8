/*
 * Configures, as a Guice private module, the license objects for one licensed module: a single
 * LicenseState shared by the protection support and the service, and the service bound under the
 * module's name. Only that named key is exposed, so several such modules can be installed in one
 * injector without their LicenseState or protection bindings clashing.
 */
package com.welvitro.ready.license;

import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.name.Names;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;

public class LicenseModule extends PrivateModule {

    private final LicensedModule licensedModule;

    public LicenseModule(LicensedModule licensedModule) {
        this.licensedModule = licensedModule;
    }

    @Override
    protected void configure() {
        LicenseState licenseState = new LicenseState();
        bind(LicenseState.class).toInstance(licenseState);

        bind(LicensedModule.class).toInstance(licensedModule);

        SoapuiProtectionSupport protectionSupport = new SoapuiProtectionSupport(licenseState, licensedModule);
        bind(SoapuiProtectionSupport.class).toInstance(protectionSupport);

        // Guice injects members of instances bound with toInstance, so the service's @Inject
        // setters run when the injector is created.
        LicenseManagerServiceImpl licenseManagerService = new LicenseManagerServiceImpl(licenseState, licensedModule);
        bind(LicenseManagerService.class).annotatedWith(Names.named(licensedModule.name())).toInstance(licenseManagerService);
        expose(Key.get(LicenseManagerService.class, Names.named(licensedModule.name())));
    }
}
