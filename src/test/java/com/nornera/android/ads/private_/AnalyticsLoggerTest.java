/*
 * Runs AnalyticsLogger against a local AdServer. Logged events are stored as JSON rows in the
 * events table of the NorneRaAdsAnalyticsLogs database; a transmission posts them as a JSON array
 * to the URL in the nornera.analytics.url property. On success the logger logs the request and the
 * deletion of the sent rows as events of their own. setUp points the property at the server and
 * clears the static instance, so getInstance builds a logger for this test. stored() reads the
 * database directly after the background pool catches up, and transmit and waitForStored poll
 * because sending and follow-up logging run off the test thread.
 */
package com.nornera.android.ads.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.nornera.android.ads.core.AdsSdkState;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.util.ThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private AnalyticsLogger logger;

    @Before
    public void setUp() throws Exception
    {
        server = new AdServer(0);
        // Set before the logger is created; the request_performed_event assertions expect requests
        // to go to exactly this URL.
        System.setProperty("nornera.analytics.url", server.url() + "/analytics");
        // Replacing the static AtomicReference with an empty one drops any logger left over from
        // an earlier test.
        field("instance").set(null, new java.util.concurrent.atomic.AtomicReference<AnalyticsLogger>());
        logger = AnalyticsLogger.getInstance(app);
    }

    @After
    public void tearDown() throws Exception
    {
        ((DataController) field("dataController").get(logger)).enableTransmissionsInterval(false);
        server.stop();
        System.clearProperty("nornera.analytics.url");
    }

    @Test
    public void eventsAreStoredWithCommonFieldsThenTransmittedAndRemoved() throws Exception
    {
        logger.logAdRequest("session-1", 120, "target", "cr-1", "cp-1");
        JSONObject stored = stored("ad_request");
        assertEquals("session-1", stored.getString("session_id"));
        assertEquals("sdk_analytics", stored.getString("type"));
        assertEquals(30102, stored.getInt("sdk_code_version"));
        assertEquals(AdsSdkState.appSessionId, stored.getString("app_session_id"));
        assertEquals(app.getPackageName(), stored.getString("app_package_name"));
        assertEquals("cr-1", stored.getString("cr_id"));
        // The sdt timestamp ends in Z, the UTC form of an ISO 8601 time.
        assertTrue(stored.getString("sdt").endsWith("Z"));
        logger.logAnalyticsHeaders("session-1");
        JSONObject headers = stored("analytics_headers");
        // The headers event reports the connection as "mobile" and the platform SDK level as
        // os_version.
        assertEquals("mobile", headers.getString("con"));
        assertEquals(android.os.Build.VERSION.SDK_INT, headers.getInt("os_version"));

        transmit();
        // The body of the single request is a JSON array of stored events; the first element is
        // the ad_request logged first.
        JSONObject sent = new JSONArray(server.requests().get(0).bodyText()).getJSONObject(0);
        assertEquals("ad_request", sent.getString("event_type"));
        assertEquals("session-1", sent.getString("session_id"));

        // The request and the removal of the sent events are logged as events of their own.
        JSONObject overview = waitForStored("request_performed_event");
        assertEquals(200, overview.getInt("status_code"));
        assertEquals(server.url() + "/analytics", overview.getString("request_url"));
        JSONObject removal = waitForStored("storage_operation");
        assertEquals("delete", removal.getString("operation"));
        // A row count of 2 shows that both sent events, ad_request and analytics_headers, were
        // deleted together.
        assertEquals(2, removal.getInt("row_count"));
        assertNull(stored("ad_request"));
    }

    @Test
    public void failedTransmissionKeepsEventsAndReportsTheError() throws Exception
    {
        // A 400 reply makes the transmission fail.
        server.respond("/analytics", 400, "text/plain", "bad".getBytes());
        logger.logAdRequestFailure("session-2", 50, "timeout", "target");
        assertNotNull(stored("ad_request_failure"));
        transmit();
        JSONObject overview = waitForStored("request_performed_event");
        assertEquals(400, overview.getInt("status_code"));
        // The failure is recorded with an error message naming AdvertisementException.
        assertTrue(overview.getString("error_msg").contains("AdvertisementException"));
        // On failure the events stay stored and no delete operation is logged, so they can be sent
        // again.
        assertNotNull(stored("ad_request_failure"));
        assertNull(stored("storage_operation"));
    }

    @Test
    public void anAdKeepsItsFirstSessionAndCommonFieldsOverrideCallerKeys() throws Exception
    {
        DisplayAdvertisement ad = new DisplayAdvertisement(new JSONObject().put("markup", "<p>ad</p>"), "banner");
        // The ad starts without a session id, and logClick assigns one to it.
        logger.logClick(ad, 1000L);
        String sessionId = ad.getSessionId();
        assertNotNull(sessionId);

        Map<String, Object> params = new HashMap<>();
        // The caller's session_id and type are overwritten by the common fields, while other keys
        // such as progress are kept, as the assertions below show.
        params.put("session_id", "caller");
        params.put("type", "caller");
        params.put("progress", 25);
        logger.logVideoEvent(ad, VideoEvent.PROGRESS, params);

        assertEquals(sessionId, stored("click").getString("session_id"));
        JSONObject video = stored("video");
        assertEquals(sessionId, video.getString("session_id"));
        assertEquals("sdk_analytics", video.getString("type"));
        // The integer 25 is stored as the string "25", and VideoEvent.PROGRESS appears in lower
        // case as video_event.
        assertEquals("25", video.getString("progress"));
        assertEquals("progress", video.getString("video_event"));
    }

    /**
     * Gives reflective access to a private field of AnalyticsLogger; static fields are then read
     * or set with a null target.
     */
    private static Field field(String name) throws Exception
    {
        Field field = AnalyticsLogger.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void transmit() throws Exception
    {
        // Restarting the transmissions and advancing the main looper by a minute lets a scheduled
        // send fire. The loop then polls up to 100 × 50 ms = 5 s for the request, and exactly one
        // request must arrive.
        AnalyticsLogger.restartTransmissions(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        for(int i = 0; i < 100 && server.requests().isEmpty(); i++)
        {
            Thread.sleep(50);
        }
        assertEquals(1, server.requests().size());
    }

    /**
     * Polls up to 5 s, because the overview and storage events are logged only after the response,
     * off the test thread.
     */
    private JSONObject waitForStored(String eventType) throws Exception
    {
        JSONObject event = stored(eventType);
        for(int i = 0; i < 100 && event == null; i++)
        {
            Thread.sleep(50);
            event = stored(eventType);
        }
        assertNotNull(eventType, event);
        return event;
    }

    /**
     * The first stored event of the type, once the events logged so far are stored.
     */
    private JSONObject stored(String eventType) throws Exception
    {
        CountDownLatch stored = new CountDownLatch(1);
        ThreadPool.executeInBackground(stored::countDown);
        // Fails if the pool does not reach the marker task within 5 seconds.
        assertTrue(stored.await(5, TimeUnit.SECONDS));
        List<JSONObject> events = new ArrayList<>();
        // Opens the logger's database file read-only; it is closed in finally even when an event
        // is returned early.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("NorneRaAdsAnalyticsLogs").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by id makes "first" mean the earliest stored event of the type.
        try(Cursor cursor = db.rawQuery("SELECT data FROM events ORDER BY id", null))
        {
            while(cursor.moveToNext())
            {
                JSONObject event = new JSONObject(cursor.getString(0));
                if(event.getString("event_type").equals(eventType))
                {
                    return event;
                }
            }
        }
        finally
        {
            db.close();
        }
        return null;
    }
}
