/*
 * Keeps one application Context in a volatile static that any thread can read after set runs; get
 * returns null until then.
 */
package com.nornera.android.core;

import android.content.Context;

/**
 * The process-wide application context.
 */
public class AppContext
{
    private static volatile Context context;

    public static void set(Context value)
    {
        context = value.getApplicationContext();
    }

    public static Context get()
    {
        return context;
    }
}
