/*
 * Static entry point that forwards every tracking call to the single manager from
 * AnalyticsManager.getInstance(), so callers never hold a manager reference. The variadic
 * overloads first turn alternating key/value strings into a map with createParameterMap, then pass
 * that map to the matching manager method.
 */
package com.welvitro.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {
   

    public static AnalyticsManager getAnalyticsManager() {
        return AnalyticsManager.getInstance();
    }
    
    public static void clearProviders() {
        AnalyticsManager.getInstance().clearProviders();
    }

    public static void trackAction( String action ) {
        getAnalyticsManager().trackAction(action);
    }

    public static void trackError( Throwable t ) {
        getAnalyticsManager().trackError(t);
    }

    /**
     * Passes on the manager's boolean result unchanged; the same holds for trackSessionStop.
     */
    public static boolean trackSessionStart() {
        return getAnalyticsManager().trackSessionStart();
    }

    public static boolean trackSessionStop() {
        return getAnalyticsManager().trackSessionStop();
    }

    /**
     * Prefer this overload to the deprecated String-category one; both build the value map the
     * same way.
     */
    public static void trackAction(AnalyticsManager.Category action, String label, String... valuePairs ) {
        Map<String, String> values = createParameterMap(valuePairs);

        getAnalyticsManager().trackAction(action, label, values);
    }


    /**
     * @deprecated Use trackAction(Category, String, String...) instead, and pass one of the available
     * {@link AnalyticsManager.Category} categories.
     */
    @Deprecated
    public static void trackAction( String category, String... valuePairs ) {
        Map<String, String> values = createParameterMap(valuePairs);

        getAnalyticsManager().trackAction(category, values);
    }

    public static void trackLicenseData( String licenseId, String... valuePairs ) {
        Map<String, String> values = createParameterMap(valuePairs);

        getAnalyticsManager().trackLicenseData(licenseId, values);
    }

    public static void trackCustomPlugInAction( String action, String... valuePairs ) {
        Map<String, String> values = createParameterMap(valuePairs);

        getAnalyticsManager().trackCustomPlugInAction(action, values);
    }

    /**
     * Reads the array as key, value, key, value; a trailing key without a value is dropped, blank
     * or null keys and null values are skipped, and a repeated key keeps its last value. Example:
     * ("a","1"," ","2","b",null,"c") gives {a=1}. paramList itself must not be null.
     */
    public static Map<String, String> createParameterMap( String[] paramList ) {
        Map<String, String> values = new HashMap<String, String>();
        for( int i = 0; i + 1 < paramList.length; i += 2 ) {
            if(paramList[i] == null || paramList[i].trim().length() <= 0) {
                continue;
            }

           
            if( paramList[i + 1] != null ) {
                values.put(paramList[i], paramList[i + 1]);
            }
        }
        return values;
    }

}
