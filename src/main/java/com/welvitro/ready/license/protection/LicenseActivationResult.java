/*
 * Holds the outcome of one activation: a success flag and a message that is empty on success and
 * carries the facade text when online activation is refused.
 */
package com.welvitro.ready.license.protection;

public class LicenseActivationResult
{
    private String message;
    private boolean activationSuccessful;

    public LicenseActivationResult( String message, boolean activationSuccessful )
    {
        this.message = message;
        this.activationSuccessful = activationSuccessful;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isActivationSuccessful()
    {
        return activationSuccessful;
    }
}
