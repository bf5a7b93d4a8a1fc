/*
 * Drives a NorneRaVideoView through play, a forward seek, mute with pause, a rewind with replay,
 * and release, and checks the exact VideoListener callbacks after each step. A proxy listener
 * appends every callback to one shared list, and tick advances the main looper so the view's
 * posted work runs. Each phase clears the list first, so each assertion sees only that phase's
 * callbacks, in order.
 */
package com.nornera.android.ads.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoProgressTrackerTest {
    /** A listener that records each call as "name[args]". */
    static <T> T recorder(Class<T> type, List<String> events) {
        // The handler returns null for every call, so it fits listener methods that return void or
        // an object; a primitive return type would fail on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // A call with no arguments has args null and is recorded by bare name.
                    // Otherwise Arrays.toString adds the arguments, so onProgress(600) becomes
                    // "onProgress[600]".
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    static void tick() {
        // The main looper is paused under Robolectric, so nothing the view posts runs until this
        // advances the clock 30 ms and runs what fell due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    @Test
    public void pollingReportsPlayProgressPauseVolumeAndRestart() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts above zero so that dropping it to 0 later is seen as a change and
        // reported as onMute.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        List<String> events = new ArrayList<>();
        NorneRaVideoView view = new NorneRaVideoView(context, null);
        view.setVideoListener(recorder(NorneRaVideoView.VideoListener.class, events));
        // With 1000 as the length, seeking to 600 passes the 25% and 50% marks (250 and 500), and
        // 800 passes the 75% mark (750), matching the quartile callbacks asserted below.
        view.loadVideo("http://127.0.0.1/video.mp4", 1000);

        view.play();
        tick();
        assertEquals(Arrays.asList("onImpression", "onStart"), events);

        events.clear();
        view.seekTo(600);
        tick();
        assertEquals(Arrays.asList("onFirstQuartile", "onMidpoint", "onProgress[600]"), events);

        events.clear();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        view.pause();
        tick();
        // Progress is still 600 while paused, and the muted volume is reported before the pause
        // itself.
        assertEquals(Arrays.asList("onProgress[600]", "onMute", "onPaused"), events);

        events.clear();
        // Seeking back to 200 before playing again yields onRestart and onPlaying, with no
        // quartile or progress callbacks.
        view.seekTo(200);
        view.play();
        tick();
        assertEquals(Arrays.asList("onRestart", "onPlaying"), events);

        events.clear();
        view.seekTo(800);
        tick();
        view.release();
        assertEquals(Arrays.asList("onThirdQuartile", "onProgress[800]", "onTimeSpentViewing[1]"), events);
    }
}
