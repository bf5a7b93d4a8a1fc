/*
 * Reads the client id from the application's manifest meta-data on each call, with no caching;
 * AppConfig calls it once and keeps the result.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The client id an app registered for ads, read from the meta-data of its manifest's application.
 */
public class ClientIdProvider
{
    public static final String CLIENT_ID_KEY = "com.nornera.android.ads.CLIENT_ID";

    public static String getClientId(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null covers three cases: a manifest without meta-data, a missing key, and a value
            // Bundle cannot return as a String. Callers must handle null.
            return info.metaData != null ? info.metaData.getString(CLIENT_ID_KEY) : null;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
