package com.nornera.android.ads;

/**
 * Why an ad could not be loaded or shown; handed to the ad's listener.
 */
public enum AdError
{
    /**
     * The ad's page failed to load.
     */
    LOAD_FAILED
}
