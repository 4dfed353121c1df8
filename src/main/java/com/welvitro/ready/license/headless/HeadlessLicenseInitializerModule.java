/*
 * Builds the Guice bindings for a headless run: one LicenseModule installed for each licensed
 * module given, plus a set of the three installation validators that a license must pass. The
 * varargs array is kept as given and read only when Guice calls configure.
 */
package com.welvitro.ready.license.headless;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseExpiredValidator;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.license.validation.LicenseStartDateValidator;
import com.welvitro.ready.license.validation.TrialLicenseInstallationValidator;

/**
 * <p>HeadlessLicenseInitializerModule - the license services of the modules given, each in a LicenseModule of its
 * own, and the validators that a license passes before it is installed</p>
 */
public class HeadlessLicenseInitializerModule extends AbstractModule
{
    private final LicensedModule[] fModules;

    public HeadlessLicenseInitializerModule( LicensedModule... aModules )
    {
        fModules = aModules;
    }

    @Override
    protected void configure()
    {
        // With no modules given, no LicenseModule is installed, yet the validator set is still
        // bound.
        for( LicensedModule module : fModules )
        {
            install( new LicenseModule( module ) );
        }
        // A Multibinder lets other modules add validators to the same set; injection points
        // receive a Set<LicenseInstallationValidator> holding every binding.
        Multibinder<LicenseInstallationValidator> validators = Multibinder.newSetBinder( binder(), LicenseInstallationValidator.class );
        validators.addBinding().to( LicenseExpiredValidator.class );
        validators.addBinding().to( LicenseStartDateValidator.class );
        validators.addBinding().to( TrialLicenseInstallationValidator.class );
    }
}
