/*
 * Checks whether geofencing can be used at all. The library check runs first, so the device check
 * is skipped when the class is missing.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.core.util.GooglePlayServicesHelper;

public class GeofencingChecker
{
    /**
     * Geofencing needs the Play services location client in the app and the Play services app on the device.
     */
    public static boolean isAvailable(Context context)
    {
        return GooglePlayServicesHelper.isGeofenceClassAvailable(context) && GooglePlayServicesHelper.isGooglePlayServicesAvailable(context);
    }
}
