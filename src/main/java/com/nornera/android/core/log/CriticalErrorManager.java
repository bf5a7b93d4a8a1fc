package com.nornera.android.core.log;

import android.util.Log;

import com.nornera.android.core.Module;

/**
 * Reports internal failures against the module they happened in. A reported module is marked invalid unless the
 * caller asks only for the report.
 */
public class CriticalErrorManager
{
    public static void notifyError(String tag, Throwable error, Module module)
    {
        notifyError(tag, error, module, false);
    }

    public static void notifyError(String tag, Throwable error, Module module, boolean reportOnly)
    {
        Log.e(tag, "Critical error in module " + module.getName(), error);
        if (!reportOnly)
        {
            module.setInvalid();
        }
    }
}
