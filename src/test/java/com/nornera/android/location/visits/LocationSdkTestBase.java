package com.nornera.android.location.visits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.location.ConfigLoader;
import com.nornera.android.location.EventBus;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationContext;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the SDK as the app does (LocationReceiverManager.start) on a device up for an hour, and drives the
 * component threads that its context runs.
 */
abstract class LocationSdkTestBase
{
    Application app;
    LocationContext sdk;
    /** Events that the probe subscribed to, and answers to the probe's handlers. */
    final List<Object> received = new CopyOnWriteArrayList<>();
    final LifecycleComponent probe = new LifecycleComponent()
    {
        public void start() { }
        public void stop() { }
        public void pause() { }
        public void release() { }
    };

    @Before
    public void resetSdk()
    {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(ConfigLoader.INSTANCE, "locationContext", null);
        ReflectionHelpers.setStaticField(LocationReceiverManager.class, "instance", new AtomicReference<>());
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    void startSdk(String... permissions)
    {
        shadowOf(app).grantPermissions(permissions);
        // The receivers ask their senders for the empty permission; the system, which sends these broadcasts on a
        // device, holds every permission.
        shadowOf(app).grantPermissions("");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationReceiverManager.start(app);
        sdk = ConfigLoader.INSTANCE.getLocationContext();
        sdk.start(probe);
        drain();
    }

    <T> void subscribe(Class<T> type)
    {
        sdk.getMessageBus().subscribe(type, new EventListener<T>(probe)
        {
            @Override
            public void onEvent(T event)
            {
                received.add(event);
            }
        });
    }

    LocationCallback locationCallback()
    {
        return new LocationCallback(probe)
        {
            @Override
            public void onLocation(Location location, boolean fromListener)
            {
                received.add(fromListener ? "requested " + location : location);
            }

            @Override
            public void onLocationFailure(EventBus event)
            {
                received.add(event);
            }
        };
    }

    BaseWifiScanHandler wifiHandler()
    {
        return new BaseWifiScanHandler(probe)
        {
            @Override
            public void onWifiScan(Collection<NetworkScanResult> results, long scanTime)
            {
                received.add(results == null ? "no results" : results.size() + " results");
            }

            @Override
            public void onLocationFailure(EventBus event)
            {
                received.add(event);
            }
        };
    }

    /** Lets the clock pass, then runs what is due on every thread. */
    static void advance(Duration duration)
    {
        ShadowSystemClock.advanceBy(duration);
        drain();
    }

    /** Runs the work queued on every looper, including work that it queues on others. */
    static void drain()
    {
        for (int round = 0; round < 6; round++)
        {
            for (Looper looper : ShadowLooper.getAllLoopers())
            {
                try
                {
                    shadowOf(looper).idle();
                }
                catch (IllegalStateException quit)
                {
                    // A queue that a component's stop has ended.
                }
            }
        }
    }
}
