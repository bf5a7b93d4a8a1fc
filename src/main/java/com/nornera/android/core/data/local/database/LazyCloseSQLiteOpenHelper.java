/*
 * Every user brackets its work with open and closeLater. Both bump useCount, and each closeLater
 * schedules a check on a shared daemon thread that closes the database only if no open or
 * closeLater has come after it.
 */
package com.nornera.android.core.data.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An SQLiteOpenHelper whose database stays open between uses and is closed only once it has been left unused for
 * a while. Its users create their own tables. A failure while closing goes to the given handler.
 */
public class LazyCloseSQLiteOpenHelper extends SQLiteOpenHelper
{
    private static final long CLOSE_DELAY_SECONDS = 30;

    /**
     * One daemon thread serves every helper, so pending closes never keep the process alive.
     */
    private static final ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "nornera-db-closer");
        thread.setDaemon(true);
        return thread;
    });

    private final Thread.UncaughtExceptionHandler exceptionHandler;

    /**
     * Counts opens and close requests, so that a close scheduled before the latest use does nothing.
     */
    private int useCount;

    public LazyCloseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                     int version, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        super(context, name, factory, version);
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * The open database; a pending close is called off.
     */
    public synchronized SQLiteDatabase open()
    {
        useCount++;
        return getWritableDatabase();
    }

    /**
     * Closes the database after a delay, unless it is opened again in the meantime.
     */
    public synchronized void closeLater()
    {
        // Example: open makes the count 1, and closeLater makes it 2 and schedules a check for 2.
        // Another open within 30 s makes it 3, so that check returns, and only a close scheduled
        // by a later closeLater can run.
        final int closeAt = ++useCount;
        closer.schedule(() ->
        {
            // The check and the close share the helper's lock with open, so no open can slip in
            // between reading useCount and closing.
            synchronized(LazyCloseSQLiteOpenHelper.this)
            {
                if(closeAt != useCount)
                {
                    return;
                }
                try
                {
                    close();
                }
                catch(Throwable t)
                {
                    // A failed close goes to the handler rather than being kept unseen inside the
                    // executor's future.
                    exceptionHandler.uncaughtException(Thread.currentThread(), t);
                }
            }
        }, CLOSE_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
