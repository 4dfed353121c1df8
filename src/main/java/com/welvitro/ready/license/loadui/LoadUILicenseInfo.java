package com.welvitro.ready.license.loadui;

/**
 * <p>LoadUILicenseInfo - the load testing limits of a license and the messages shown where they are reached</p>
 */
public interface LoadUILicenseInfo
{
    long getTimeLimit();

    long getVuLimit();

    long getAgentLimit();

    long getRawDataLimit();

    String getAgentLimitMessage();

    String getRawDataLimitMessage();
}
