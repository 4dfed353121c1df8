package com.welvitro.ready.license.exception;

/**
 * <p>LicenseException - an unchecked failure of the license check</p>
 */
public class LicenseException extends RuntimeException
{
    public LicenseException( String aMessage, Throwable aCause )
    {
        super( aMessage, aCause );
    }
}
