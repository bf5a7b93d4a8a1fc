package com.dradero.example;

import android.app.Activity;

import com.dradero.sentry_android.SentryAndroidBridge;

import java.util.Collections;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.interfaces.SentryStackTraceElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity engine: an activity stands in for the engine's, and the calls below are the ones game code makes
 * on the bridges. Run with the README's start command; it prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Crash reporting: the DSN's host is not called, the event is printed instead of sent.
        Sentry.getStoredClient().addShouldSendEventCallback(event -> {
            System.out.println("Sentry event: " + event.getMessage() + " level=" + event.getLevel()
                    + " culprit=" + event.getCulprit() + " tags=" + event.getTags() + " extra=" + event.getExtra()
                    + " frames=" + event.getSentryInterfaces().get("sentry.interfaces.Stacktrace"));
            return false;
        });
        SentryAndroidBridge.setStaticTags(Collections.singletonMap("scene", "desert"));
        SentryAndroidBridge.setStaticExtras(Collections.singletonMap("lap", 2));
        SentryAndroidBridge.setUser("42", "rider", null, null, Collections.emptyMap());
        SentryStackTraceElement[] stack = SentryAndroidBridge.getSentryStackTraceElems(
                new String[]{"BikeController", "RaceManager"}, new String[]{"BikeController.cs", "RaceManager.cs"},
                new int[]{120, 48});
        SentryAndroidBridge.report(stack, "NullReferenceException", Event.Level.ERROR, "unity-host",
                Collections.singletonMap("track", "canyon"), Collections.singletonMap("speed", 87));
    }
}
