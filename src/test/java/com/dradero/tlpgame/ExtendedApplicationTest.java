/*
 * Confirms that the manifest's application class is ExtendedApplication. It also checks that
 * starting the application stored a Sentry client whose connection targets the store URL built
 * from the configured DSN.
 */
package com.dradero.tlpgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.URL;

import io.sentry.Sentry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtendedApplicationTest {
    @Test
    public void startFromManifestStoresSentryClientForDsn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExtendedApplication);
        // Reads the client's private fields by name through reflection, so a change to those
        // fields inside the Sentry library breaks this test.
        Object async = field(Sentry.getStoredClient(), "connection");
        URL url = (URL) field(field(async, "actualConnection"), "sentryUrl");
        assertEquals("http://sentry.example/api/PROJECT_ID/store/", url.toString());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
