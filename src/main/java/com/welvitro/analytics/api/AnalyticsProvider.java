package com.welvitro.analytics.api;

import java.util.Map;

/**
 * <p>
 * AnalyticsProvider - sends tracked events somewhere; added to the AnalyticsManager by a caller.
 * </p>
 */
public interface AnalyticsProvider {

    /**
     * @param category the name of an AnalyticsManager.Category, or a caller's own category
     * @param action the action, label or license id; empty where the call gives none
     * @param values the key/value pairs from Analytics.createParameterMap
     * @return whether the event went out
     */
    boolean trackAction(String category, String action, Map<String, String> values);
}
