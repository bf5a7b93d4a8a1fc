/*
 * Starts VideoAdActivity with a VideoAdvertisement passed in the intent and drives its presenter.
 * The pre-roll and post-roll pages are finished through their WebViewClients, the video is
 * prepared through its shadow listener, and playback is moved with seekTo plus tick from
 * VideoProgressTrackerTest. After flushBackground, the tracking requests that reached the local
 * AdServer are read back with paths. Presenter listener calls are recorded as strings through
 * recorder.
 */
package com.nornera.android.ads.video;

import static com.nornera.android.ads.video.VideoProgressTrackerTest.recorder;
import static com.nornera.android.ads.video.VideoProgressTrackerTest.tick;
import static com.nornera.android.ads.video.VideoTrackerTest.flushBackground;
import static com.nornera.android.ads.video.VideoTrackerTest.paths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.private_.AnalyticsLogger;
import com.nornera.android.ads.private_.VideoAdvertisement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VideoInterstitialPresenterTest {
    private AdServer server;
    private final List<String> events = new ArrayList<>();
    private VideoAdActivity activity;
    private VideoInterstitialPresenter presenter;
    private NorneRaVideoView video;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(0);
        // An empty static reference gives each test a new AnalyticsLogger.
        ReflectionHelpers.setStaticField(AnalyticsLogger.class, "instance", new AtomicReference<AnalyticsLogger>());
    }

    @After
    public void tearDown() {
        server.stop();
    }
    /** Starts VideoAdActivity with a 1 s video ad, skippable from 500 ms, with the given extra JSON fields. */
    private void show(String extra) throws Exception {
        String url = server.url();
        // The extra JSON goes before tracking_urls, so it must end with a comma. The progress
        // offsets are listed out of order (50%, 250 ms, 0); 50% of the 1000 ms duration is 500 ms.
        VideoAdvertisement ad = new VideoAdvertisement(new JSONObject("{\"video_url\": \"" + url + "/video.mp4\","
                + " \"video_duration\": 1000, \"skip_offset\": 500, \"autoplay_sound_enabled\": true, " + extra
                + " \"tracking_urls\": {\"start\": [\"" + url + "/start\"], \"complete\": [\"" + url + "/complete\"],"
                + " \"progress\": [{\"url\": \"" + url + "/p50\", \"offset\": \"50%\"},"
                + " {\"url\": \"" + url + "/p25\", \"offset\": \"00:00:00.250\"},"
                + " {\"url\": \"" + url + "/p0\", \"offset\": \"00:00:00\"}]}}"), "interstitial");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAdActivity.class)
                .putExtra(VideoAdActivity.EXTRA_AD, ad);
        // setup() runs the activity through create, start and resume, so the presenter exists
        // before it is read.
        activity = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
        // The presenter is a private field of the activity, read by reflection.
        presenter = ReflectionHelpers.getField(activity, "presenter");
        presenter.setListener(recorder(AdPresenter.Listener.class, events));
        video = activity.findViewById(R.id.ilm_video_view);
    }

    private static void load(WebView page) {
        // Marks a page as loaded by calling onPageFinished on its client.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
    }

    private static void command(WebView page, String command) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "videopostroll://" + command);
    }

    @Test
    public void loadsAfterEveryStepPlaysFromThePreRollAndShowsThePostRollAtTheEnd() throws Exception {
        show("\"pre_roll_html\": \"<a href='videopostroll://start'>Play</a>\", \"post_roll_html\": \"<p>End</p>\",");
        // onAdLoaded comes only after the video is prepared and both pages have loaded; after the
        // pre-roll alone the listener has heard nothing.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        load(presenter.preRollWebView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), events);
        load(presenter.postRollWebView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("onAdLoaded"));

        // The video stays hidden until the pre-roll sends the start command.
        assertEquals(View.GONE, video.getVisibility());
        command(presenter.preRollWebView, "start");
        assertEquals(View.VISIBLE, video.getVisibility());
        tick();
        // Seeking to 600 ms passes all three offsets (0, 250 and 500 ms) before completion.
        video.seekTo(600);
        tick();
        video.seekTo(700);
        tick();
        // On completion the post-roll is shown and the video hidden.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, presenter.postRollWebView.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        flushBackground();
        // The progress pings are sent in time order, p0, p25, p50, whatever their order in the
        // JSON, between start and complete.
        assertEquals(Arrays.asList("/start", "/p0", "/p25", "/p50", "/complete"), paths(server));

        // The close command finishes the activity and reports onAdDismissed.
        command(presenter.postRollWebView, "close");
        assertTrue(activity.isFinishing());
        assertTrue(events.contains("onAdDismissed"));
    }

    @Test
    public void backWaitsForTheSkipOffsetAndSkipEndsTheVideo() throws Exception {
        show("");
        // The skip control is the first child of the overlay.
        View skip = presenter.overlay.getChildAt(0);
        tick();
        video.seekTo(200);
        tick();
        // At 200 ms, before the 500 ms skip offset, back is ignored and the skip control stays
        // hidden.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, skip.getVisibility());

        // At 600 ms, past the offset, the skip control shows, and clicking it finishes the
        // activity.
        video.seekTo(600);
        tick();
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(activity.isFinishing());
        flushBackground();
        // Skipping sends no complete tracking request.
        assertFalse(paths(server).contains("/complete"));
    }
}
