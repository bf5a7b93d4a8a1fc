/*
 * Configuration model with one latency value in milliseconds, bound to the JSON key "idle_serv_ls"
 * through JsonableModel and defaulting to three minutes (180000 ms). Equality and hashing cover
 * only that value.
 */
package com.nornera.android.location.visits;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

public final class IdleServiceConfig extends JsonableModel
{


    /*****************************************
     * Constants
     *****************************************/

    private static final long DEFAULT_IDLE_SERVICE_LATENCY = TimeUnit.MINUTES.toMillis(3L);


    /*****************************************
     * Properties
     *****************************************/

    @AccessedByTests
    @JsonField(key = "idle_serv_ls")
    @VisibleForTesting
    long idleServiceLatency;


    /*****************************************
     * Constructor & Management
     *****************************************/

    public IdleServiceConfig()
    {
        // The constructor loads the defaults, so a new instance holds 180000 ms straight away.
        resetDefaults();
    }


    /*****************************************
     * Public API
     *****************************************/

    public long getIdleServiceLatency()
    {
        return idleServiceLatency;
    }


    /*****************************************
     * Methods
     *****************************************/

    protected void resetDefaults()
    {
        idleServiceLatency = DEFAULT_IDLE_SERVICE_LATENCY;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing classes rather than using instanceof means an object of any other class
        // compares unequal.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        IdleServiceConfig that = (IdleServiceConfig) o;

        return idleServiceLatency == that.idleServiceLatency;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit value into an int by XORing its high and low halves. For 180000 the
        // high half is zero, so the hash is 180000.
        return (int) (idleServiceLatency ^ (idleServiceLatency >>> 32));
    }
}
