package com.nornera.android.location.visits;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.location.ConfigLoader;
import com.nornera.android.location.EventBus;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest extends LocationSdkTestBase
{
    private ShadowLocationManager locationManager()
    {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider, float accuracy, long time)
    {
        Location location = new Location(provider);
        location.setLatitude(-23.56);
        location.setLongitude(-46.65);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private void request()
    {
        sdk.getMessageBus().publish(LocationListenerEvent.of(locationCallback()));
        drain();
    }

    @Test
    public void freshFixAnswersTheRequestAndIsPublished()
    {
        startSdk(ACCESS_COARSE_LOCATION);
        subscribe(LocationUpdate.class);
        request();
        assertEquals("[]", received.toString());

        Location fix = fix(LocationManager.NETWORK_PROVIDER, 20, 1000);
        locationManager().simulateLocation(fix);
        drain();
        assertEquals(2, received.size());
        assertTrue(received.contains("requested " + fix));
        LocationUpdate published = (LocationUpdate) received.get(received.get(0) instanceof LocationUpdate ? 0 : 1);
        assertEquals(fix, published.getLocation());
        assertTrue(published.isRequested());

        // Stopping the provider removes it from the registry.
        LocationProvider provider = ReflectionHelpers.getField(ConfigLoader.INSTANCE, "locationProvider");
        provider.stop();
        drain();
        assertFalse(sdk.getComponentRegistry().isActive(provider));
    }

    @Test
    public void freshLastFixAnswersAtOnceWithTheBestOfGpsAndNetwork()
    {
        startSdk(ACCESS_FINE_LOCATION);
        ConfigLoader.getConfig(app).gpsProviderEnabled = true;
        request();
        locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 5, 0));
        drain();
        received.clear();

        // Within 2 minutes of each other the more accurate fix wins; beyond that, the newer one.
        Location gps = fix(LocationManager.GPS_PROVIDER, 5, 0);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 50, 60_000);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        request();
        network.setTime(150_000);
        request();
        assertEquals(Arrays.asList(gps, network), received);

        // Once the fix is older than 2 s a new one is requested.
        advance(Duration.ofSeconds(3));
        received.clear();
        request();
        assertEquals("[]", received.toString());
    }

    @Test
    public void requestWithoutAnswerTimesOut()
    {
        startSdk(ACCESS_COARSE_LOCATION);
        request();
        advance(Duration.ofMillis(ConfigLoader.getConfig(app).getGpsScanTimeout() - 1));
        assertEquals("[]", received.toString());
        advance(Duration.ofMillis(1));
        assertEquals(Arrays.asList(EventBus.timeout()), received);
    }

    @Test
    public void requestWithoutPermissionIsUnavailable()
    {
        startSdk();
        request();
        assertEquals(Arrays.asList(EventBus.unavailable()), received);
    }
}
