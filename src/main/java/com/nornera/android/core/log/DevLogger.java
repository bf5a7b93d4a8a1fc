package com.nornera.android.core.log;

import android.util.Log;

/**
 * Messages for the developer who integrates the SDK, under one tag.
 */
public class DevLogger
{
    private static final String TAG = "NorneRa";

    public static void e(String message)
    {
        Log.e(TAG, message);
    }

    public static void w(String message)
    {
        Log.w(TAG, message);
    }

    public static void i(String message)
    {
        Log.i(TAG, message);
    }
}
