package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.private_.Advertisement;

import java.lang.ref.WeakReference;

/**
 * A web view that shows an ad's markup and reports to its AdWebViewClient when the page has
 * loaded, when it failed, and which links are followed, with whether the user had just touched it.
 */
public class AdWebView extends WebView
{
    /**
     * A link followed this soon after a touch counts as the user's click.
     */
    private static final long RECENT_TOUCH_MS = 1000;

    private AdWebViewClient adWebViewClient = new AdWebViewClient();
    private WeakReference<AdContentView> adContentViewRef = new WeakReference<AdContentView>(null);
    private Advertisement ad;
    private long lastTouchTime = -RECENT_TOUCH_MS;
    private boolean loadFailed;
    private boolean loadReported;

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public AdWebView(Context context)
    {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new PageClient());
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                lastTouchTime = SystemClock.uptimeMillis();
                return false;
            }
        });
    }

    public void setAdWebViewClient(AdWebViewClient adWebViewClient)
    {
        this.adWebViewClient = adWebViewClient;
    }

    /**
     * The container the ad is shown in, held weakly.
     */
    public void setAdContentView(AdContentView adContentView)
    {
        adContentViewRef = new WeakReference<AdContentView>(adContentView);
    }

    /**
     * Loads the markup as the page of the given ad; the client hears once that it loaded or failed.
     */
    public void loadAd(Advertisement ad, String html)
    {
        this.ad = ad;
        loadFailed = false;
        loadReported = false;
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public Advertisement getAd()
    {
        return ad;
    }

    private boolean wasRecentlyTouched()
    {
        return SystemClock.uptimeMillis() - lastTouchTime <= RECENT_TOUCH_MS;
    }

    private class PageClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            if(!loadFailed && !loadReported)
            {
                loadReported = true;
                adWebViewClient.onAdLoaded(AdWebView.this);
            }
        }

        /**
         * The platform hands main-frame errors of every Android version to this form.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            if(!loadReported)
            {
                loadFailed = true;
                adWebViewClient.onAdError(AdWebView.this, AdError.LOAD_FAILED, failingUrl, description);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return adWebViewClient.onAdClicked(AdWebView.this, url, wasRecentlyTouched());
        }
    }
}
