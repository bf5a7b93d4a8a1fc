/*
 * Drives the running location SDK end to end under Robolectric. It starts the receiver manager the
 * way the app does, subscribes a probe component to the message bus, and feeds the platform fake
 * locations, wifi results, connectivity and cell changes and permission grants, then checks what
 * the bus or the request callbacks delivered. Every test first runs resetSdk, which clears the
 * singletons that would carry one test's SDK into the next, and then startSdk. Work posted to
 * loopers runs only when drain idles them, and time moves only when advance shifts the clock, so
 * each assertion sees exactly the steps run so far. Everything delivered is appended to received
 * in delivery order.
 */
package com.nornera.android.location.visits;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.location.ConfigLoader;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The SDK started as the app does, on a device up for an hour; the wifi scanner's clock needs instrumenting. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nornera.android.location.visits")
public class LocationSdkTest {
    Application app;
    /**
     * The SDK's context, read from ConfigLoader after the receiver manager has started and set
     * afresh by every startSdk.
     */
    LocationContext sdk;
    /**
     * The shadow of the platform location manager, through which tests enable providers, send
     * fixes and set last known locations.
     */
    ShadowLocationManager platform;
    /** Events that the probe subscribed to, and answers to its handlers. */
    final List<Object> received = new CopyOnWriteArrayList<>();
    /**
     * Owns every listener and callback the tests register. Its lifecycle methods do nothing, and
     * startSdk starts it as a component before anything is tied to it.
     */
    final LifecycleComponent probe = new LifecycleComponent() {
        public void start() { }
        public void stop() { }
        public void pause() { }
        public void release() { }
    };

    @Before
    public void resetSdk() {
        app = RuntimeEnvironment.getApplication();
        // Nulling the cached context and giving the receiver manager a fresh empty instance
        // reference keeps the start in startSdk from reusing state left by an earlier test.
        ReflectionHelpers.setField(ConfigLoader.INSTANCE, "locationContext", null);
        ReflectionHelpers.setStaticField(LocationReceiverManager.class, "instance", new AtomicReference<>());
        // Done before the SDK starts, so every time the SDK records is already an hour past boot.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    void startSdk(String... permissions) {
        // Only the permissions the test names are granted, so startSdk() with none leaves location
        // denied.
        shadowOf(app).grantPermissions(permissions);
        // The receivers ask senders for the empty permission; the system, which sends their broadcasts, has all.
        shadowOf(app).grantPermissions("");
        platform = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        platform.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // start creates the SDK, and only after it does the context read on the next line belong
        // to this test.
        LocationReceiverManager.start(app);
        sdk = ConfigLoader.INSTANCE.getLocationContext();
        // Starts the probe as a component, since every listener and callback in these tests
        // belongs to it.
        sdk.start(probe);
        // Events published during startup are handled here, before any test subscribes, so they
        // never reach received; connectivityChangeBecomesOneEvent relies on this.
        drain();
    }

    <T> void subscribe(Class<T> type) {
        // Each subscription appends every event of the type to received, in the order the bus
        // delivers them.
        sdk.getMessageBus().subscribe(type, new EventListener<T>(probe) {
            @Override
            public void onEvent(T event) {
                received.add(event);
            }
        });
    }

    static void advance(Duration duration) { // the device's clock
        // Moving the clock alone runs nothing; the drain lets delayed messages that fell due, such
        // as the request and scan timeouts, fire.
        ShadowSystemClock.advanceBy(duration);
        drain();
    }

