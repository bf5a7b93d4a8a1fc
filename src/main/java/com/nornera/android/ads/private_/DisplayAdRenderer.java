/*
 * Shows a display ad's HTML markup in a single AdWebView added to the ad's content view, and
 * passes the web view's load, error and click callbacks on to the base renderer. The web view is
 * created on the first render and reused afterwards, with layout params sized from that first ad.
 * A smart banner gets centering margins, and once it has loaded, a background texture.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdRenderer;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.core.ClickActions;
import com.nornera.android.ads.core.AdsSdkState;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.models.Size;
import com.nornera.android.core.util.MetricsUtils;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.Validator;

/**
 * Renders Display Ads inside an {@link AdContentView}.
 */
public class DisplayAdRenderer extends AdRenderer<DisplayAdvertisement>
{
    private static final String TAG = Logger.makeTag(DisplayAdRenderer.class);

    /**
     * Created lazily by render and kept for later ads; null until the first render.
     */
    private AdWebView webView;

    public DisplayAdRenderer(AdContentView adContentView)
    {
        super(adContentView);
    }

    @VisibleForTesting
    @Override
    protected void render(@NonNull AdContentView adContentView, @NonNull DisplayAdvertisement ad)
    {
        // Only the first render creates and adds the web view, so the layout params come from the
        // first ad's size; later ads reload markup into the same view.
        if(webView == null)
        {
            webView = new AdWebView(adContentView.getContext());
            webView.setAdWebViewClient(webViewListener);
            webView.setAdContentView(adContentView);
            adContentView.addView(webView, createLayoutParams(adContentView.getContext(),
                    adContentView.getType(), ad));
        }
        webView.loadAd(ad, ad.getMarkup());
    }

    @Override
    public void destroy()
    {
        if(webView != null)
        {
            webView.destroy();
        }
        super.destroy();
    }

    private static FrameLayout.LayoutParams createLayoutParams(
            Context context,
            AdType adType,
            Advertisement ad)
    {
        Size size = new Size();
        // dipToPx writes the ad size in pixels into size; a width or height of 0 or less becomes
        // MATCH_PARENT below.
        MetricsUtils.dipToPx(context, ad.getSize(), size);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                size.width > 0 ? (int) size.width : FrameLayout.LayoutParams.MATCH_PARENT,
                size.height > 0 ? (int) size.height : FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        // Smart banners get symmetric horizontal margins
        if(adType == AdType.SMART_BANNER)
        {
            // Half the leftover screen width goes on each side; for example, a 1080 px screen and
            // a 960 px banner give 60 px margins. No margin is set when the banner is as wide as
            // the screen or wider.
            int margin = ((int) ScreenHelper.getScreenSizeInPx(context).width - (int) size.width) / 2;
            if(margin > 0)
            {
                layoutParams.setMargins(margin, 0, margin, 0);
            }
        }

        return layoutParams;
    }

    /**
     * Called by the web view; every load and every error is forwarded to the base renderer.
     */
    private AdWebViewClient webViewListener = new AdWebViewClient()
    {
        @Override
        public void onAdLoaded(@NonNull AdWebView adWebView)
        {
            AdContentView adContentView = DisplayAdRenderer.this.getAdContentView();
            if(adContentView != null)
            {
                if(adContentView.getType() == AdType.SMART_BANNER)
                {
                    adContentView.setBackgroundResource(R.drawable.ilm_smart_banner_texture);
                }

                // A redraw is requested only while the view is attached; notifyAdLoaded below runs
                // whether or not the content view is still present.
                if(adContentView.isAttachedToWindow())
                {
                    adContentView.invalidate();
                }
            }

            DisplayAdRenderer.this.notifyAdLoaded(adWebView.getAd());
        }

        @Override
        public void onAdError(@NonNull AdWebView adWebView, @NonNull AdError adError, String
                failingUrl, String description)
        {
            DisplayAdRenderer.this.notifyAdError(adError);
        }

        @Override
        public boolean onAdClicked(@NonNull AdWebView adWebView, String url, boolean
                wasClickRegistered)
        {
            // Any failure in click handling is reported to CriticalErrorManager and swallowed, and
            // the method returns true in every case.
            try
            {
                // validate the AdView's ad
                Validator.notNull(adWebView.getAd(), "AdView ad");

                // Only a click the web view registered is acted on; any other click is just
                // logged.
                if(wasClickRegistered)
                {
                    DisplayAdRenderer.this.handleClick(adWebView.getAd(),
                            ClickActions.fromUrl(adWebView.getAd(), url));
                }
                else
                {
                    DevLogger.i("Click dismissed because the AdView was not recently touched.");
                }
            }
            catch(Throwable t)
            {
                // Only report the error.
                CriticalErrorManager.notifyError(TAG, t, AdsSdkState.Modules.ads, true);
            }
            return true;
        }
    };
}
