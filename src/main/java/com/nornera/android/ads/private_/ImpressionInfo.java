/*
 * Immutable value object of four longs, set once in the constructor and only read afterwards.
 */
package com.nornera.android.ads.private_;

/**
 * What was measured of an ad on screen: when it became viewable and when its impression counted (epoch millis),
 * how long it stayed viewable and how long it was shown in all (millis).
 */
public class ImpressionInfo
{
    private final long viewabilityTimestamp;
    private final long impressionTimestamp;
    private final long viewabilityDuration;
    private final long totalDuration;

    /**
     * The two timestamps and the two durations share the long type, so arguments in the wrong
     * order compile. Pass them as viewability timestamp, impression timestamp, viewability
     * duration, total duration.
     */
    public ImpressionInfo(long viewabilityTimestamp, long impressionTimestamp, long viewabilityDuration,
                          long totalDuration)
    {
        this.viewabilityTimestamp = viewabilityTimestamp;
        this.impressionTimestamp = impressionTimestamp;
        this.viewabilityDuration = viewabilityDuration;
        this.totalDuration = totalDuration;
    }

    public long getViewabilityTimestamp()
    {
        return viewabilityTimestamp;
    }

    public long getImpressionTimestamp()
    {
        return impressionTimestamp;
    }

    public long getViewabilityDuration()
    {
        return viewabilityDuration;
    }

    public long getTotalDuration()
    {
        return totalDuration;
    }
}