    static void drain() {
        // A handler on one looper may post work to another looper or to itself, which waits for
        // the next idle, so all loopers are idled six times over. Six is a fixed bound, so a chain
        // longer than that would stay queued.
        for (int round = 0; round < 6; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException quit) { // a queue ended by a component's stop
                }
            }
        }
    }

    // Location requests

    private static Location fix(String provider, float accuracy, long time) {
        // Only provider, accuracy and time are set, the three values the SDK's choice between
        // fixes looks at in these tests.
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private void locate() {
        // A location delivered by the listener as the answer to this request is prefixed with
        // "requested". One handed over at once, such as a fresh last known fix, is added as it is.
        sdk.getMessageBus().publish(LocationListenerEvent.of(new LocationCallback(probe) {
            @Override
            public void onLocation(Location location, boolean fromListener) {
                received.add(fromListener ? "requested " + location : location);
            }

            @Override
            public void onLocationFailure(LocationError event) {
                received.add(event);
            }
        }));
        drain();
    }

    @Test
    public void freshFixAnswersTheRequestAndIsPublished() {
        startSdk(ACCESS_COARSE_LOCATION);
        subscribe(LocationUpdate.class);
        locate();
        // There is no last known location, so the request waits for the provider and nothing is
        // answered yet.
        assertEquals("[]", received.toString());
        Location fix = fix(LocationManager.NETWORK_PROVIDER, 20, 1000);
        platform.simulateLocation(fix);
        drain();
        // The published update and the request's answer may arrive in either order, so the update
        // is taken from whichever of the first two slots holds it.
        LocationUpdate published = (LocationUpdate) received.get(received.get(0) instanceof LocationUpdate ? 0 : 1);
        // The update carries the simulated fix and is flagged as requested because it answered a
        // pending request.
        assertEquals(fix + " true", published.getLocation() + " " + published.isRequested());
        assertEquals(true, received.contains("requested " + fix));
    }

    @Test
    public void freshLastFixAnswersAtOnceWithTheBestOfGpsAndNetwork() {
        startSdk(ACCESS_FINE_LOCATION);
        ConfigLoader.getConfig(app).gpsProviderEnabled = true;
        // This first request is settled by a GPS fix and its answer cleared, so the two requests
        // below start with none pending.
        locate();
        platform.simulateLocation(fix(LocationManager.GPS_PROVIDER, 5, 0));
        drain();
        received.clear();
        // Within 2 minutes of each other the more accurate wins; beyond, the newer.
        Location gps = fix(LocationManager.GPS_PROVIDER, 5, 0);
        // GPS at 0 ms with 5 m and network at 60 000 ms with 50 m are 60 s apart, within 2
        // minutes, so the more accurate GPS fix answers first. With the network time moved to 150
        // 000 ms they are 150 s apart, so the newer network fix answers second.
        Location network = fix(LocationManager.NETWORK_PROVIDER, 50, 60_000);
        platform.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        platform.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        locate();
        network.setTime(150_000);
        locate();
        assertEquals(Arrays.asList(gps, network), received);
        // A fix older than 2 s is not fresh: a new one is requested.
        advance(Duration.ofSeconds(3));
        received.clear();
        locate();
        assertEquals("[]", received.toString());
    }

    @Test
    public void requestWithoutAnswerTimesOut() {
        startSdk(ACCESS_COARSE_LOCATION);
        locate();
        // One ms short of the configured GPS scan timeout nothing has fired. The last ms makes the
        // timer due, so it runs exactly getGpsScanTimeout ms from the request.
        advance(Duration.ofMillis(ConfigLoader.getConfig(app).getGpsScanTimeout() - 1));
        assertEquals("[]", received.toString());
        advance(Duration.ofMillis(1));
        assertEquals(Arrays.asList(LocationError.timeout()), received);
    }

    @Test
    public void requestWithoutPermissionIsUnavailable() {
        startSdk();
        locate();
        // With no permission granted, the request is answered at once with unavailable instead of
        // waiting for the timeout.
        assertEquals(Arrays.asList(LocationError.unavailable()), received);
    }

    // Wifi scans

    private WifiManager wifi;

    private void startWithWifi() {
        // Wifi must be on and the scan permissions granted before start. The scan at the end
        // leaves one handler waiting, which each test then answers, serves from the cache or lets
        // time out.
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        startSdk(ACCESS_FINE_LOCATION, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE);
        scan();
    }

    private void scan() {
        sdk.getMessageBus().publish(WifiListenerEvent.of(new BaseWifiScanHandler(probe) {
            @Override
            public void onWifiScan(Collection<NetworkScanResult> results, long scanTime) {
                // A null collection is recorded as "no results" and any other as its size, so an
                // aborted scan shows apart from a completed one.
                received.add(results == null ? "no results" : results.size() + " results");
            }

            @Override
            public void onLocationFailure(LocationError event) {
                received.add(event);
            }
        }));
        drain();
    }

    private void scanCompletes() {
        // Results are set on the wifi fake first and then announced by the results broadcast,
        // which is what makes the SDK read them.
        shadowOf(wifi).setScanResults(Arrays.asList(new ScanResult(), new ScanResult()));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        drain();
    }

    @Test
    public void scanAnswersEveryWaitingHandler() {
        startWithWifi();
        // Two handlers now wait, the one from startWithWifi and this one, and one completed scan
        // answers both with the same two results.
        scan();
        assertEquals("[]", received.toString());
        scanCompletes();
        assertEquals(Arrays.asList("2 results", "2 results"), received);
    }

    @Test
    public void resultsWithinTwoSecondsComeFromTheCache() {
        startWithWifi();
        scanCompletes();
        shadowOf(wifi).setScanResults(Arrays.asList(new ScanResult()));
        // Exactly 2 s after the completed scan still counts as within the cache window. The new
        // handler gets the cached two results, although the platform now holds one.
        advance(Duration.ofSeconds(2));
        scan();
        assertEquals(Arrays.asList("2 results", "2 results"), received);
        // Later requests scan again; the platform here reports the new results by itself.
        advance(Duration.ofSeconds(1));
        scan();
        assertEquals(Arrays.asList("2 results", "2 results", "1 results"), received);
    }

    @Test
    public void wifiTurningOffAnswersWaitingHandlers() {
        startWithWifi();
        // Only the broadcast with the disabled state reaches the SDK, and the waiting handler is
        // answered with null results instead of being left to time out.
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        drain();
        assertEquals(Arrays.asList("no results"), received);
    }

    @Test
    public void scanWithoutAnswerTimesOut() {
        startWithWifi();
        // Advancing by the full configured wifi timeout fires it, and the waiting handler gets the
        // timeout error instead of results.
        advance(Duration.ofMillis(ConfigLoader.getConfig(app).getWifiScanTimeout()));
        assertEquals(Arrays.asList(LocationError.timeout()), received);
    }

    // Connectivity

    private void connect(int type) {
        // A negative type means no active network, so the network info is null; any other type
        // gives a connected network of that type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0
                ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void broadcast(boolean noConnectivity) {
        // A true EXTRA_NO_CONNECTIVITY tells the receiver that all connection is lost, whatever
        // the active network info says.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        drain();
    }

    /** Type/state codes of the connection events, and whether each has its time. */
    private List<String> connections() {
        List<String> codes = new ArrayList<>();
        for (Object event : received) {
            NetworkConnectionEvent connection = (NetworkConnectionEvent) event;
            // The tests below show that wifi gives type 2 and mobile type 3, and that connected is
            // state 6 and disconnected state 7; the boolean says the timestamp is positive.
            codes.add(connection.connectionType + "/" + connection.connectionState + (connection.getTimestamp() > 0));
        }
        return codes;
    }

    @Test
    public void connectivityChangeBecomesOneEvent() {
        connect(ConnectivityManager.TYPE_WIFI);
        startSdk(ACCESS_FINE_LOCATION);
        subscribe(NetworkConnectionEvent.class);
        connect(ConnectivityManager.TYPE_MOBILE);
        // Wifi was active at start and its event went out before the subscription, so the switch
        // to mobile gives exactly one event: mobile, connected, with a timestamp.
        broadcast(false);
        assertEquals(Arrays.asList("3/6true"), connections());
    }

    @Test
    public void startPublishesTheCurrentConnection() {
        connect(ConnectivityManager.TYPE_WIFI);
        startSdk(ACCESS_FINE_LOCATION);
        subscribe(NetworkConnectionEvent.class);
        // Starting another NetworkStateReceiver publishes the current connection, wifi connected,
        // without any broadcast.
        sdk.start(new NetworkStateReceiver(sdk));
        drain();
        assertEquals(Arrays.asList("2/6true"), connections());
    }

    @Test
    public void repeatsAreDroppedAndALostConnectionIsTheLastTypeDisconnected() {
        connect(ConnectivityManager.TYPE_WIFI);
        startSdk(ACCESS_FINE_LOCATION);
        subscribe(NetworkConnectionEvent.class);
        // A broadcast for the connection already reported gives no event, and neither does one
        // with no active network that does not flag connectivity as lost.
        broadcast(false);
        connect(-1);
        broadcast(false);
        assertEquals("[]", received.toString());
        // The first broadcast that flags no connectivity reports the last known type, wifi, as
        // disconnected. The second is a repeat and is dropped.
        broadcast(true);
        broadcast(true);
        assertEquals(Arrays.asList("2/7true"), connections());
    }

    @Test
    public void cellInfosArePublishedAtStartAndStop() {
        // One LTE cell is set on the telephony fake before start, so the receiver has a cell to
        // publish.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Arrays.<CellInfo>asList(CellInfoLteBuilder.newBuilder().build()));
        startSdk(ACCESS_FINE_LOCATION);
        subscribe(CellInfoEvent.class);
        NetworkStateReceiver receiver = new NetworkStateReceiver(sdk);
        sdk.start(receiver);
        drain();
        // Starting the receiver publishes the cells once. Stopping it publishes them a second time
        // and leaves it inactive in the component registry.
        assertEquals(1, ((CellInfoEvent) received.get(0)).getCells().size());
        receiver.stop();
        drain();
        assertEquals(2, received.size());
        assertEquals(false, sdk.getComponentRegistry().isActive(receiver));
    }

    // Location receiver

    private void requestLocation() {
        LocationReceiverManager.requestLocation(app);
        drain();
    }

    @Test
    public void secondRequestWithinTheHourDoesNothing() {
        startSdk(ACCESS_COARSE_LOCATION);
        subscribe(LocationListenerEvent.class);
        // Two requests in a row publish one location request. After 60 minutes of clock a third
        // goes through, so the window is at most an hour.
        requestLocation();
        requestLocation();
        assertEquals(1, received.size());
        advance(Duration.ofMinutes(60));
        requestLocation();
        assertEquals(2, received.size());
    }

    @Test
    public void newlyGrantedPermissionRequestsAnUpdate() {
        startSdk();
        subscribe(LocationListenerEvent.class);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // With no location permission granted, the call asks the host activity for fine and then
        // coarse location.
        LocationReceiverManager.requestPermissions2(host.get(), false);
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(host.get()).getLastRequestedPermission().requestedPermissions));
        // The user grants it in the system's dialog, and the host comes back.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The grant alone publishes nothing; the SDK only acts on it when the host pauses and
        // resumes.
        drain();
        assertEquals(0, received.size());
        host.pause().resume();
        drain();
        assertEquals(1, received.size());
        // Asked again, nothing changes: no update.
        LocationReceiverManager.requestPermissions2(host.get(), false);
        drain();
        assertEquals(1, received.size());
    }
}
