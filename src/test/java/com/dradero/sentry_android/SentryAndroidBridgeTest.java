/*
 * Checks that report builds an event from its arguments together with the static tags and extras,
 * with frames taken from the parallel arrays. It also checks that per-call tags do not carry over
 * into a later report made on another thread. Events are captured by a send callback instead of
 * being delivered.
 */
package com.dradero.sentry_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.interfaces.SentryStackTraceElement;
import io.sentry.event.interfaces.StackTraceInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SentryAndroidBridgeTest {
    @Test
    public void reportBuildsEventWithSharedTagsAndStack() throws InterruptedException {
        List<Event> sent = new ArrayList<>();
        // sent.add returns true, so "&& false" makes the callback reject every event after
        // recording it.
        Sentry.getStoredClient().addShouldSendEventCallback(e -> sent.add(e) && false);
        SentryAndroidBridge.setStaticTags(Collections.singletonMap("scene", "track1"));
        SentryAndroidBridge.setStaticExtras(Collections.singletonMap("lap", 3));
        SentryStackTraceElement[] stack = SentryAndroidBridge.getSentryStackTraceElems(
                new String[]{"Bike", "Race"}, new String[]{"Bike.cs", "Race.cs"}, new int[]{10, 20});

        SentryAndroidBridge.report(stack, "NullReferenceException", Event.Level.ERROR, "phone-1",
                Collections.singletonMap("once", "yes"), Collections.singletonMap("speed", 88));
        // Reporting from a second thread shows that the static tags are still seen there, while
        // the first call's "once" tag is gone.
        Thread other = new Thread(() -> SentryAndroidBridge.report(stack, "Second", Event.Level.WARNING, "phone-1",
                Collections.emptyMap(), Collections.emptyMap()));
        other.start();
        other.join();

        Event first = sent.get(0);
        assertEquals("NullReferenceException", first.getMessage());
        assertEquals(Event.Level.ERROR, first.getLevel());
        assertEquals("phone-1", first.getCulprit());
        assertEquals("track1", first.getTags().get("scene"));
        assertEquals("yes", first.getTags().get("once"));
        assertEquals(3, first.getExtra().get("lap"));
        assertEquals(88, first.getExtra().get("speed"));
        SentryStackTraceElement[] frames = ((StackTraceInterface) first.getSentryInterfaces()
                .get(StackTraceInterface.STACKTRACE_INTERFACE)).getStackTrace();
        assertEquals("Race.cs", frames[1].getFileName());
        assertEquals(20, frames[1].getLineno());
        assertEquals("track1", sent.get(1).getTags().get("scene"));
        assertEquals(null, sent.get(1).getTags().get("once"));
    }

    @Test
    public void mismatchedStackArraysThrow() {
        // Arrays of lengths 1, 0 and 1 are rejected.
        assertThrows(IllegalArgumentException.class, () -> SentryAndroidBridge.getSentryStackTraceElems(
                new String[]{"A"}, new String[0], new int[]{1}));
    }
}
