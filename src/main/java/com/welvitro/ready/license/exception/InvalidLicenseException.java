package com.welvitro.ready.license.exception;

/**
 * <p>InvalidLicenseException - a license that cannot be read, installed, activated or deactivated</p>
 */
public class InvalidLicenseException extends Exception
{
    public InvalidLicenseException( String aMessage )
    {
        super( aMessage );
    }

    public InvalidLicenseException( String aMessage, Throwable aCause )
    {
        super( aMessage, aCause );
    }
}
