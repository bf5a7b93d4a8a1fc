/*
 * Persists geofences in one SQLite table keyed by request id, tagging each row with the class name
 * of the owner that added it. insertGeofences writes a batch in one transaction, and the lookups
 * rebuild GeofenceData through the shared query helper. groupIdsByListenerName lets a caller split
 * incoming request ids by owner. Public methods synchronize on the instance, but getInstance
 * builds a new helper on each call, so that lock only orders callers sharing one instance.
 */
package com.nornera.android.location.visits;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The geofence store: each geofence in the app's SQLite database under its request id, with the class name of the
 * listener owner that added it.
 */
public class GeofenceDatabase extends SQLiteOpenHelper
{
    private static final String TABLE = "geofences";
    private static final String LISTENER = "listener";
    /**
     * The positions matter: insert writes COLUMNS[i] by fixed index and query reads cursor column
     * i, so reordering breaks both. The owner column comes last, and query never reads it back.
     */
    private static final String[] COLUMNS = {"request_id", "latitude", "longitude", "radius", "expiration",
        "transition_types", "initial_trigger", "initial_trigger_mode", "loitering_delay", "responsiveness", LISTENER};

    private GeofenceDatabase(Context context)
    {
        // Version 1 with no cursor factory; the file lives in the app's default database
        // directory.
        super(context, "nornera_geofences.db", null, 1);
    }

    /**
     * Opens the store. A store that cannot be opened is reported to the error handler instead of failing the caller.
     */
    public static GeofenceDatabase getInstance(Context context, Thread.UncaughtExceptionHandler errorHandler)
    {
        GeofenceDatabase database = new GeofenceDatabase(context.getApplicationContext());
        try
        {
            // Opening here makes creation errors show at once rather than on the first read or
            // write; the helper is returned either way, and later calls try to open again.
            database.getWritableDatabase();
        }
        catch (SQLiteException e)
        {
            errorHandler.uncaughtException(Thread.currentThread(), e);
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // request_id as primary key is what lets CONFLICT_REPLACE overwrite an earlier row.
        // listener is NOT NULL, so every insert needs an owner name.
        db.execSQL("CREATE TABLE " + TABLE + " (request_id TEXT PRIMARY KEY, latitude REAL, longitude REAL, radius REAL,"
            + " expiration INTEGER, transition_types INTEGER, initial_trigger INTEGER, initial_trigger_mode INTEGER,"
            + " loitering_delay INTEGER, responsiveness INTEGER, listener TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Stores the geofences under the owner's class name; a stored geofence with the same request id is replaced.
     */
    public synchronized void insertGeofences(Collection<GeofenceData> geofences, String ownerClassName)
    {
        SQLiteDatabase db = getWritableDatabase();
        // The transaction makes the batch all-or-nothing: if a row throws, endTransaction runs
        // without setTransactionSuccessful and the whole batch rolls back.
        db.beginTransaction();
        try
        {
            for (GeofenceData geofence : geofences)
            {
                ContentValues values = new ContentValues();
                // Null getters store SQL NULL, which query reads back as null rather than 0.
                values.put(COLUMNS[0], geofence.getRequestId());
                values.put(COLUMNS[1], geofence.getLatitude());
                values.put(COLUMNS[2], geofence.getLongitude());
                values.put(COLUMNS[3], geofence.getRadius());
                values.put(COLUMNS[4], geofence.getExpirationDuration());
                values.put(COLUMNS[5], geofence.getTransitionTypes());
                values.put(COLUMNS[6], geofence.getInitialTrigger());
                values.put(COLUMNS[7], geofence.getInitialTriggerMode());
                values.put(COLUMNS[8], geofence.getLoiteringDelay());
                values.put(COLUMNS[9], geofence.getNotificationResponsiveness());
                values.put(LISTENER, ownerClassName);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public synchronized Collection<GeofenceData> getGeofencesByListener(String ownerClassName)
    {
        // Parameter binding keeps the class name out of the SQL text.
        return query(LISTENER + " = ?", new String[] {ownerClassName});
    }

    public synchronized Collection<GeofenceData> getGeofencesById(Collection<String> requestIds)
    {
        return query(idIn(requestIds), requestIds.toArray(new String[0]));
    }

    public synchronized Collection<GeofenceData> getAllGeofences()
    {
        return query(null, null);
    }

    /**
     * Maps each owner class name to those of the given request ids that are stored under it.
     */
    public synchronized Map<String, Collection<String>> groupIdsByListenerName(List<String> requestIds)
    {
        Map<String, Collection<String>> idsByListener = new HashMap<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] {LISTENER, COLUMNS[0]}, idIn(requestIds),
            requestIds.toArray(new String[0]), null, null, null))
        {
            while (cursor.moveToNext())
            {
                // For ids a, b and c, with a and c stored under X and b under Y, the result is {X:
                // [a, c], Y: [b]}, and ids not stored appear nowhere. No ORDER BY is given, so the
                // id order within a group is not fixed.
                Collection<String> ids = idsByListener.get(cursor.getString(0));
                if (ids == null)
                {
                    ids = new ArrayList<>();
                    idsByListener.put(cursor.getString(0), ids);
                }
                ids.add(cursor.getString(1));
            }
        }
        return idsByListener;
    }

    public synchronized void deleteGeofences(Collection<GeofenceData> geofences)
    {
        for (GeofenceData geofence : geofences)
        {
            // One statement per geofence, outside a transaction; an id that is not stored deletes
            // nothing.
            getWritableDatabase().delete(TABLE, COLUMNS[0] + " = ?", new String[] {geofence.getRequestId()});
        }
    }

    private static String idIn(Collection<String> requestIds)
    {
        // One placeholder per id: three ids give request_id IN (?,?,?), and the ids themselves are
        // bound as arguments.
        return COLUMNS[0] + " IN (" + TextUtils.join(",", Collections.nCopies(requestIds.size(), "?")) + ")";
    }

    private Collection<GeofenceData> query(String selection, String[] selectionArgs)
    {
        List<GeofenceData> geofences = new ArrayList<>();
        // Rows come back sorted by request_id.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, COLUMNS[0]))
        {
            while (cursor.moveToNext())
            {
                GeofenceData.GeofenceDataBuilder builder = GeofenceData.builder();
                builder.requestId = cursor.getString(0);
                // The isNull checks keep a missing value null instead of the 0 that getDouble or
                // getInt would return.
                builder.latitude = cursor.isNull(1) ? null : cursor.getDouble(1);
                builder.longitude = cursor.isNull(2) ? null : cursor.getDouble(2);
                builder.radius = cursor.isNull(3) ? null : cursor.getDouble(3);
                builder.expirationDuration = cursor.isNull(4) ? null : cursor.getLong(4);
                builder.transitionTypes = cursor.isNull(5) ? null : cursor.getInt(5);
                builder.initialTrigger = cursor.isNull(6) ? null : cursor.getInt(6);
                builder.initialTriggerMode = cursor.isNull(7) ? null : cursor.getInt(7);
                builder.loiteringDelay = cursor.isNull(8) ? null : cursor.getInt(8);
                builder.notificationResponsiveness = cursor.isNull(9) ? null : cursor.getInt(9);
                geofences.add(builder.build());
            }
        }
        return geofences;
    }
}
