/*
 * Wraps a platform Intent as an Event so broadcasts can be published on the bus.
 */
package com.nornera.android.location;

import android.content.Intent;

/**
 * A broadcast intent carried on the message bus.
 */
public class IntentEvent implements Event
{
    private final Intent intent;

    public IntentEvent(Intent intent)
    {
        this.intent = intent;
    }

    public Intent getIntent()
    {
        return intent;
    }
}
