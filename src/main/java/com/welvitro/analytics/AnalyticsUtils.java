/*
 * Collects machine details as strings: a hardware network address and the screen size. Lookup
 * failures yield fallback strings instead of exceptions. The address is computed once and kept in
 * a static field for later calls.
 */
package com.welvitro.analytics;

import com.welvitro.analytics.impl.GoogleAnalyticsProvider;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {
    /**
     * Holds the first lookup's result, including an empty string, because only null triggers a new
     * scan.
     */
    private static String macAddress = null;

    public static String getMacAddressString() {
        if( macAddress == null ) {
            macAddress = findMacAddress();
        }
        return macAddress;
    }

    /**
     * Returns the address of the first enumerated interface that has a non-empty hardware address.
     * Every such interface is put in the map, but only that first entry is returned.
     */
    public static String findMacAddress() {
        try {
            Map<String, String> macAddressMap = new HashMap<String, String>();
            String primaryMacAddressName = null;
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while( networkInterfaces.hasMoreElements() ) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if( hardwareAddress != null ) {
                    StringBuilder buf = new StringBuilder();
                    for( int i = 0; i < hardwareAddress.length; i++ ) {
                        // Writes each byte as two uppercase hex digits, dash-separated; negative
                        // bytes print unsigned, so bytes 0x0A and 0xFF give "0A-FF".
                        buf.append(String.format("%02X%s", hardwareAddress[i], (i < hardwareAddress.length - 1) ? "-" : ""));
                    }
                    if( buf.toString().isEmpty() == false ) {
                        macAddressMap.put(networkInterface.getName(), buf.toString());
                    }
                    if( buf.toString().isEmpty() == false && primaryMacAddressName == null ) {
                        primaryMacAddressName = networkInterface.getName();
                    }
                }
            }
            // No interface had a usable address, so the result is the empty string.
            if( primaryMacAddressName == null ) {
                return "";
            }
            return macAddressMap.get(primaryMacAddressName);
        }
        catch( Exception ex ) {
            // Any failure during enumeration is only logged, and the method falls through to
            // return "".
            GoogleAnalyticsProvider.log.warn("Couldn't determine MAC address - returning empty String");
        }
        return "";
    }

    public static String getScreenSize() {
        // Stays "0x0" if Toolkit throws, for example in a headless environment.
        String screenSize = "0x0";

        try {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            // Fractional sizes are truncated to int, giving strings such as "1920x1080".
            screenSize = String.format("%dx%d", (int)d.getWidth(), (int)d.getHeight() );
        }
        catch( Throwable t ) {
            // fall back to "0x0" when the screen size is unavailable
        }

        return screenSize;
    }
}
