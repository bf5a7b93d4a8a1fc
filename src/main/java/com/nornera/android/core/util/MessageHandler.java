/*
 * A HandlerThread that lazily creates and caches one Handler on its own looper, used to post work
 * onto it.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named thread with its own message queue. Uncaught exceptions in its work go to the handler given to the
 * constructor, which may be null.
 */
public class MessageHandler extends HandlerThread
{
    private Handler handler;

    public MessageHandler(String name, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        super(name);
        setUncaughtExceptionHandler(exceptionHandler);
    }

    /**
     * The handler of this thread's queue; it waits until the thread has started.
     */
    public synchronized Handler getHandler()
    {
        if (handler == null)
        {
            // getLooper blocks until the started thread has prepared its looper; the lock keeps
            // two callers from creating two handlers.
            handler = new Handler(getLooper());
        }
        return handler;
    }

    public boolean post(Runnable task)
    {
        return getHandler().post(task);
    }
}
