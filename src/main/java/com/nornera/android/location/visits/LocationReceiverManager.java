/*
 * Single process-wide instance that owns a background `MessageHandler` thread for location work.
 * `start` initialises `ConfigLoader` with the authentication id. `requestLocation` asks
 * `ConfigLoader` for a location update only when a 60-minute interval has passed since the time
 * stored in shared preferences. `requestPermissions2` asks for location permission and requests an
 * update when the result is authorised and changed. Uncaught errors on the handler thread are
 * reported to `CriticalErrorManager`.
 */
package com.nornera.android.location.visits;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.util.MessageHandler;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.ConfigLoader;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class LocationReceiverManager implements Thread.UncaughtExceptionHandler
{
    /**
     * 60 minutes, that is 3,600,000 ms, compared against `SystemClock.elapsedRealtime` values.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(60);

    private static final String TAG = Logger.makeTag(LocationReceiverManager.class);

    @AccessedByTests
    private static AtomicReference<LocationReceiverManager> instance = new AtomicReference<>();

    private MessageHandler handler;

    @VisibleForTesting
    protected LocationReceiverManager(Context context)
    {
        // Every later call reads `AppContext.get()`, so a context passed after the instance exists
        // has no effect here.
        AppContext.set(context);
        // The handler thread reports its uncaught exceptions to this object.
        handler = new MessageHandler("NorneRa Receiver", this);
        handler.start();
    }

    private static LocationReceiverManager getInstance(Context context)
    {
        LocationReceiverManager current = instance.get();
        if (null == current)
        {
            // compareAndSet keeps whichever instance was stored first, and a losing instance's
            // thread is ended. Re-reading means every caller returns that same instance.
            LocationReceiverManager created = new LocationReceiverManager(context);
            if (!instance.compareAndSet(null, created))
            {
                created.handler.quit();
            }
            current = instance.get();
        }
        return current;
    }

    /**
     * Synchronized on the class, so concurrent `start` calls initialise the config one at a time;
     * `requestLocation` takes no lock and relies on `getInstance` alone.
     */
    synchronized public static void start(Context context)
    {
        LocationReceiverManager.getInstance(context).register();
    }

    public static void requestLocation(Context context)
    {
        LocationReceiverManager.getInstance(context).requestLocationIfNeeded();
    }

    private void register()
    {
        ConfigLoader.INSTANCE.init(AppContext.get(), AuthenticationIdProvider.getAuthenticationId(AppContext.get()));
    }

    public void requestLocationIfNeeded()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // check when we ran for the last time
                // if enough time has not passed nothing is done
                long lastLocationTime = getLastLocationTime(AppContext.get());
                // `elapsedRealtime` counts from boot, so a stored value is only comparable with
                // readings from the same boot.
                long now = SystemClock.elapsedRealtime();

                if (TimeUtils.hasElapsedEnoughTime(lastLocationTime, now, UPDATE_INTERVAL))
                {
                    long currentTime = SystemClock.elapsedRealtime();
                    // Saved before the update is requested, so the interval starts even if the
                    // request then fails.
                    saveLastLocationTime(AppContext.get(), currentTime);

                    ConfigLoader.INSTANCE.requestLocationUpdate(AppContext.get());
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        CriticalErrorManager.notifyError(TAG, throwable, LocationSdk.LocationModules.LOCATION);
    }

    public static void requestPermissions2(Activity activity, boolean force)
    {
        // The permission group name serves both as the requested entry and as the key read back
        // from the result map.
        final String[] permissions = {android.Manifest.permission_group.LOCATION};
        PermissionsManager.getInstance().requestPermissions(activity, permissions, force, new PermissionsListener()
        {
            @Override
            public void onPermissionRequestCompleted(HashMap<String, PermissionResult> map)
            {
                PermissionResult result = map.get(android.Manifest.permission_group.LOCATION);
                // Both checks must pass, so a permission that was already granted triggers no
                // update.
                if (result.isAuthorized() && result.hasChanged())
                {
                    ConfigLoader.INSTANCE.requestLocationUpdate(AppContext.get());
                }
            }
        });
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected long getLastLocationTime(Context context)
    {
        // Returns 0 when no time has been saved yet.
        return getPreferences(context).getLong("localization_timestamp", 0);
    }

    private void saveLastLocationTime(Context context, long timestamp)
    {
        getPreferences(context).put("localization_timestamp", timestamp).commit();
    }

    private SharedPreferencesManager.Entry getPreferences(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry("com.nornera.android.location.receiver.LocationBroadcastReceiver");
    }
}
