/*
 * Covers two location helpers on a simulated device. ReverseGeocoder merges several geocoder
 * results into the first Address, and AddressCache hits only for lookups close to a cached point.
 * It also checks RandomizedScheduler's next delay against the local wall clock. The
 * GeocoderResults shadow replaces every Geocoder's lookup with a list the test sets. setLocalTime
 * moves the default time zone so the clock reads a chosen hour, and restoreZone puts the original
 * zone back after each test.
 */
package com.nornera.android.location.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.location.models.SerializableAddress;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressesAndSchedulingTest.GeocoderResults.class)
public class AddressesAndSchedulingTest
{
    /** Plays the platform geocoder: every Geocoder answers with {@link #results}. */
    @Implements(Geocoder.class)
    public static class GeocoderResults
    {
        /**
         * The field is static so the shadows of all Geocoder instances answer the same list. The
         * test sets it before the lookup, and the value stays for later tests.
         */
        static List<Address> results;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
        {
            // The coordinates and maxResults are ignored.
            return results;
        }
    }

    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void geocoderResultsAreMergedIntoTheFirstAndTheCacheHitsWithinTenMeters() throws Exception
    {
        Address first = new Address(Locale.ENGLISH);
        first.setLocality("Springfield");
        Address second = new Address(Locale.ENGLISH);
        second.setLocality("Shelbyville");
        second.setPostalCode("12345");
        GeocoderResults.results = Arrays.asList(first, second);

        Address merged = ReverseGeocoder.getAddress(RuntimeEnvironment.getApplication(), 1, 2);

        // The first Address object itself is returned. It keeps its own locality and takes the
        // postal code it lacked from the second result.
        assertSame(first, merged);
        assertEquals("12345", merged.getPostalCode());
        assertEquals("Springfield", merged.getLocality());

        SerializableAddress cached = new SerializableAddress();
        cached.parseFromJSON(new JSONObject("{\"locality\":\"Springfield\"}"));
        AddressCache cache = new AddressCache();
        cache.cacheAddress(cached, 0, 0);
        // At the equator 0.00005 degrees of longitude is about 5.6 m, inside 10 m. 0.0002 degrees
        // is about 22 m, so that lookup misses.
        assertSame(cached, cache.getCachedAddress(0, 0.00005));
        assertNull(cache.getCachedAddress(0, 0.0002));
    }

    @Test
    public void theNextMiddaySlotGetsUpToTenMinutesOfJitterAndNoneComesAfterOnePm()
    {
        long minute = TimeUnit.MINUTES.toMillis(1);

        setLocalTime(11, 50);
        long delay = new RandomizedScheduler().getNextDelay();
        // From 11:50 the midday slot is 10 minutes away, and up to 10 minutes of jitter makes at
        // most 20. The lower bound of 8 also allows for the seconds already past in the current
        // minute.
        assertTrue(delay > 8 * minute && delay <= 20 * minute);

        setLocalTime(13, 30);
        // At 13:30 no slot is left, which the scheduler reports as Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, new RandomizedScheduler().getNextDelay());
    }

    /** Picks a zone in which the wall clock now reads hour:minute (plus the seconds of this minute). */
    private static void setLocalTime(int hour, int minute)
    {
        // This is the current minute of the day in UTC, from 0 to 1439.
        long utcMinute = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) % (24 * 60);
        // The offset is wrapped into -720..719 minutes. For 11:50 (710) at 20:00 UTC (1200):
        // floorMod(710 - 1200 + 720, 1440) = 230, and 230 - 720 = -490, which is GMT-08:10.
        long offset = Math.floorMod(hour * 60 + minute - utcMinute + 12 * 60, 24 * 60) - 12 * 60;
        // Locale.US keeps the digits ASCII so the custom zone id parses. Math.abs lets the sign be
        // written separately from the hours and minutes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
            offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }
}
