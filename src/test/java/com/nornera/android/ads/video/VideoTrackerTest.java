/*
 * Checks VideoTracker against a local AdServer. When an ad lists tracking URLs for an event, each
 * URL is requested in list order with macros such as {origin} filled in and URL-encoded. Every
 * event, with or without URLs, is also stored by the analytics logger. setUp builds a new server
 * and replaces AnalyticsLogger's static instance field with an empty AtomicReference, so no logger
 * from an earlier test is reused. Reads wait on flushBackground first, then compare the server's
 * request URIs and the rows of the logger's SQLite events table.
 */
package com.nornera.android.ads.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nornera.android.ads.private_.AnalyticsLogger;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.core.util.ThreadPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(0);
        // The field is set by reflection because it is static state that would otherwise carry
        // over between tests.
        ReflectionHelpers.setStaticField(AnalyticsLogger.class, "instance", new AtomicReference<AnalyticsLogger>());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the background work handed in so far (tracking calls, analytics storage). */
    static void flushBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch countdown is queued behind the work already handed to the pool. The 10-second
        // bound makes a stalled pool fail the assertion instead of hanging the test.
        ThreadPool.executeInBackground(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static List<String> paths(AdServer server) {
        // Keeps each recorded request's URI, path plus query, in the order the server received
        // them.
        return server.requests().stream().map(request -> request.uri).collect(Collectors.toList());
    }

    /** The stored video events, each as "event origin progress" for the params that it has. */
    private List<String> loggedVideoEvents() throws Exception {
        flushBackground();
        List<String> events = new ArrayList<>();
        // Opens the logger's database file by its name, read-only, beside the logger's own
        // connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("NorneRaAdsAnalyticsLogs").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Ordering by id keeps insertion order, so the expected lists follow the order in which
        // events were sent.
        try (Cursor cursor = db.rawQuery("SELECT data FROM events ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject(cursor.getString(0));
                // Rows of other event types share the table and are skipped.
                if ("video".equals(event.optString("event_type"))) {
                    events.add((event.getString("video_event") + " " + event.optString("origin") + " "
                            + event.optString("progress")).trim().replaceAll(" +", " "));
                }
            }
        } finally {
            db.close();
        }
        return events;
    }

    @Test
    public void eventUrlsAreCalledWithMacrosFilledAndTheEventLogged() throws Exception {
        String url = server.url();
        // click_thru has two URLs: one with an {origin} macro and one plain pixel, so each event
        // should produce two requests.
        VideoAdvertisement ad = new VideoAdvertisement(new JSONObject("{\"tracking_urls\": {\"click_thru\": [\""
                + url + "/click?origin={origin}\", \"" + url + "/pixel\"]}}"), "interstitial");

        VideoTracker.sendEventWithParams(app, VideoEvent.CLICK_THRU, ad, Collections.singletonMap("origin", "post roll"));
        VideoTracker.sendEventWithParams(app, VideoEvent.CLICK_THRU, ad, Collections.singletonMap("origin", "banner"));

        assertEquals(Arrays.asList("click_thru post roll", "click_thru banner"), loggedVideoEvents());
        // The space in "post roll" reaches the server as %20, and each event hits both URLs before
        // the next event starts.
        assertEquals(Arrays.asList("/click?origin=post%20roll", "/pixel", "/click?origin=banner", "/pixel"), paths(server));
    }

    @Test
    public void eventsWithoutUrlsAreOnlyLogged() throws Exception {
        // Only start has a URL, so none of the events sent below has one to call.
        VideoAdvertisement ad = new VideoAdvertisement(new JSONObject("{\"tracking_urls\": {\"start\": [\""
                + server.url() + "/start\"]}}"), "interstitial");

        VideoTracker.sendEvent(app, VideoEvent.PAUSED, ad);
        VideoTracker.sendEvent(app, VideoEvent.SHOW_OVERLAY, ad);
        VideoTracker.sendProgress(app, ad, 25, null);

        assertEquals(Arrays.asList("paused", "show_overlay", "progress 25"), loggedVideoEvents());
        // Logging alone makes no request, so the server log stays empty.
        assertTrue(server.requests().isEmpty());
    }
}
