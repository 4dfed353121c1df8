/*
 * Lists license types by lower-case name, matched against the license's LicenseType property, and
 * maps each to an older LicenseType value.
 */
package com.welvitro.ready.license.protection;

import com.welvitro.ready.license.LicenseType;

public enum ProtectionLicenseType
{
    trial,
    renewal,
    standard,
    floating;

    public static LicenseType getOldLicenseType( ProtectionLicenseType type )
    {
        // Trial maps to TRIAL, while renewal, standard and floating all map to PROFESSIONAL.
        switch( type )
        {
            case trial:
                return LicenseType.TRIAL;
            case renewal:
            case standard:
            case floating:
                return LicenseType.PROFESSIONAL;
        }
        return null;
    }
}
