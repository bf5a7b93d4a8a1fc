/*
 * Opens private preference files by name and wraps each in an Entry that batches long writes in
 * one editor until commit. getInstance builds a new manager on every call, and the manager holds
 * only the application context.
 */
package com.nornera.android.core.data.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preference files of the application. Values written with {@link Entry#put} are kept once committed.
 */
public class SharedPreferencesManager
{
    private final Context context;

    private SharedPreferencesManager(Context context)
    {
        // The application context lives as long as the process, so holding it keeps no Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static SharedPreferencesManager getInstance(Context context)
    {
        return new SharedPreferencesManager(context);
    }

    public Entry getEntry(String name)
    {
        return new Entry(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static class Entry
    {
        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        Entry(SharedPreferences preferences)
        {
            this.preferences = preferences;
        }

        public long getLong(String key, long defaultValue)
        {
            return preferences.getLong(key, defaultValue);
        }

        public Entry put(String key, long value)
        {
            // The editor is made on the first put and then reused, so several puts go out in one
            // commit.
            if (editor == null)
            {
                editor = preferences.edit();
            }
            editor.putLong(key, value);
            return this;
        }

        public boolean commit()
        {
            // With nothing put, commit writes nothing and returns true; otherwise it returns the
            // result of the synchronous commit.
            boolean saved = editor == null || editor.commit();
            // Clearing the editor makes the next put start a fresh batch, even when this commit
            // failed.
            editor = null;
            return saved;
        }
    }
}
