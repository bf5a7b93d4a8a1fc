/*
 * Ordered list of URLs without duplicates, built by fromUrl and consumed by
 * AdRenderer.handleClick, which opens the first one some app can handle.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * What a click on an ad opens: the URLs to try, in order.
 */
public class ClickActions
{
    private final List<String> urls = new ArrayList<String>();

    /**
     * A link that names one of the ad's click destinations opens its deeplink first, then its
     * destination URL; the clicked URL itself comes last.
     */
    public static ClickActions fromUrl(Advertisement ad, String url)
    {
        ClickActions actions = new ClickActions();
        actions.add(ad.getDeeplinkUrl(url));
        actions.add(ad.getClickDestinationUrl(url));
        actions.add(url);
        return actions;
    }

    private void add(String url)
    {
        // Nulls are skipped and repeats kept once. For example, if the destination URL equals the
        // clicked URL, fromUrl yields [deeplink, url] rather than three entries.
        if(url != null && !urls.contains(url))
        {
            urls.add(url);
        }
    }

    public List<String> getUrls()
    {
        // The live list is returned, so a caller that changes it changes these actions.
        return urls;
    }
}
