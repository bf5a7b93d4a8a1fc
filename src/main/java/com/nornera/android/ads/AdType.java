/*
 * Each format carries the unit type string sent for it, a size in dip and whether it is native;
 * display is simply the opposite of native.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nornera.android.core.models.Size;

/**
 * The ad formats an AdView or AdManager shows. Sizes are in dip.
 */
public enum AdType
{
    /**
     * BANNER and SMART_BANNER share the banner unit type and differ only in width.
     */
    BANNER("banner", 320, 50, false),
    /**
     * A banner as wide as the screen.
     */
    SMART_BANNER("banner", 0, 50, false),
    /**
     * A native ad reports a size of 0 by 0, so the app's own views decide its layout.
     */
    NATIVE("native", 0, 0, true);

    private final String adUnitType;
    private final int width;
    private final int height;
    private final boolean nativeAd;

    AdType(String adUnitType, int width, int height, boolean nativeAd)
    {
        this.adUnitType = adUnitType;
        this.width = width;
        this.height = height;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitType()
    {
        return adUnitType;
    }

    public Size getSize(Context context)
    {
        // Only SMART_BANNER uses the context, and its stored width of 0 is never returned.
        if(this == SMART_BANNER)
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The width is the screen width in dip, divided in float because density is a float:
            // for example, 1080 pixels at density 3.0 give 360.
            return new Size(metrics.widthPixels / metrics.density, height);
        }
        return new Size(width, height);
    }

    public boolean isNative()
    {
        return nativeAd;
    }

    /**
     * Display ads are rendered from markup.
     */
    public boolean isDisplay()
    {
        return !nativeAd;
    }
}
