/*
 * Checks that DisplayAdvertisement reads its fields from JSON, writes them back with parseToJSON
 * into an equal ad, and answers click-destination and deeplink lookups by key. displayJson is the
 * shared valid fixture that AdValidatorTest also builds on.
 */
package com.nornera.android.ads.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest
{
    /**
     * Builds a new object on each call, so callers can put extra keys without affecting other
     * tests. Package-private so AdValidatorTest can reuse it.
     */
    static JSONObject displayJson() throws Exception
    {
        return new JSONObject()
                .put("campaign_id", "cp-1")
                .put("creative_id", "cr-1")
                .put("size", new JSONObject().put("width", 320).put("height", 50))
                .put("viewability_url", "http://127.0.0.1/view")
                .put("viewability_urls", new JSONArray().put("http://127.0.0.1/v1"))
                .put("click_url", "http://127.0.0.1/click")
                .put("back_to_application_url", "http://127.0.0.1/back")
                .put("markup", "<p>ad</p>");
    }

    @Test
    public void displayAdIsParsedAndWrittenBack() throws Exception
    {
        DisplayAdvertisement ad = new DisplayAdvertisement(displayJson(), "banner");
        // The size width of 320 comes back as a float.
        assertEquals(320f, ad.getSize().width, 0f);
        assertEquals("<p>ad</p>", ad.getMarkup());
        assertTrue(ad.isMarkupValid());

        JSONObject written = ad.parseToJSON();
        assertEquals(50, written.getJSONObject("size").getInt("height"));
        // Parsing the written JSON yields an ad that is equal and has the same hash, so every
        // field that equals compares survives the round trip.
        DisplayAdvertisement copy = new DisplayAdvertisement(written, "banner");
        assertEquals(ad, copy);
        assertEquals(ad.hashCode(), copy.hashCode());
        // The session id takes part in equals, so changing it alone makes the copy unequal.
        copy.setSessionId("other session");
        assertNotEquals(ad, copy);
        // Markup of only whitespace counts as invalid even when nothing else is set.
        assertFalse(new DisplayAdvertisement(new JSONObject().put("markup", " "), "banner").isMarkupValid());
    }

    @Test
    public void clickDestinationAndDeeplinkLookUps() throws Exception
    {
        JSONObject json = displayJson()
                .put("click_destination_urls", new JSONObject().put("store", "http://127.0.0.1/store"))
                .put("deeplink_urls", new JSONObject().put("store", "market://details?id=x"));
        DisplayAdvertisement ad = new DisplayAdvertisement(json, "banner");

        assertEquals("http://127.0.0.1/store", ad.getClickDestinationUrl("store"));
        // A key absent from the map gives null rather than an exception.
        assertNull(ad.getClickDestinationUrl("site"));
        // With a single entry, the "first" key and URL are that entry's.
        assertEquals("store", ad.getFirstClickDestinationKey());
        assertEquals("http://127.0.0.1/store", ad.getFirstClickDestinationUrl());
        assertEquals("market://details?id=x", ad.getDeeplinkUrl("store"));
        assertEquals("market://details?id=x", ad.getFirstDeeplinkUrl());
        // With no deeplink_urls object at all, the first deeplink is null.
        assertNull(new DisplayAdvertisement(displayJson(), "banner").getFirstDeeplinkUrl());
    }
}
