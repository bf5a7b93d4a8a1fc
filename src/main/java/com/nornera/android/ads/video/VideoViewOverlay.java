/*
 * Builds the overlay's controls in setup and wires them to a Listener and to the video's progress
 * tracker. Progress shows the skip button once the offset is passed, play and pause events flip
 * the button label, and a banner WebView, when a URL is given, decides when the overlay counts as
 * loaded. The overlay holds no reference to the video: clicks only ask the listener to act, and
 * the label changes only when the tracker reports the change.
 */
package com.nornera.android.ads.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornera.android.ads.AdError;

/**
 * The controls over the video: a skip button shown once the skip offset is reached, a play/pause button, and a
 * banner page loaded from the overlay URL whose clicks go to the listener.
 */
public class VideoViewOverlay extends FrameLayout
{
    private TextView skipButton;
    private TextView playPauseButton;
    /**
     * Mirrors the tracker's last play or pause event; the button asks for the opposite state.
     */
    private boolean playing;

    public VideoViewOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * skipOffset is in ms, negative for never; the overlay's load completes when its banner page has loaded, at
     * once when there is none.
     */
    public void setup(final int skipOffset, boolean autoplaySoundEnabled, int endMode, String overlayUrl, VideoProgressTracker videoEventReporter, final Listener listener)
    {
        // Each call of setup adds new buttons and another tracker listener.
        skipButton = addButton("Skip", Gravity.TOP | Gravity.END);
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onSkip();
            }
        });

        playPauseButton = addButton("Play", Gravity.TOP | Gravity.START);
        playPauseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The label is not changed here; it follows the tracker's onPlay or onPause once
                // playback really changes.
                listener.onPlaybackChanged(!playing);
            }
        });

        videoEventReporter.addListener(new VideoProgressTracker.ProgressListener()
        {
            @Override
            public void onProgress(int currentPosition)
            {
                // Example: with skipOffset 5000 the button appears at the first poll at or past
                // 5000 ms, and with -1 it stays hidden. Nothing in this class hides it again.
                if (skipOffset >= 0 && currentPosition >= skipOffset)
                {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlay()
            {
                playing = true;
                playPauseButton.setText("Pause");
            }

            @Override
            public void onPause()
            {
                playing = false;
                playPauseButton.setText("Play");
            }
        });

        // With no banner, the load completes at once, before setup returns.
        if (overlayUrl == null)
        {
            listener.onLoadComplete();
            return;
        }

        WebView banner = new WebView(getContext());
        banner.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                listener.onLoadComplete();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // A failed banner becomes a load error for the whole overlay.
                listener.onError(AdError.LOAD_FAILED);
            }

            // The banner's own page is loaded with loadUrl, so any later navigation is a click.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                listener.onBannerClick(url);
                // Returning true stops the WebView from navigating, so the banner page stays in
                // place.
                return true;
            }
        });
        // The banner is 50 dp tall: 50 times the display density, for example 100 px at density
        // 2.0, cut down to whole pixels.
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
        banner.loadUrl(overlayUrl);
    }

    private TextView addButton(String text, int gravity)
    {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // ARGB translucent black behind white text; the padding values are raw pixels.
        button.setBackgroundColor(0x99000000);
        button.setPadding(24, 12, 24, 12);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    /**
     * The overlay's events.
     */
    public abstract static class Listener
    {
        /**
         * The methods are package-private, so subclasses have to live in this package.
         */
        abstract void onSkip();

        abstract void onPlaybackChanged(boolean play);

        abstract void onBannerClick(String url);

        abstract void onLoadComplete();

        abstract void onError(AdError error);

        abstract void onShowOverlay();

        abstract void onHideOverlay();
    }
}
