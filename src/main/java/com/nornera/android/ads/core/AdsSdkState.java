package com.nornera.android.ads.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.nornera.android.core.Module;

/**
 * Process-wide state of the ads SDK: the development flag and which of its modules still work.
 */
public class AdsSdkState
{
    /**
     * A debuggable build of the host app is in development.
     */
    public static boolean isDevelopmentMode(Context context)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static final class Modules
    {
        public static final Module ads = new Module("Ads");
    }
}
