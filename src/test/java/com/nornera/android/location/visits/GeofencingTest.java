/*
 * Drives the SDK's geofencing through its message bus. GeofenceOperation and GeofenceRequestEvent
 * messages go in. GeofenceManager keeps geofences per owner in geofenceStore, and
 * PlayServicesGeofenceManager registers them with the Play services client under the geofencing
 * PendingIntent. Each test optionally installs the Play services package, starts the SDK with one
 * permission, publishes, and drains the SDK's threads. It then checks three things: the labelled
 * entries that handlers add to location.received, the request ids and initial triggers the client
 * keeps, and the ids left in the store. trigger sends a transition to the PendingIntent, as Play
 * services would, to exercise delivery.
 */
package com.nornera.android.location.visits;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.location.EventHandler;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.geofencing.GeofenceConverter;
import com.nornera.android.location.geofencing.GeofencingIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** GeofenceManager and PlayServicesGeofenceManager through the SDK's context, with the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest
{
    /** The SDK as the app starts it, and what reaches the probe's handlers and subscriptions. */
    private final LocationSdkTest location = new LocationSdkTest();
    /** An owner of another class than the probe's, whose geofences are stored apart. */
    private final LifecycleComponent other = new LifecycleComponent()
    {
        public void start() { }
        public void stop() { }
        public void pause() { }
        public void release() { }
    };

    @Before
    public void resetSdk()
    {
        location.resetSdk();
    }

    private void startWithPlayServices(String permission)
    {
        // Installing a package named com.google.android.gms is what lets geofencing run. A test
        // that skips this gets an error for its add.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(location.app.getPackageManager()).installPackage(playServices);
        location.startSdk(permission);
    }

    private <T> T component(Class<T> type)
    {
        // components is read by reflection from the registry. findFirst().get() throws if no
        // component of that type was registered.
        Set<?> components = ReflectionHelpers.getField(location.sdk.getComponentRegistry(), "components");
        return components.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    /** What the Play services client keeps under the geofencing PendingIntent: request id to initial trigger. */
    private Map<String, Integer> kept()
    {
        // The client is read by reflection from the manager. The TreeMap sorts the ids so the map
        // prints in a fixed order, such as "{a=1, b=4}".
        GoogleApiClient client = ReflectionHelpers.getField(component(PlayServicesGeofenceManager.class), "googleApiClient");
        return new TreeMap<>(client.getGeofences(GeofencingIntent.getPendingIntent(location.app)));
    }

    private String stored()
    {
        // geofenceStore is read directly from the GeofenceManager component, so this shows what
        // the store holds, not what the client keeps.
        return ids(component(GeofenceManager.class).geofenceStore.getAllGeofences());
    }

    private static GeofenceData geofence(String id, int initialTrigger)
    {
        // Every geofence has the same coordinates, 150 m radius and transition types; only the id
        // and the initial trigger vary between tests.
        return GeofenceData.builder().setRequestId(id).setLatitude(-23.5).setLongitude(-46.6).setRadius(150)
            .setTransitionTypes(3).setInitialTrigger(initialTrigger).build();
    }

    private static String ids(Collection<GeofenceData> geofences)
    {
        return GeofenceConverter.toRequestIds(geofences).toString();
    }

    private static String describe(Object result)
    {
        // Strings pass through unchanged, and responses and events become their id list. Anything
        // else, such as a LocationError, gives "". This lets the same method describe both handler
        // results and broadcast GeofenceEvents.
        return result instanceof String ? (String) result : result instanceof GeofenceResponse ? ids(((GeofenceResponse) result).getGeofences())
            : result instanceof GeofenceEvent ? ids(((GeofenceEvent) result).getGeofences()) : "";
    }

    private <T> EventHandler<T> handler(LifecycleComponent owner, final String label)
    {
        return new EventHandler<T>(owner)
        {
            @Override
            public void onResult(T result)
            {
                // The label tells which handler answered. For example, a response for a and b
                // gives "response [a, b]", and a plain result gives just "result".
                location.received.add(label + describe(result));
            }

            @Override
            public void onError(LocationError error)
            {
                // Errors are kept as objects so tests can compare them with the LocationError
                // factory values.
                location.received.add(error);
            }
        };
    }

    private void operate(int type, EventHandler<GeofenceEvent> eventListener, GeofenceData... geofences)
    {
        // The response listener always belongs to the probe, while the caller picks the event
        // listener, whose owner decides which geofences it hears about.
        location.sdk.getMessageBus().publish(new GeofenceOperation.Builder().setType(type).setGeofences(Arrays.asList(geofences))
            .setResponseListener(this.<GeofenceResponse>handler(location.probe, "response ")).setEventListener(eventListener).build());
        // Publishing only queues the message; draining lets the SDK's threads process it before
        // the caller asserts.
        LocationSdkTest.drain();
    }

    private void request(int type, GeofenceData... geofences)
    {
        location.sdk.getMessageBus().publish(new GeofenceRequestEvent(type, Arrays.asList(geofences), handler(location.probe, "result")));
        LocationSdkTest.drain();
    }

    /** Plays Play services: a transition of the geofences a and c, sent to the geofencing PendingIntent. */
    private void trigger(Intent data) throws PendingIntent.CanceledException
    {
        // The intent always carries transition 1 for ids a and c with a location. Callers can add
        // extras first, such as an error code.
        GeofencingIntent.getPendingIntent(location.app).send(location.app, 0, data.putExtra(GeofencingEvent.EXTRA_TRANSITION, 1)
            .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Arrays.asList("a", "c")))
            .putExtra(GeofencingEvent.EXTRA_LOCATION, new Location("fused")));
        LocationSdkTest.drain();
    }

    @Test
    public void addStoresReachesTheClientAndAnswers()
    {
        startWithPlayServices(ACCESS_FINE_LOCATION);
        operate(1, handler(location.probe, "event "), geofence("a", 1), geofence("b", 1));
        assertEquals(Arrays.asList("response [a, b]"), location.received);
        // Both geofences reach the client with the initial triggers they were added with.
        assertEquals("{a=1, b=1}", kept().toString());
        assertEquals("[a, b]", stored());
    }

    @Test
    public void geofenceManagersHookRegistersTheStoredGeofencesAgain()
    {
        startWithPlayServices(ACCESS_FINE_LOCATION);
        operate(1, handler(location.probe, "event "), geofence("a", 1), geofence("b", 4));
        // Pausing the Play services manager empties the client. Pausing GeofenceManager then puts
        // the stored geofences back, with their original triggers.
        component(PlayServicesGeofenceManager.class).pause();
        LocationSdkTest.drain();
        assertEquals("{}", kept().toString());
        component(GeofenceManager.class).pause();
        LocationSdkTest.drain();
        assertEquals("{a=1, b=4}", kept().toString());
        assertEquals("[a, b]", stored());
    }

    @Test
    public void triggerReachesEachListenerWithItsOwnersGeofencesAndOneBroadcast() throws Exception
    {
        startWithPlayServices(ACCESS_FINE_LOCATION);
        // The subscription adds each broadcast GeofenceEvent to received. describe turns it into
        // "[a, c]", which sorts before the labelled strings.
        location.subscribe(GeofenceEvent.class);
        operate(1, handler(location.probe, "probe "), geofence("a", 1), geofence("b", 1));
        operate(1, handler(other, "other "), geofence("c", 1));
        location.received.clear();
        trigger(new Intent());
        // One transition of a and c gives one broadcast with both ids, while each listener gets
        // only its own owner's geofences: c for other, a for the probe.
        assertEquals(Arrays.asList("[a, c]", "other [c]", "probe [a]"),
            location.received.stream().map(GeofencingTest::describe).sorted().collect(Collectors.toList()));
    }

    @Test
    public void removalForAListenerCoversItsOwnersGeofencesOnly()
    {
        startWithPlayServices(ACCESS_FINE_LOCATION);
        EventHandler<GeofenceEvent> listener = handler(location.probe, "event ");
        operate(1, listener, geofence("a", 1), geofence("b", 1));
        operate(1, handler(other, "event "), geofence("c", 1));
        location.received.clear();
        // Type 2 with no geofences removes all of the listener owner's geofences. The response
        // lists a and b, and c stays in both the client and the store.
        operate(2, listener);
        assertEquals(Arrays.asList("response [a, b]"), location.received);
        assertEquals("{c=1}", kept().toString());
        assertEquals("[c]", stored());
    }

    @Test
    public void withoutGeofencingAnAddAnswersAnErrorAndKeepsNothing() throws Exception
    {
        // The SDK is started without the Play services package, so the add answers the default
        // error. The later trigger adds nothing to received.
        location.startSdk(ACCESS_FINE_LOCATION);
        operate(1, handler(location.probe, "event "), geofence("a", 1));
        trigger(new Intent());
        assertEquals(Arrays.asList(LocationError.defaultError()), location.received);
        assertEquals("[]", stored());
    }

    @Test
    public void triggerWithAnErrorIsDropped() throws Exception
    {
        startWithPlayServices(ACCESS_FINE_LOCATION);
        location.subscribe(GeofenceEvent.class);
        operate(1, handler(location.probe, "event "), geofence("a", 1));
        location.received.clear();
        // A transition that carries an error code reaches neither the broadcast nor the listener.
        trigger(new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000));
        assertEquals("[]", location.received.toString());
    }

    @Test
    public void twoInitialTriggersMakeTwoRequestsAndOneReport()
    {
        startWithPlayServices(ACCESS_FINE_LOCATION);
        request(1, geofence("a", 1), geofence("b", 4), geofence("c", 1));
        // a and c share initial trigger 1 and b has 4, so two groups are registered, yet the
        // handler answers once.
        assertEquals(Arrays.asList("result"), location.received);
        assertEquals("{a=1, b=4, c=1}", kept().toString());
    }

    @Test
    public void withoutFineLocationARequestAnswersAnError()
    {
        startWithPlayServices(ACCESS_COARSE_LOCATION);
        request(1, geofence("a", 1));
        // With only coarse location granted, the request answers unavailable and never reaches the
        // client.
        assertEquals(Arrays.asList(LocationError.unavailable()), location.received);
    }

    @Test
    public void failedRequestsReportOnce()
    {
        startWithPlayServices(ACCESS_FINE_LOCATION);
        location.platform.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With the network provider off, both trigger groups fail, yet only one error is reported.
        request(1, geofence("a", 1), geofence("b", 4));
        assertEquals(Arrays.asList(LocationError.requestFailedError()), location.received);
    }

    @Test
    public void resultsAfterStopAndEmptyRemovalsAnswerNothing()
    {
        startWithPlayServices(ACCESS_FINE_LOCATION);
        // A removal request with no geofences answers nothing.
        request(2);
        PlayServicesGeofenceManager manager = component(PlayServicesGeofenceManager.class);
        // This message is published without draining, so it is still queued when the manager is
        // stopped below.
        location.sdk.getMessageBus().publish(new GeofenceRequestEvent(1, Arrays.asList(geofence("a", 1)), handler(location.probe, "result")));
        ShadowLooper queue = shadowOf(location.sdk.getMessageBus().getHandlerThread(manager).getLooper());
        // Idling only the manager's own bus thread starts the request. The manager is stopped
        // before the rest of the SDK runs, so any result arrives after the stop and must reach no
        // handler.
        queue.idle();
        manager.stop();
        queue.idle();
        LocationSdkTest.drain();
        assertEquals("[]", location.received.toString());
    }
}
