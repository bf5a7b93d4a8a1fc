/*
 * Checks the JSON that AdRequestParams.toJson builds from an ad type and an AdRequest. It covers
 * device fields, unit type and size, user profile, the locale's country, child tagging, the native
 * list flag and the development parameters. A smart banner reports "banner" with no unit size, and
 * an unusable profile falls back to the one saved in the context. A creative id turns development
 * off even in a debuggable app.
 */
package com.nornera.android.ads.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.profile.UserProfile;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestParamsTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bannerRequestCarriesDeviceUnitProfileLocaleAndDevelopmentParams() throws Exception
    {
        AdRequest request = new AdRequest();
        request.setUserProfile(new UserProfile("female", 30));
        // The country comes from the locale's region, BR here.
        request.setLocale(new Locale("pt", "BR"));
        request.setTaggedForChildren(true);
        request.setNativeListConfigEnabled(true);
        request.setTestHtml("<b>test</b>");

        JSONObject json = new AdRequestParams(AdType.BANNER, request).toJson(context);

        assertEquals("android", json.getString("os"));
        assertTrue(json.has("user_agent"));
        assertEquals("banner", json.getString("ad_unit_type"));
        // BANNER gives a unit 320 wide.
        assertEquals(320, json.getJSONObject("unit_size").getInt("width"));
        assertEquals(30, json.getJSONObject("user_profile").getInt("age"));
        assertEquals("BR", json.getString("country"));
        assertTrue(json.getBoolean("tagged_child"));
        assertTrue(json.getBoolean("native_list_config_enabled"));
        JSONObject development = json.getJSONObject("development_params");
        // development stays false without the debuggable flag, yet test_html is still sent.
        assertFalse(development.getBoolean("development"));
        assertEquals("<b>test</b>", development.getString("test_html"));
    }

    @Test
    public void smartBannerSendsNoUnitSizeAndInvalidProfileFallsBackToSavedOne() throws Exception
    {
        // A profile is saved first; the empty profile set on the request is not used, so the saved
        // gender "male" comes through.
        new UserProfile("male", 0).save(context);
        AdRequest request = new AdRequest();
        request.setUserProfile(new UserProfile());

        JSONObject json = new AdRequestParams(AdType.SMART_BANNER, request).toJson(context);

        assertEquals("banner", json.getString("ad_unit_type"));
        assertFalse(json.has("unit_size"));
        assertFalse(json.has("native_list_config_enabled"));
        assertEquals("male", json.getJSONObject("user_profile").getString("gender"));
    }

    @Test
    public void creativeIdTurnsDevelopmentOff() throws Exception
    {
        // Marking the app debuggable turns development on until a creative id is set.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AdRequest request = new AdRequest();
        JSONObject development = new AdRequestParams("native", request, 7).toJson(context)
                .getJSONObject("development_params");
        assertTrue(development.getBoolean("development"));

        request.setCreativeId("creative-7");
        development = new AdRequestParams("native", request, 7).toJson(context)
                .getJSONObject("development_params");
        assertFalse(development.getBoolean("development"));
        assertEquals("creative-7", development.getString("test_creative_id"));
    }
}
