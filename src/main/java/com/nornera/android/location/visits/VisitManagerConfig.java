/*
 * Visit manager settings read through JsonableModel: an enabled switch, default and maximum
 * geofence radii, sleep, refresh and relevance durations in milliseconds, and a proximity alert
 * switch. The constructor loads the defaults, and the public constants expose the default
 * durations to other code. Equality, hashing and toString cover all eight fields.
 */
package com.nornera.android.location.visits;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

public class VisitManagerConfig extends JsonableModel
{

    /*****************************************
     * Constants
     *****************************************/

    public static final long DEFAULT_SLEEP_LATENCY = TimeUnit.MINUTES.toMillis(10L);
    /**
     * Three hours is 10800000 ms, eighteen times the 600000 ms default sleep latency.
     */
    public static final long MAX_SLEEP_LATENCY = TimeUnit.HOURS.toMillis(3L);
    /**
     * Refresh defaults to 28800000 ms (eight hours), and relevant time on the next line defaults
     * to 180000 ms.
     */
    public static final long DEFAULT_REFRESH_LATENCY = TimeUnit.HOURS.toMillis(8L);
    public static final long DEFAULT_RELEVANT_TIME = TimeUnit.MINUTES.toMillis(3L);


    /*****************************************
     * Properties
     *****************************************/
    
    @JsonField(key = "vm_enabled")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean enabled;

    /**
     * The key "radius" holds the default radius and "max_radius" the maximum, with defaults of 500
     * and 4000, the maximum being eight times the default.
     */
    @JsonField(key = "radius")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    int geofenceDefaultRadius;

    @JsonField(key = "max_radius")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    int geofenceMaxRadius;

    /**
     * Bound to the key "latency" with a 600000 ms default; its ceiling is the field bound to
     * "max_latency".
     */
    @JsonField(key = "latency")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    long defaultSleepLatency;

    @JsonField(key = "max_latency")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    long maxSleepLatency;

    @JsonField(key = "refresh_latency")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    long refreshLatency;

    @JsonField(key = "relevant_time")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    long relevantTime;

    @JsonField(key = "pa_enabled")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean proximityAlertEnabled;

    /*****************************************
     * Constructor & Management
     *****************************************/

    public VisitManagerConfig()
    {
        // Because the class is not final, a subclass that overrides resetDefaults has its version
        // run here, before the subclass's own field initializers.
        resetDefaults();
    }


    /*****************************************
     * Public API
     *****************************************/

    public boolean isEnabled()
    {
        return enabled;
    }

    public int getGeofenceDefaultRadius()
    {
        return geofenceDefaultRadius;
    }

    public int getGeofenceMaxRadius()
    {
        return geofenceMaxRadius;
    }

    public long getDefaultSleepLatency()
    {
        return defaultSleepLatency;
    }

    public long getMaxSleepLatency()
    {
        return maxSleepLatency;
    }

    public long getRefreshLatency()
    {
        return refreshLatency;
    }

    public long getRelevantTime()
    {
        return relevantTime;
    }

    public boolean isProximityAlertEnabled()
    {
        return proximityAlertEnabled;
    }

    /*****************************************
     * Methods
     *****************************************/

    protected void resetDefaults()
    {
        // With these defaults a new instance reports false from both isEnabled and
        // isProximityAlertEnabled, while radii and durations hold the values of the constants
        // above.
        enabled = false;
        geofenceDefaultRadius = 500;
        geofenceMaxRadius = 4000;
        defaultSleepLatency = DEFAULT_SLEEP_LATENCY;
        maxSleepLatency = MAX_SLEEP_LATENCY;
        refreshLatency = DEFAULT_REFRESH_LATENCY;
        relevantTime = DEFAULT_RELEVANT_TIME;
        proximityAlertEnabled = false;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;

        if (this == o)
        {
            result = true;
        }
        else if (o != null && getClass() == o.getClass())
        {
            VisitManagerConfig that = (VisitManagerConfig) o;

            // All eight fields must match, and the proximity alert switch is checked last to give
            // the final result.
            if (enabled == that.enabled &&
                geofenceDefaultRadius == that.geofenceDefaultRadius &&
                geofenceMaxRadius == that.geofenceMaxRadius &&
                defaultSleepLatency == that.defaultSleepLatency &&
                maxSleepLatency == that.maxSleepLatency &&
                refreshLatency == that.refreshLatency &&
                relevantTime == that.relevantTime)
            {
                result = proximityAlertEnabled == that.proximityAlertEnabled;
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Booleans count as 1 or 0, and each long is folded by XORing its halves, mixed with 31 in
        // equals order. For example, enabled false and radius 500 give 31 * 0 + 500 = 500 after
        // the first two steps.
        int result = (enabled ? 1 : 0);
        result = 31 * result + geofenceDefaultRadius;
        result = 31 * result + geofenceMaxRadius;
        result = 31 * result + (int) (defaultSleepLatency ^ (defaultSleepLatency >>> 32));
        result = 31 * result + (int) (maxSleepLatency ^ (maxSleepLatency >>> 32));
        result = 31 * result + (int) (refreshLatency ^ (refreshLatency >>> 32));
        result = 31 * result + (int) (relevantTime ^ (relevantTime >>> 32));
        result = 31 * result + (proximityAlertEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Labels use an "m" prefix with the field names rather than the JSON keys, such as
        // "vm_enabled" or "pa_enabled".
        return "VisitManagerConfig{" +
            "mEnabled=" + enabled +
            ", mGeofenceDefaultRadius=" + geofenceDefaultRadius +
            ", mGeofenceMaxRadius=" + geofenceMaxRadius +
            ", mDefaultSleepLatency=" + defaultSleepLatency +
            ", mMaxSleepLatency=" + maxSleepLatency +
            ", mRefreshLatency=" + refreshLatency +
            ", mRelevantTime=" + relevantTime +
            ", mProximityAlertEnabled=" + proximityAlertEnabled +
            '}';
    }
}
