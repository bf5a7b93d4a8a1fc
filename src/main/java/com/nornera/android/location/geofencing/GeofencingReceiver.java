/*
 * Forwards geofencing broadcasts into the SDK's message bus.
 */
package com.nornera.android.location.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.ConfigLoader;
import com.nornera.android.location.IntentEvent;
import com.nornera.android.location.visits.LocationReceiverManager;

/**
 * Declared in the manifest: receives the geofencing PendingIntent and hands the intent to the SDK's message bus as
 * an {@link IntentEvent}, starting the SDK first when the process was started for this broadcast.
 */
public class GeofencingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LocationReceiverManager.start(context.getApplicationContext());
        // publish only queues work on the subscribers' threads, so onReceive returns quickly;
        // subscribers get this event only if they subscribed to IntentEvent itself.
        ConfigLoader.INSTANCE.getLocationContext().getMessageBus().publish(new IntentEvent(intent));
    }
}
