package com.nornera.android.location.visits;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverManagerTest extends LocationSdkTestBase
{
    @Test
    public void secondRequestWithinTheHourDoesNothing()
    {
        startSdk(ACCESS_COARSE_LOCATION);
        subscribe(LocationListenerEvent.class);
        LocationReceiverManager.requestLocation(app);
        drain();
        LocationReceiverManager.requestLocation(app);
        drain();
        assertEquals(1, received.size());

        advance(Duration.ofMinutes(60));
        LocationReceiverManager.requestLocation(app);
        drain();
        assertEquals(2, received.size());
    }

    @Test
    public void newlyGrantedPermissionRequestsAnUpdate()
    {
        startSdk();
        subscribe(LocationListenerEvent.class);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        LocationReceiverManager.requestPermissions2(host.get(), false);
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
            Arrays.asList(shadowOf(host.get()).getLastRequestedPermission().requestedPermissions));
        drain();
        assertTrue(received.isEmpty());

        // The user grants it in the system's dialog, and the host comes back.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        host.pause().resume();
        drain();
        assertEquals(1, received.size());

        // Asking again changes nothing, so no update is requested.
        LocationReceiverManager.requestPermissions2(host.get(), false);
        drain();
        assertEquals(1, received.size());
    }
}
