/*
 * An enum singleton that owns the one LocationContext, the location provider and the current
 * ScanConfig. init, under the instance lock, builds the context and starts the provider, Wi-Fi
 * scanner, network-state receiver and both geofence managers in that order; later init calls do
 * nothing. requestLocationUpdate depends on that setup and runs init itself when needed.
 */
package com.nornera.android.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.visits.AuthenticationIdProvider;
import com.nornera.android.location.visits.GeofenceManager;
import com.nornera.android.location.visits.PlayServicesGeofenceManager;
import com.nornera.android.location.visits.LocationCallback;
import com.nornera.android.location.visits.LocationListenerEvent;
import com.nornera.android.location.visits.LocationProvider;
import com.nornera.android.location.visits.NetworkStateReceiver;
import com.nornera.android.location.visits.ScanConfig;
import com.nornera.android.location.visits.WifiScanner;

/**
 * Starts the location SDK: the first {@link #init} creates its {@link LocationContext} with the scan configuration,
 * and registers and starts its components.
 */
public enum ConfigLoader
{
    INSTANCE;

    private static final String TAG = Logger.makeTag(ConfigLoader.class);

    @AccessedByTests
    private LocationContext locationContext;
    private LocationProvider locationProvider;
    private ScanConfig config = new ScanConfig();

    public static ScanConfig getConfig(Context context)
    {
        return INSTANCE.config;
    }

    public synchronized void init(Context context, AuthenticationId authenticationId)
    {
        if (locationContext == null)
        {
            // Each first start gets a fresh ScanConfig, replacing the one getConfig handed out
            // before.
            config = new ScanConfig();
            LocationContext created = new LocationContext(context);
            // The provider is kept in a field so requestLocationUpdate can build callbacks on it.
            locationProvider = LocationProvider.create(created);
            created.start(locationProvider);
            created.start(new WifiScanner(created));
            created.start(new NetworkStateReceiver(created));
            created.start(GeofenceManager.getInstance(created));
            created.start(PlayServicesGeofenceManager.getInstance(created));
            // Assigned only after every component started, so if one start throws, the field stays
            // null and the next init builds everything again.
            locationContext = created;
        }
    }

    /**
     * Asks the location provider for a fix, starting the SDK first if needed. The fix is published on the bus.
     */
    public synchronized void requestLocationUpdate(Context context)
    {
        if (locationContext == null)
        {
            // Calls init while already holding the same lock, which Java's reentrant monitors
            // allow.
            init(context, AuthenticationIdProvider.getAuthenticationId(context));
        }
        // The callback only logs: the fix or the failure goes to the log under this class's tag.
        locationContext.getMessageBus().publish(LocationListenerEvent.of(new LocationCallback(locationProvider)
        {
            @Override
            public void onLocation(Location location, boolean fromListener)
            {
                Log.d(TAG, "Location update: " + location);
            }

            @Override
            public void onLocationFailure(LocationError event)
            {
                Log.w(TAG, "Location update failed: " + event);
            }
        }));
    }

    public LocationContext getLocationContext()
    {
        return locationContext;
    }
}
