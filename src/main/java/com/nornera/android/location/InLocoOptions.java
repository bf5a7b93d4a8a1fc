/*
 * Lazily builds one process-wide options object from the first context passed in and answers later
 * calls from that cache.
 */
package com.nornera.android.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The options the location SDK runs with, read from the app that hosts it.
 */
public class InLocoOptions
{
    private static InLocoOptions instance;

    private final boolean developmentEnvironment;

    private InLocoOptions(Context context)
    {
        // A debuggable build of the host app is a development environment.
        developmentEnvironment = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * synchronized keeps concurrent first calls from building two instances.
     */
    public static synchronized InLocoOptions getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is used, and later contexts are ignored once the instance
            // exists.
            instance = new InLocoOptions(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isDevelopmentEnvironment()
    {
        return developmentEnvironment;
    }
}
