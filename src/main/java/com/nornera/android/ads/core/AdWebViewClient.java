/*
 * Callback base class that an AdWebView reports page loads, errors and followed links to.
 * Subclasses override only the events they need, and with the default onAdClicked the web view
 * opens links itself.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.AdWebView;

/**
 * Hears what happens to the ad page in an AdWebView; every callback does nothing by default.
 */
public class AdWebViewClient
{
    public void onAdLoaded(AdWebView adWebView)
    {
    }

    public void onAdError(AdWebView adWebView, AdError adError, String failingUrl, String description)
    {
    }

    /**
     * A link in the page was followed; true when the URL is consumed, false to let the web view
     * open it.
     */
    public boolean onAdClicked(AdWebView adWebView, String url, boolean wasClickRegistered)
    {
        return false;
    }
}
