/*
 * Renders display ads into an AdContentView inside a Robolectric activity and inspects the single
 * AdWebView the renderer adds: its pixel size derived from the ad's dp size, the markup it loads,
 * and whether the listener hears the ad or an error. Page events are played by calling the
 * renderer's WebViewClient directly through the shadow. The listener appends whatever it hears to
 * one ordered list, so tests check both count and identity.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdRenderer;
import com.nornera.android.ads.views.AdWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayAdRendererTest
{
    private Activity activity;
    private AdContentView contentView;
    private DisplayAdRenderer renderer;
    /**
     * Holds both loaded Advertisements and AdErrors in arrival order.
     */
    private final List<Object> heard = new ArrayList<Object>();

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        contentView = new AdContentView(activity, AdType.BANNER);
        activity.setContentView(contentView);
        renderer = new DisplayAdRenderer(contentView);
        renderer.setListener(new AdRenderer.AdListener()
        {
            @Override
            public void onAdLoaded(Advertisement ad)
            {
                heard.add(ad);
            }

            @Override
            public void onAdError(AdError error)
            {
                heard.add(error);
            }
        });
    }

    /**
     * A minimal ad with only a 320 × 50 size and markup.
     */
    static DisplayAdvertisement ad(String markup) throws Exception
    {
        return new DisplayAdvertisement(new JSONObject()
                .put("size", new JSONObject().put("width", 320).put("height", 50))
                .put("markup", markup), "banner");
    }

    private AdWebView webView()
    {
        // Asserts that the renderer added exactly one child and returns it; comparing the instance
        // across renders shows it is reused.
        assertEquals(1, contentView.getChildCount());
        return (AdWebView) contentView.getChildAt(0);
    }

    private WebViewClient pageClient()
    {
        // The client the renderer installed on the web view; calling its methods directly plays
        // the page events a real WebView would raise.
        return shadowOf(webView()).getWebViewClient();
    }

    @Test
    public void rendersMarkupAtAdSizeAndReportsLoadedWhenPageFinishes() throws Exception
    {
        DisplayAdvertisement ad = ad("<p>first</p>");
        renderer.renderAd(ad);

        AdWebView webView = webView();
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // The 320 dp width becomes pixels as 320 × density truncated to int; at density 1.5 that
        // is 480.
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals("<p>first</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // Rendering alone reports nothing; the ad counts as loaded only once the page finishes.
        assertTrue(heard.isEmpty());

        pageClient().onPageFinished(webView, "about:blank");
        assertEquals(1, heard.size());
        assertSame(ad, heard.get(0));

        // A second ad reuses the web view.
        renderer.renderAd(ad("<p>second</p>"));
        // A second render keeps the same AdWebView instance and only loads the new markup into it.
        assertSame(webView, webView());
        assertEquals("<p>second</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    @Config(qualifiers = "w400dp")
    public void smartBannerGetsHalfTheFreeWidthOnEachSide() throws Exception
    {
        contentView = new AdContentView(activity, AdType.SMART_BANNER);
        activity.setContentView(contentView);
        new DisplayAdRenderer(contentView).renderAd(ad("<p>smart</p>"));

        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView().getLayoutParams();
        // Half of the 80 dp, 40 dp, goes on each side, converted to pixels with the density.
        assertEquals((int) (40 * density), params.leftMargin);
        assertEquals((int) (40 * density), params.rightMargin);
    }

    @Test
    public void clickIsHandledOnlyAfterRecentTouch() throws Exception
    {
        renderer.renderAd(ad("<a href='https://shop.example/'>buy</a>"));
        AdWebView webView = webView();

        // Without a touch, the navigation is still intercepted (true) but no activity is started.
        assertTrue(pageClient().shouldOverrideUrlLoading(webView, "https://shop.example/"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN stamped with the current uptime counts as a recent touch.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(pageClient().shouldOverrideUrlLoading(webView, "https://shop.example/"));
        // After the touch, the same URL opens as an ACTION_VIEW intent carrying it.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/", opened.getDataString());
    }

    @Test
    public void pageErrorReachesListener() throws Exception
    {
        renderer.renderAd(ad("<p>broken</p>"));
        AdWebView webView = webView();

        // An error received before the page finishes means only LOAD_FAILED is reported; the
        // finish does not add an onAdLoaded.
        pageClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "https://cdn.example/");
        pageClient().onPageFinished(webView, "about:blank");

        assertEquals(1, heard.size());
        assertSame(AdError.LOAD_FAILED, heard.get(0));
    }
}
