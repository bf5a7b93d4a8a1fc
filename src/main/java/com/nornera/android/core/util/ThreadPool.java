package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadPool
{
    /**
     * Runs the task later on the main thread, also when called from it.
     */
    public static void postOnMain(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
