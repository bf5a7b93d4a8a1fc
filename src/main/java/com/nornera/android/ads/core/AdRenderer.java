package com.nornera.android.ads.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.Advertisement;

import java.lang.ref.WeakReference;

/**
 * Shows ads of one kind inside an AdContentView and tells its listener how they did. The content
 * view is held weakly: it may be gone by the time an ad finishes loading.
 */
public abstract class AdRenderer<T extends Advertisement>
{
    private final WeakReference<AdContentView> adContentViewRef;

    private AdListener listener;

    protected AdRenderer(AdContentView adContentView)
    {
        adContentViewRef = new WeakReference<AdContentView>(adContentView);
    }

    public void setListener(AdListener listener)
    {
        this.listener = listener;
    }

    /**
     * Renders the ad in the content view, unless that view is gone.
     */
    public void renderAd(T ad)
    {
        AdContentView adContentView = getAdContentView();
        if(adContentView != null)
        {
            render(adContentView, ad);
        }
    }

    protected abstract void render(AdContentView adContentView, T ad);

    public void destroy()
    {
        listener = null;
        adContentViewRef.clear();
    }

    protected AdContentView getAdContentView()
    {
        return adContentViewRef.get();
    }

    protected void notifyAdLoaded(Advertisement ad)
    {
        if(listener != null)
        {
            listener.onAdLoaded(ad);
        }
    }

    protected void notifyAdError(AdError error)
    {
        if(listener != null)
        {
            listener.onAdError(error);
        }
    }

    /**
     * Opens the first of the click's URLs that some app can show.
     */
    protected void handleClick(Advertisement ad, ClickActions actions)
    {
        AdContentView adContentView = getAdContentView();
        if(adContentView == null)
        {
            return;
        }
        Context context = adContentView.getContext();
        for(String url : actions.getUrls())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                context.startActivity(intent);
                return;
            }
            catch(ActivityNotFoundException e)
            {
                // Try the next URL.
            }
        }
    }

    public interface AdListener
    {
        void onAdLoaded(Advertisement ad);

        void onAdError(AdError error);
    }
}
