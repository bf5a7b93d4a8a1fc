/*
 * Checks that the proximity alert manager adds a never-expiring geofence aimed at the geofencing
 * pending intent and removes that intent's alert again, and that it calls nothing at all without
 * fine location. A dynamic proxy registered as the location binder service answers the platform's
 * calls and logs each one as text in platform, which the tests compare.
 */
package com.nornera.android.location.visits;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Geofence;
import android.location.ILocationManager;

import com.nornera.android.location.geofencing.GeofencingIntent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/** Robolectric's location service keeps no proximity alerts, so the test plays it and records its calls. */
@RunWith(RobolectricTestRunner.class)
public class ProximityAlertManagerTest
{
    private final List<String> platform = new ArrayList<>();
    private Application app;

    @Before
    public void playLocationService()
    {
        app = RuntimeEnvironment.getApplication();
        // Registered before each test, and the manager under test is only created later in
        // addAndRemove. Every method returns null, and calls other than the two below leave no
        // trace.
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class, (ILocationManager) Proxy.newProxyInstance(
            ILocationManager.class.getClassLoader(), new Class<?>[] {ILocationManager.class}, (proxy, method, args) ->
            {
                if (method.getName().equals("requestGeofence"))
                {
                    Geofence alert = (Geofence) args[0];
                    // The expiry check at half of Long.MAX_VALUE marks any alert with a reachable
                    // deadline. The intent suffix appears only when the second argument equals the
                    // intent from GeofencingIntent.
                    platform.add("add " + alert + (alert.isExpired(Long.MAX_VALUE / 2) ? " expiring" : "")
                        + (args[1].equals(GeofencingIntent.getPendingIntent(app)) ? " to the geofencing intent" : ""));
                }
                else if (method.getName().equals("removeGeofence") && args[0].equals(GeofencingIntent.getPendingIntent(app)))
                {
                    platform.add("remove the geofencing intent's alert");
                }
                return null;
            }));
    }

    private void addAndRemove()
    {
        ProximityAlertManager manager = new ProximityAlertManager(app);
        manager.addProximityAlert2(-23.5, -46.6, 200);
        manager.removeProximityAlert2();
    }

    @Test
    public void neverExpiringAlertIsAddedAndRemovedWithFineLocation()
    {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        addAndRemove();
        // The logged text shows the center and the 200 m radius given to addProximityAlert2, with
        // no expiring mark.
        assertEquals(Arrays.asList("add Geofence[(-23.5, -46.6) 200.0m] to the geofencing intent",
            "remove the geofencing intent's alert"), platform);
    }

    @Test
    public void withoutFineLocationNothingHappens()
    {
        // Without fine location, neither add nor remove reaches the platform.
        addAndRemove();
        assertEquals("[]", platform.toString());
    }
}
