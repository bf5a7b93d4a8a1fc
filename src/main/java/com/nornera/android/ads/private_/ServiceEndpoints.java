/*
 * Resolves the analytics service URL on every call, so a system property set while the app runs
 * takes effect at the next lookup; without the property the built-in default applies.
 */
package com.nornera.android.ads.private_;

/**
 * The services the ads SDK talks to. The analytics URL is a setting: the system property
 * "nornera.analytics.url", by default the stand-in server on this machine.
 */
public class ServiceEndpoints
{
    private static final String DEFAULT_ANALYTICS_URL = "http://127.0.0.1:18632/analytics";

    public static String getAnalyticsService()
    {
        return System.getProperty("nornera.analytics.url", DEFAULT_ANALYTICS_URL);
    }
}
