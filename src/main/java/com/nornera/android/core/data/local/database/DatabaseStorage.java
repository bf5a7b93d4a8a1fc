/*
 * Stores events as rows of one SQLite table through a LazyCloseSQLiteOpenHelper and creates the
 * table on each open. insert adds a row and trims old ones, readAll returns everything, and
 * deleteUpTo removes rows up to an id. Every method is synchronized on the storage and hands the
 * database back with closeLater, so the helper can keep it open across bursts of calls.
 */
package com.nornera.android.core.data.local.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.util.LinkedHashMap;

/**
 * A bounded table of serialized events, each with the group it belongs to. When an insert makes the table hold
 * more than its maximum, the oldest events are dropped down to half of it. Every removal of events is reported to
 * the listener as a StorageOperation (inserts are not, because the listener may store the report as an event).
 */
public class DatabaseStorage
{
    public interface Listener
    {
        void onOperationPerformed(StorageOperation storageOperation);
    }

    private static final String TABLE = "events";

    private final LazyCloseSQLiteOpenHelper helper;
    private final int maxRows;
    private final Listener listener;

    public DatabaseStorage(LazyCloseSQLiteOpenHelper helper, int maxRows, Listener listener)
    {
        this.helper = helper;
        this.maxRows = maxRows;
        this.listener = listener;
    }

    private SQLiteDatabase open()
    {
        SQLiteDatabase db = helper.open();
        // CREATE TABLE IF NOT EXISTS does nothing when the table is already there, and it leaves
        // table setup to this class, since the helper's onCreate is empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL, data TEXT NOT NULL)");
        return db;
    }

    public synchronized void insert(int groupId, String data)
    {
        long start = SystemClock.elapsedRealtime();
        int dropped = 0;
        try
        {
            SQLiteDatabase db = open();
            ContentValues values = new ContentValues();
            values.put("group_id", groupId);
            values.put("data", data);
            // insertOrThrow throws on failure instead of returning -1, and the finally block still
            // schedules the close.
            db.insertOrThrow(TABLE, null, values);

            long rows = DatabaseUtils.queryNumEntries(db, TABLE);
            if(rows > maxRows)
            {
                // Example: maxRows 1000 and 1001 rows after the insert give a LIMIT of 1001 − 500
                // = 501, which leaves the 500 newest rows. AUTOINCREMENT ids only grow, so
                // ordering by id is ordering by age.
                dropped = db.delete(TABLE, "id IN (SELECT id FROM " + TABLE + " ORDER BY id LIMIT ?)",
                        new String[]{String.valueOf(rows - maxRows / 2)});
            }
        }
        finally
        {
            helper.closeLater();
        }
        // The report goes out after the close is scheduled, outside the try; a listener that calls
        // insert again re-enters this synchronized method on the same thread.
        if(dropped > 0)
        {
            listener.onOperationPerformed(new StorageOperation("trim", dropped, SystemClock.elapsedRealtime() - start));
        }
    }

    /**
     * All stored events by id, ordered by group and then by age, so that a group's events stay together.
     */
    public synchronized LinkedHashMap<Long, String> readAll()
    {
        LinkedHashMap<Long, String> events = new LinkedHashMap<Long, String>();
        try
        {
            // Sorting by group_id first means the map is not in pure id order, so its last key is
            // not always the largest id.
            Cursor cursor = open().query(TABLE, new String[]{"id", "data"}, null, null, null, null, "group_id, id");
            try
            {
                while(cursor.moveToNext())
                {
                    events.put(cursor.getLong(0), cursor.getString(1));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        finally
        {
            helper.closeLater();
        }
        return events;
    }

    /**
     * Removes the events whose ids are at most the given one.
     */
    public synchronized void deleteUpTo(long id)
    {
        long start = SystemClock.elapsedRealtime();
        int deleted;
        try
        {
            deleted = open().delete(TABLE, "id <= ?", new String[]{String.valueOf(id)});
        }
        finally
        {
            helper.closeLater();
        }
        // This is reported even when nothing was deleted, with a count of 0.
        listener.onOperationPerformed(new StorageOperation("delete", deleted, SystemClock.elapsedRealtime() - start));
    }
}
