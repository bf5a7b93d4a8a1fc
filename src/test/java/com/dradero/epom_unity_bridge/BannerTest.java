/*
 * Robolectric tests of Banner against a real activity's content frame. Loading adds one
 * AdClientView, placed by the top or bottom flag and configured from Utils.formStandardParams plus
 * banner-specific keys. Repeated loads reuse that view and reapply its configuration, and destroy
 * removes it. Listener callbacks are recorded into a list so the tests can check their order, and
 * a separate test pins which keys formStandardParams produces.
 */
package com.dradero.epom_unity_bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adclient.android.sdk.type.ParamsType;
import com.adclient.android.sdk.view.AdClientView;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Records callbacks by name in arrival order and is compared as a whole list, so a duplicate
     * or a missing callback fails the test.
     */
    private final List<String> heard = new ArrayList<>();
    private final IUnityAdListener unityListener = new IUnityAdListener() {
        @Override public void onAdLoaded() { heard.add("loaded"); }
        @Override public void onAdFailedToLoad() { heard.add("failed"); }
        @Override public void onAdClicked() { heard.add("clicked"); }
    };
    private ViewGroup content;

    @Before
    public void setUp() {
        // Banner puts its view over UnityPlayer.currentActivity, so each test installs a freshly
        // set-up activity and inspects that activity's content frame.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
    }

    /**
     * Only the position flag varies; the other arguments are fixed at refresh 30, not directed to
     * children, directed to family, no age and female.
     */
    private Banner banner(boolean isTopBanner) {
        return new Banner("placement-7", "http://127.0.0.1:8080/", isTopBanner, 30, false, true, null, "female",
                unityListener);
    }

    @Test
    public void firstLoadAddsConfiguredViewLaterLoadsReuseItAndDestroyRemovesIt() {
        Banner banner = banner(false);
        banner.load();

        assertEquals(1, content.getChildCount());
        AdClientView view = (AdClientView) content.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        Map<ParamsType, Object> expected = Utils.formStandardParams(
                "placement-7", "http://127.0.0.1:8080/", false, true, null, "female");
        expected.put(ParamsType.ADTYPE, "BANNER_320X50");
        expected.put(ParamsType.REFRESH_INTERVAL, 30);
        expected.put(ParamsType.TEXT_ALIGN, "center");
        assertEquals(expected, view.getConfiguration());
        assertTrue(banner.ready());

        // Emptying the configuration proves that the second load writes the full map again rather
        // than keeping the old one.
        view.setConfiguration(Collections.emptyMap());
        banner.load();
        assertEquals(1, content.getChildCount());
        assertSame(view, content.getChildAt(0));
        assertEquals(expected, view.getConfiguration());

        // The click arrives after two "loaded" callbacks, one for each load call.
        view.performClick();
        assertEquals(Arrays.asList("loaded", "loaded", "clicked"), heard);

        // destroy both takes the view out of the content frame and makes ready() return false.
        banner.destroy();
        assertEquals(0, content.getChildCount());
        assertFalse(banner.ready());
    }

    @Test
    public void topBannerGoesToTheTopAndDestroyBeforeLoadDoesNothing() {
        Banner banner = banner(true);
        // A destroy before any load must do nothing, and the load after it still adds a view at
        // the top.
        banner.destroy();
        banner.load();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
    }

    @Test
    public void standardParamsCarryAgeOnlyWhenGiven() {
        Map<ParamsType, Object> expected = new HashMap<>();
        expected.put(ParamsType.PLACEMENT_KEY, "key");
        expected.put(ParamsType.AD_SERVER_URL, "http://127.0.0.1/");
        expected.put(ParamsType.APP_DIRECTED_TO_CHILDREN, true);
        expected.put(ParamsType.APP_DIRECTED_TO_FAMILY, false);
        expected.put(ParamsType.GENDER, "male");
        assertEquals(expected, Utils.formStandardParams("key", "http://127.0.0.1/", true, false, null, "male"));

        expected.put(ParamsType.AGE, 12);
        // AGE is added only when the age is non-null, as the Integer 12 here.
        Map<ParamsType, Object> withAge = Utils.formStandardParams("key", "http://127.0.0.1/", true, false, 12, "male");
        assertEquals(expected, withAge);
        withAge.put(ParamsType.TEXT_ALIGN, "center"); // the caller extends it
    }
}
