/*
 * Holds one shared single-thread background executor and a main-thread posting helper.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work off the caller's thread. Background work runs on one daemon thread, in the order it was
 * handed in.
 */
public class ThreadPool
{
    private static final ExecutorService background = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "nornera-background");
        // Daemon, so the background thread never keeps the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public static void executeInBackground(Runnable runnable)
    {
        background.execute(runnable);
    }

    /**
     * Runs the task later on the main thread, also when called from it.
     */
    public static void postOnMain(Runnable runnable)
    {
        // Always queued, never run inline, even when already on the main thread; each call makes a
        // new Handler.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
