package com.welvitro.analytics.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * GoogleAnalyticsProvider - holds the analytics log.
 * </p>
 */
public class GoogleAnalyticsProvider {

    public static final Logger log = LoggerFactory.getLogger(GoogleAnalyticsProvider.class);
}
