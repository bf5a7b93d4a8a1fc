/*
 * Abstract one-shot task scheduled on the main looper; subclasses supply runDelayed and may
 * override onError, which by default logs under the tag given to start.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Random;

/**
 * Runs {@link #runDelayed()} once, on the main thread, after a random ("salted") delay, so that many devices do not
 * act at the same moment. In debug mode the delay is skipped. {@link #invalidate()} cancels a pending run.
 */
public abstract class SaltedDelayedTask implements Runnable
{
    private static final long MAX_SALT_MILLIS = 60 * 1000;
    private static final Random RANDOM = new Random();
    private static volatile boolean debugEnabled;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because invalidate may run on another thread than the main-thread run.
     */
    private volatile boolean valid = true;
    private String tag;

    public static void setDebugEnabled(boolean enabled)
    {
        debugEnabled = enabled;
    }

    protected abstract void runDelayed();

    protected void onError(Throwable e)
    {
        Log.e(tag, "Delayed task failed", e);
    }

    public void start(String tag)
    {
        this.tag = tag;
        // The delay is uniform in [0, 60000) ms; for example nextDouble() of 0.25 gives 15000 ms.
        long delay = debugEnabled ? 0 : (long) (RANDOM.nextDouble() * MAX_SALT_MILLIS);
        handler.postDelayed(this, delay);
    }

    public void invalidate()
    {
        valid = false;
        handler.removeCallbacks(this);
    }

    @Override
    public final void run()
    {
        // Rechecked so an invalidate racing with dispatch still stops the work.
        if (!valid)
        {
            return;
        }
        try
        {
            runDelayed();
        }
        catch (Throwable e)
        {
            onError(e);
        }
    }
}
