package com.welvitro.ready.license.exception;

/**
 * <p>ExpireDateNotSetException - a license without an expire date</p>
 */
public class ExpireDateNotSetException extends Exception
{
    public ExpireDateNotSetException( String aMessage )
    {
        super( aMessage );
    }
}
