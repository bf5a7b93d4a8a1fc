/*
 * Tells whether the app holds fine location, which every geofence add and remove request checks
 * first.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.util.Validator;

public class GeofencingPermissions
{
    /**
     * Geofences are monitored with fine location.
     */
    public static boolean isGranted(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
