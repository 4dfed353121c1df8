/*
 * A singleton that hands each tracked event to every added provider, in the order they were added.
 * The convenience methods only pick a category name and action, and all of them go through track.
 * track ORs the providers' answers without short-circuiting, so each provider gets the event even
 * after one returned true; the session methods return that OR. Because the list is copy-on-write,
 * providers may be added or cleared while an event is being tracked; that event still goes to the
 * snapshot taken when its loop began.
 */
package com.welvitro.analytics;

import com.welvitro.analytics.api.AnalyticsProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * AnalyticsManager - hands every tracked event to each provider that a caller has added.
 * </p>
 */
public class AnalyticsManager {

    /**
     * Categories of tracked events; a provider receives their names.
     */
    public enum Category {
        ACTION, ERROR, SESSION, LICENSE, CUSTOM_PLUGIN_ACTION
    }

    private static final AnalyticsManager fInstance = new AnalyticsManager();

    /**
     * With no providers, track sends nothing and returns false.
     */
    private final List<AnalyticsProvider> fProviders = new CopyOnWriteArrayList<AnalyticsProvider>();

    public static AnalyticsManager getInstance() {
        return fInstance;
    }

    public void addProvider(AnalyticsProvider provider) {
        fProviders.add(provider);
    }

    public void clearProviders() {
        fProviders.clear();
    }

    public void trackAction(String action) {
        track(Category.ACTION.name(), action, Collections.<String, String>emptyMap());
    }

    public void trackError(Throwable t) {
        // A null throwable throws NullPointerException; the action is its toString, the class name
        // and message.
        track(Category.ERROR.name(), t.toString(), Collections.<String, String>emptyMap());
    }

    /**
     * @return whether any provider sent it
     */
    public boolean trackSessionStart() {
        return track(Category.SESSION.name(), "SessionStart", Collections.<String, String>emptyMap());
    }

    /**
     * @return whether any provider sent it
     */
    public boolean trackSessionStop() {
        return track(Category.SESSION.name(), "SessionStop", Collections.<String, String>emptyMap());
    }

    public void trackAction(Category category, String label, Map<String, String> values) {
        track(category.name(), label, values);
    }

    /**
     * @deprecated Use trackAction(Category, String, Map) instead.
     */
    @Deprecated
    public void trackAction(String category, Map<String, String> values) {
        // The action is sent empty; the category is the caller's own string.
        track(category, "", values);
    }

    public void trackLicenseData(String licenseId, Map<String, String> values) {
        track(Category.LICENSE.name(), licenseId, values);
    }

    public void trackCustomPlugInAction(String action, Map<String, String> values) {
        track(Category.CUSTOM_PLUGIN_ACTION.name(), action, values);
    }

    private boolean track(String category, String action, Map<String, String> values) {
        boolean sent = false;
        for (AnalyticsProvider provider : fProviders) {
            // An exception from a provider leaves the loop, so later providers miss the event.
            sent |= provider.trackAction(category, action, values);
        }
        return sent;
    }
}
