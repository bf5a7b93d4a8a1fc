/*
 * Picks the URL a click in a video ad should open, and returns null so callers can tell that
 * nothing is to be opened.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.core.util.Validator;

/**
 * What a click in a video ad opens; null when nothing.
 */
public class ClickUrlResolver
{
    /**
     * A link followed in a pre- or post-roll page opens what it names: one of the ad's click destinations or a URL.
     */
    public static String resolveWebViewClickUrl(Advertisement ad, String url)
    {
        // An empty string is mapped to null as well, so callers need only one check.
        return Validator.isNullOrEmpty(url) ? null : url;
    }

    /**
     * The banner over the video opens the ad's first click destination; its own link only when the ad names none.
     */
    public static String resolveOverlayClickUrl(Advertisement ad, String url)
    {
        // A destination key, when present, wins even over a non-empty link; the link is consulted
        // only when getFirstClickDestinationKey returns null.
        String destination = ad.getFirstClickDestinationKey();
        return destination != null ? destination : resolveWebViewClickUrl(ad, url);
    }
}
