/*
 * Answers whether the app holds the permissions to read wifi state, to change it, or to read the
 * connected access point's identity.
 */
package com.nornera.android.location.visits;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.nornera.android.core.util.Validator;

/**
 * Permission checks for reading and driving the wifi hardware.
 */
public class NetworkUtils
{
    public static boolean hasWifiStatePermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public static boolean hasChangeWifiStatePermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.CHANGE_WIFI_STATE);
    }

    /**
     * Whether the connected access point's identity may be read: wifi state plus a location permission, fine from
     * Android 10 on.
     */
    public static boolean canReadWifiInfo(Context context)
    {
        // For example, with wifi state and only coarse location, the result is true on Android 9
        // and false on Android 10 and later.
        return hasWifiStatePermission(context)
            && (Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION)));
    }
}
