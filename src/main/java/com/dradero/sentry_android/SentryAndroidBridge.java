/*
 * Static helpers that let a game engine send data to Sentry. Tags, extras and the user are set on
 * the shared Sentry context, so they accompany later events. report instead builds and captures a
 * single event. getSentryStackTraceElems turns three parallel arrays into the frames that report
 * takes, and getDSN supplies the DSN used when Sentry is initialized at application start.
 */
package com.dradero.sentry_android;

import io.sentry.Sentry;
import io.sentry.context.Context;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.UserBuilder;
import io.sentry.event.interfaces.SentryStackTraceElement;
import io.sentry.event.interfaces.StackTraceInterface;

import java.util.Map;

public class SentryAndroidBridge {
    public static final String DSN_1 = "http";
    public static final String DSN_2 = "://PUBLIC_KEY";
    public static final String DSN_3 = ":SECRET_KEY@sentry.example/PROJECT_ID";

    /**
     * Concatenates the three parts in order into one DSN string.
     */
    public static String getDSN() {
        return DSN_1 + DSN_2 + DSN_3;
    }

    /**
     * Each entry goes to the current context rather than to one event, so it applies to every
     * event captured afterwards.
     */
    public static void setStaticTags(Map<String, String> tags) {
        Context ctx = Sentry.getContext();
        for (Map.Entry<String, String> e : tags.entrySet()) {
            ctx.addTag(e.getKey(), e.getValue());
        }
    }

    public static void setStaticExtras(Map<String, Object> extras) {
        Context ctx = Sentry.getContext();
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            ctx.addExtra(e.getKey(), e.getValue());
        }
    }

    public static void setUser(
            String id, String username, String ipAddress, String email, Map<String, Object> userData
    ) {
        Sentry.getContext().setUser(
                new UserBuilder()
                        .setId(id).setUsername(username)
                        .setIpAddress(ipAddress).setEmail(email)
                        .setData(userData).build()
        );
    }

    /**
     * errorTypeName becomes the message and machineName the culprit. These tags and extras apply
     * only to this event, and both maps are iterated, so they must be non-null.
     */
    public static void report(
            SentryStackTraceElement[] stackTrace,
            String errorTypeName, Event.Level level, String machineName,
            Map<String, String> tags, Map<String, Object> extras
    ) {
        EventBuilder builder = new EventBuilder()
                .withMessage(errorTypeName).withLevel(level).withCulprit(machineName)
                .withSentryInterface(new StackTraceInterface(stackTrace));

        for (Map.Entry<String, String> e : tags.entrySet())
            builder = builder.withTag(e.getKey(), e.getValue());

        for (Map.Entry<String, Object> e : extras.entrySet())
            builder = builder.withExtra(e.getKey(), e.getValue());

        Sentry.capture(builder);
    }

    /**
     * All three arrays must have equal length. For example, lengths 3, 3 and 2 throw
     * IllegalArgumentException, while empty arrays give an empty result. Element i combines
     * classes[i], filenames[i] and lineNumbers[i], with the remaining fields null.
     */
    public static SentryStackTraceElement[] getSentryStackTraceElems(
            String[] classes, String[] filenames, int[] lineNumbers
    ) {
        if (classes.length != filenames.length || classes.length != lineNumbers.length)
            throw new IllegalArgumentException(
                    "classes length (" + classes.length + ") != filenames.length (" + filenames.length + ") != " +
                            "lineNumbers.length (" + lineNumbers.length + ")"
            );

        SentryStackTraceElement[] elements = new SentryStackTraceElement[classes.length];
        for (int i = 0; i < classes.length; i++)
            elements[i] = new SentryStackTraceElement(classes[i], null, filenames[i], lineNumbers[i], null, null, null);
        return elements;
    }
}
