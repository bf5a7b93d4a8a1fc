package com.nornera.android.example;

import android.app.Activity;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdRenderer;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdRenderer;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.views.AdWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ads module as an app uses it: a display ad from the ad server's JSON is rendered in a banner.
 * Robolectric's web view does not load pages, so the example finishes the page as the platform would.
 * Run with: mvn -q test -Dtest=DisplayAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayAdExample
{
    @Test
    public void run() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdContentView banner = new AdContentView(activity, AdType.BANNER);
        activity.setContentView(banner);

        DisplayAdvertisement ad = new DisplayAdvertisement(new JSONObject()
                .put("creative_id", "creative-7")
                .put("size", new JSONObject().put("width", 320).put("height", 50))
                .put("markup", "<a href='https://shop.example/'>Ride on</a>"), "banner");

        DisplayAdRenderer renderer = new DisplayAdRenderer(banner);
        renderer.setListener(new AdRenderer.AdListener()
        {
            @Override
            public void onAdLoaded(Advertisement loaded)
            {
                System.out.println("Display ad loaded: " + loaded.getCreativeId());
            }

            @Override
            public void onAdError(AdError error)
            {
                System.out.println("Display ad failed: " + error);
            }
        });
        renderer.renderAd(ad);

        AdWebView webView = (AdWebView) banner.getChildAt(0);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        renderer.destroy();
    }
}
