package com.nornera.android.ads;

/**
 * Why an ad failed to load or play, as handed to the ad's listener.
 */
public class AdError
{
    private final String message;

    public AdError(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
