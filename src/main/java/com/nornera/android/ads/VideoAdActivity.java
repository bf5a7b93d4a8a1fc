/*
 * Hosts one video ad. onCreate builds an AdContentView, attaches a VideoInterstitialPresenter to
 * this activity and renders the ad from the intent extra; the later lifecycle calls are forwarded
 * to the presenter.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.ads.video.VideoInterstitialPresenter;

/**
 * The Activity that hosts video ads. Apps declare it in their manifest; video ads need it. It shows the video ad
 * it is started with (extra EXTRA_AD) through a VideoInterstitialPresenter and hands its lifecycle on to it.
 */
public class VideoAdActivity extends Activity
{
    /**
     * The key for a serializable VideoAdvertisement. Whoever starts the activity must put this
     * extra, because onCreate casts it.
     */
    public static final String EXTRA_AD = "com.nornera.android.ads.VideoAdActivity.AD";

    private AdContentView contentView;
    private VideoInterstitialPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A video ad has no AdType of its own.
        contentView = new AdContentView(this, null);
        setContentView(contentView);
        presenter = new VideoInterstitialPresenter(contentView);
        presenter.onActivityAttached(this);
        presenter.renderAd((VideoAdvertisement) getIntent().getSerializableExtra(EXTRA_AD));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forwarded after super.onResume, so the presenter resumes once the activity itself has
        // resumed.
        presenter.onResume();
    }

    @Override
    protected void onPause()
    {
        // Visibility is reported before super.onPause, while the activity is still in its resumed
        // state.
        presenter.onVisibilityChanged(false);
        super.onPause();
    }

    /**
     * Back closes the ad only once the presenter no longer keeps it up, or when its close is enabled.
     */
    @Override
    public void onBackPressed()
    {
        // Back is ignored while the ad is skippable and its close is not yet enabled; in every
        // other case the activity handles back as usual.
        if (contentView.isCloseEnabled() || !presenter.isSkippable())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The presenter's lifecycle hook runs before its teardown, and both run before
        // super.onDestroy.
        presenter.onDestroy();
        presenter.destroy();
        super.onDestroy();
    }
}
