/*
 * Checks the static Analytics front end with providers that record each event as a
 * "category|action|values" string. Providers live in static state shared by all tests, so each
 * test ends by clearing them. The tests show that every tracking call reaches each provider, how
 * flat key-value lists become maps, that session calls report whether any provider answered true,
 * and the formats of the client details.
 */
package com.welvitro.analytics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AnalyticsTest {

    private final List<String> fEvents = new ArrayList<String>();

    /**
     * Without this, providers added by one test would still receive the next test's events.
     */
    @AfterEach
    void clear() {
        Analytics.clearProviders();
    }

    @Test
    void everyTrackCallReachesEachAddedProvider() {
        // Two identical providers record each event twice; distinct folds the pairs back to the 8
        // expected events, and the size check confirms 16 in all.
        for (int i = 0; i < 2; i++) {
            Analytics.getAnalyticsManager().addProvider((category, action, values) -> fEvents.add(category + "|" + action + "|" + values));
        }
        Analytics.trackAction("Open");
        Analytics.trackError(new IllegalStateException("bad"));
        // Of the pairs, a blank key, a null value and the unpaired trailing "odd" are dropped,
        // leaving only file=a.txt.
        Analytics.trackAction(AnalyticsManager.Category.ACTION, "Save", "file", "a.txt", " ", "x", "b", null, "odd");
        Analytics.trackAction("Legacy", "k", "v");
        Analytics.trackLicenseData("L-1", "type", "pro");
        Analytics.trackCustomPlugInAction("Plug", "p", "1");
        assertTrue(Analytics.trackSessionStart());
        assertTrue(Analytics.trackSessionStop());

        assertEquals(List.of("ACTION|Open|{}", "ERROR|java.lang.IllegalStateException: bad|{}", "ACTION|Save|{file=a.txt}",
                "Legacy||{k=v}", "LICENSE|L-1|{type=pro}", "CUSTOM_PLUGIN_ACTION|Plug|{p=1}", "SESSION|SessionStart|{}",
                "SESSION|SessionStop|{}"), fEvents.subList(0, 16).stream().distinct().toList());
        assertEquals(16, fEvents.size());

        // After clearing, tracking does nothing, and trackSessionStart answers false because no
        // provider answered true.
        Analytics.clearProviders();
        Analytics.trackAction("Gone");
        assertFalse(Analytics.trackSessionStart());
        assertEquals(16, fEvents.size());
    }

    @Test
    void sessionAnswersWhetherAnyProviderSentIt() {
        Analytics.getAnalyticsManager().addProvider((category, action, values) -> false);
        assertFalse(Analytics.trackSessionStart());
        Analytics.getAnalyticsManager().addProvider((category, action, values) -> true);
        assertTrue(Analytics.trackSessionStop());
    }

    @Test
    void parameterMapAndClientDetails() {
        // Pairs are read in order: the "" key and the null value are skipped, the later "a"
        // replaces 1 with 2, and the lone "odd" is dropped.
        Map<String, String> map = Analytics.createParameterMap(new String[] { "a", "1", "", "x", "b", null, "a", "2", "odd" });
        assertEquals(Map.of("a", "2"), map);
        // The pattern's empty alternative accepts an empty string when no MAC address is found.
        assertTrue(AnalyticsUtils.getMacAddressString().matches("|[0-9A-F]{2}(-[0-9A-F]{2})*"));
        assertTrue(AnalyticsUtils.getScreenSize().matches("\\d+x\\d+"));
    }
}
