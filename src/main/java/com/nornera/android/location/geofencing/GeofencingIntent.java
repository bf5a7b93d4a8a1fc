/*
 * Builds the PendingIntent that Play services fires on geofence transitions, aimed at
 * GeofencingReceiver with a fixed action.
 */
package com.nornera.android.location.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The one PendingIntent through which geofence transitions and proximity alerts come back to the SDK.
 */
public class GeofencingIntent
{
    /**
     * The action that {@link com.nornera.android.location.visits.GeofenceManager} handles.
     */
    public static final String ACTION_GEOFENCING = "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW";

    /**
     * Equal on every call, so that removing by PendingIntent matches what was added with it. It is mutable on
     * Android 12 and later, because the platform fills in the transition.
     */
    public static PendingIntent getPendingIntent(Context context)
    {
        Intent intent = new Intent(ACTION_GEOFENCING).setClass(context, GeofencingReceiver.class);
        // Before Android 12 a PendingIntent is mutable by default, so no flag is added there;
        // FLAG_UPDATE_CURRENT keeps the one existing intent rather than creating another.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // Request code 0, together with the same action and target class, makes every call resolve
        // to the same PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }
}
