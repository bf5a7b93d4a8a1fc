/*
 * Exercises AdValidator under Robolectric: the setup and manifest checks read application
 * metadata, granted permissions and declared activities from the shadowed package manager, and the
 * per-kind checks validate ads, views and managers. Each test makes one change to the package
 * manager, JSON or view tree and checks that the verdict flips. Ad JSON starts from
 * AdvertisementTest.displayJson, and ad() changes one field of it. Failures go through
 * expectFailure, which passes only when exactly the named AdvertisementException class is thrown;
 * any other exception propagates and fails the test.
 */
package com.nornera.android.ads.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdsSdkState;
import com.nornera.android.ads.core.ClientIdProvider;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.exception.AdvertisementRequestException;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.core.communication.exception.UnauthorizedException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdValidatorTest
{
    /**
     * Robolectric's application; its package manager shadow is edited per test to add metadata or
     * permissions, or to remove activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void validSetupManifestAndDisplayAdPass() throws Exception
    {
        Bundle metaData = new Bundle();
        // The client id goes into the application's metadata under ClientIdProvider.CLIENT_ID_KEY;
        // without it validateSetup throws UnauthorizedException, as the next test shows.
        metaData.putString(ClientIdProvider.CLIENT_ID_KEY, "client-1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // Granting INTERNET gives validateManifest a permission to find.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);

        AdValidator.validateSetup(app);
        AdValidator.validateManifest(app);
        AdValidator.validateDisplayAd(new DisplayAdvertisement(AdvertisementTest.displayJson(), "banner"));
        AdValidator.validateAdView(new AdView(app, AdType.BANNER));
        AdValidator.validateAdManager(new AdManager(AdType.NATIVE));
        // This application registers no receivers, so the check reports false.
        assertFalse(AdValidator.areReceiversRegistered(app));
    }

    @Test(expected = UnauthorizedException.class)
    public void setupWithoutClientIdIsUnauthorized() throws Exception
    {
        // No metadata was added here, so there is no client id and the failure is
        // UnauthorizedException, not an AdvertisementException.
        AdValidator.validateSetup(app);
    }

    @Test
    public void missingAdActivityMarksTheAdsModuleInvalid()
    {
        // Removing only VideoAdActivity still leaves the ads module valid; only the missing
        // AdActivity (below) marks it invalid. The video activity is checked per ad in
        // validateVideoAd instead.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, VideoAdActivity.class));
        AdValidator.checkActivities(app);
        assertTrue(AdsSdkState.Modules.ads.isValid());

        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, AdActivity.class));
        AdValidator.checkActivities(app);
        assertFalse(AdsSdkState.Modules.ads.isValid());
    }

    @Test
    public void eachAdKindReportsItsFailureAsAdvertisementException() throws Exception
    {
        // An empty markup string is enough to fail the display check, although every other field
        // is valid.
        expectFailure(() -> AdValidator.validateDisplayAd(new DisplayAdvertisement(ad("markup", ""), "banner")));
        // A native ad with a title but no icon_url fails, and the next line passes once icon_url
        // is added.
        expectFailure(() -> AdValidator.validateNativeAd(new NativeAdvertisement(ad("title", "T"), "native")));
        AdValidator.validateNativeAd(new NativeAdvertisement(ad("title", "T").put("icon_url", URL), "native"));
        // An empty title fails the notification check.
        expectFailure(() -> AdValidator.validateNotificationAd(new NotificationAdvertisement(ad("title", ""), "x")));
        JSONObject video = ad("video_url", URL);
        // A video ad with a URL but no video_duration fails. Adding a duration of 30000 makes it
        // pass, which shows the duration field itself is required.
        expectFailure(() -> AdValidator.validateVideoAd(app, new VideoAdvertisement(video, "interstitial")));
        video.put("video_duration", 30000);
        AdValidator.validateVideoAd(app, new VideoAdvertisement(video, "interstitial"));
        // The same ad that just passed fails once VideoAdActivity is no longer declared, so
        // validateVideoAd also checks the manifest.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, VideoAdActivity.class));
        expectFailure(() -> AdValidator.validateVideoAd(app, new VideoAdvertisement(video, "interstitial")));
    }

    /**
     * Used as the value of both icon_url and video_url.
     */
    private static final String URL = "http://127.0.0.1/v.mp4";

    /**
     * Returns a complete display ad JSON with one key added or overwritten, so each case differs
     * from a valid ad in exactly one field.
     */
    private static JSONObject ad(String key, Object value) throws Exception
    {
        return AdvertisementTest.displayJson().put(key, value);
    }

    @Test
    public void viewsAndManagersWithoutAKnownTypeAreRequestFailures() throws Exception
    {
        // A null AdType must give AdvertisementRequestException itself; expectFailure compares
        // exact classes, so the base class would not pass.
        expectFailure(AdvertisementRequestException.class, () -> AdValidator.validateAdView(new AdView(app, null)));
        expectFailure(AdvertisementRequestException.class, () -> AdValidator.validateAdManager(new AdManager(null)));
    }

    @Test
    public void nativeViewsWithAndWithoutMapper() throws Exception
    {
        AdView adView = new AdView(app, AdType.NATIVE);
        // A native AdView with no children fails; the title TextView and icon ImageView added next
        // are enough for validateAdView.
        expectFailure(() -> AdValidator.validateAdView(adView));
        adView.addView(view(new TextView(app), R.id.ilm_title));
        adView.addView(view(new ImageView(app), R.id.ilm_icon));
        AdValidator.validateAdView(adView);
        // An ImageView under the description id makes validateNativeAdView fail, so a view of the
        // wrong class under a known id is rejected, not ignored.
        adView.addView(view(new ImageView(app), R.id.ilm_description));
        expectFailure(() -> AdValidator.validateNativeAdView(adView));

        // With this mapper, a TextView under id 11 alone fails; adding an ImageView 12 and a
        // Button 14 passes; adding a TextView under 13 fails again.
        NativeAdViewMapper mapper = new NativeAdViewMapper(11, 12, 13, 14, 15, 0, 0);
        FrameLayout own = new FrameLayout(app);
        own.addView(view(new TextView(app), 11));
        expectFailure(() -> AdValidator.validateNativeAdViewWithMapper(own, mapper));
        own.addView(view(new ImageView(app), 12));
        own.addView(view(new Button(app), 14));
        AdValidator.validateNativeAdViewWithMapper(own, mapper);
        own.addView(view(new TextView(app), 13));
        expectFailure(() -> AdValidator.validateNativeAdViewWithMapper(own, mapper));
    }

    /**
     * Sets the id and returns the same view, so it can be built and added in one expression.
     */
    private static View view(View view, int id)
    {
        view.setId(id);
        return view;
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so validator calls that declare
     * Exception fit in lambdas.
     */
    private interface Check
    {
        void run() throws Exception;
    }

    private static void expectFailure(Check check) throws Exception
    {
        expectFailure(AdvertisementException.class, check);
    }

    /**
     * If run returns normally, fail throws an AssertionError, which the catch does not take, so
     * the test fails. A subclass thrown where its base class is expected fails the assertEquals.
     */
    private static void expectFailure(Class<?> type, Check check) throws Exception
    {
        try
        {
            check.run();
            fail("expected " + type.getSimpleName());
        }
        catch (AdvertisementException expected)
        {
            assertEquals(type, expected.getClass());
        }
    }
}
