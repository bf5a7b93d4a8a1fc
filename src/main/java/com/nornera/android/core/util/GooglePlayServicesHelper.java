/*
 * Answers two separate questions about Google Play services: whether the services package is
 * installed on the device, found through the package manager, and whether particular client
 * classes are on this app's class path, found by reflection. The installed check and the version
 * read share one package lookup.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What of Google Play services the device has: the services app itself and the client classes linked into this app.
 */
public class GooglePlayServicesHelper
{
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean isGooglePlayServicesAvailable(Context context)
    {
        return getPlayServicesPackage(context) != null;
    }

    public static boolean isAdvertisingIdClientClassAvailable(Context context)
    {
        return isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }

    public static boolean isGeofenceClassAvailable(Context context)
    {
        return isClassAvailable("com.google.android.gms.location.Geofence");
    }

    /**
     * The version code of the installed Google Play services, or 0 when it is not installed.
     */
    public static int getGooglePlayServicesVersion(Context context)
    {
        PackageInfo info = getPlayServicesPackage(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPlayServicesPackage(Context context)
    {
        try
        {
            // Flags 0 asks for basic package info only; NameNotFoundException means the package is
            // absent.
            return context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    private static boolean isClassAvailable(String className)
    {
        try
        {
            // initialize=false loads the class without running its static initializers; only
            // ClassNotFoundException counts as absent.
            Class.forName(className, false, GooglePlayServicesHelper.class.getClassLoader());
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }
}
