/*
 * Extends AdRenderer with the hooks a full-screen ad hosted by an Activity needs. Subclasses
 * implement the lifecycle methods and report playback and dismissal through the protected helpers.
 * The listener is stored twice: in the base class for load and error callbacks, and here under the
 * narrower Listener type for the extra ones. Because setListener here overloads rather than
 * overrides the base method, a call through an AdListener-typed reference leaves this copy null
 * and mutes playback and dismissal events.
 */
package com.nornera.android.ads.core;

import android.app.Activity;
import android.content.Context;

import com.nornera.android.ads.private_.Advertisement;

/**
 * A renderer for full-screen ads that an Activity hosts: the Activity hands on its lifecycle (attach, resume,
 * visibility, back, destroy), and the listener also hears of playback and dismissal.
 */
public abstract class AdPresenter<T extends Advertisement> extends AdRenderer<T>
{
    /**
     * The application context, so that events after the content view is gone can still be tracked.
     */
    private final Context context;

    private Listener listener;

    protected AdPresenter(AdContentView adContentView)
    {
        super(adContentView);
        // Taken once here, while the view is surely alive, because the base class holds the view
        // only weakly and it may be collected later.
        context = adContentView.getContext().getApplicationContext();
    }

    public void setListener(Listener listener)
    {
        super.setListener(listener);
        this.listener = listener;
    }

    protected Context getContext()
    {
        return context;
    }

    protected void notifyPlaybackState(boolean playing)
    {
        if (listener != null)
        {
            listener.onPlaybackStateChanged(playing);
        }
    }

    protected void dismiss()
    {
        if (listener != null)
        {
            listener.onAdDismissed();
        }
    }

    /**
     * Opens the URL, or the click destination it names; true when something was opened.
     */
    protected boolean openClickUrl(Advertisement ad, String url)
    {
        // A null URL returns false without building ClickActions; otherwise the URL is expanded
        // into deeplink, destination and link, and handleClick opens the first one some app
        // accepts.
        return url != null && handleClick(ad, ClickActions.fromUrl(ad, url));
    }

    public abstract void onActivityAttached(Activity activity);

    public abstract void onResume();

    public abstract void onVisibilityChanged(boolean visible);

    /**
     * True while the hosting Activity keeps the ad up on back.
     */
    public abstract boolean isSkippable();

    public abstract void onDestroy();

    public interface Listener extends AdListener
    {
        void onPlaybackStateChanged(boolean playing);

        void onAdDismissed();
    }
}
