/*
 * Answers two setup questions by querying this app's package manager: whether the location
 * receiver is declared and whether the boot-completed permission is granted.
 */
package com.nornera.android.location;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.core.util.Validator;

/**
 * What the location SDK tells the ads SDK about the app's setup.
 */
public class InLocoPrivate
{
    /**
     * The receiver that starts the location SDK, which apps declare in their manifest.
     */
    public static final String LOCATION_RECEIVER = "com.nornera.android.location.receiver.LocationBroadcastReceiver";

    public static boolean hasLocationReceiver(Context context)
    {
        try
        {
            // Looked up by class name string, so the receiver class need not be loadable; flags 0
            // return only basic info.
            context.getPackageManager().getReceiverInfo(new ComponentName(context.getPackageName(), LOCATION_RECEIVER), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static boolean hasBootCompletedPermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }
}
