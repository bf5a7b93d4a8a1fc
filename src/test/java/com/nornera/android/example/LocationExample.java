package com.nornera.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.location.ConfigLoader;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.visits.LocationReceiverManager;
import com.nornera.android.location.visits.LocationUpdate;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app's side of the location SDK: it starts the SDK, asks for a location and prints the fix that the SDK
 * publishes. Robolectric plays the phone: a device up for an hour, with coarse location granted, whose network
 * provider reports the location given below. Run with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample
{
    @Test
    public void run()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager platform = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        platform.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));

        LocationReceiverManager.start(app);
        final LocationContext sdk = ConfigLoader.INSTANCE.getLocationContext();
        sdk.start(new LifecycleComponent()
        {
            @Override
            public void start()
            {
                sdk.getMessageBus().subscribe(LocationUpdate.class, new EventListener<LocationUpdate>(this)
                {
                    @Override
                    public void onEvent(LocationUpdate update)
                    {
                        System.out.println("Published fix: " + update.getLocation() + " requested=" + update.isRequested());
                    }
                });
            }

            public void stop() { }
            public void pause() { }
            public void release() { }
        });

        LocationReceiverManager.requestLocation(app);
        runPhone();
        System.out.println("Location requests the SDK made: " + platform.getLocationRequests(LocationManager.NETWORK_PROVIDER));

        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.8584);
        location.setLongitude(2.2945);
        location.setAccuracy(25);
        location.setTime(System.currentTimeMillis());
        platform.simulateLocation(location);
        runPhone();
    }

    /** Runs what is queued on the SDK's threads until they are idle. */
    private static void runPhone()
    {
        for (int round = 0; round < 6; round++)
        {
            for (Looper looper : ShadowLooper.getAllLoopers())
            {
                shadowOf(looper).idle();
            }
        }
    }
}
