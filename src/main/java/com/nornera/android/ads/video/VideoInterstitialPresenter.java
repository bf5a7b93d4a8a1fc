/*
 * Runs a full-screen video interstitial: the main video, a control overlay, and optional pre-roll
 * and post-roll HTML pages shown in AdWebViews. render builds these views, and each one calls
 * onLoadStepComplete when ready; once all of them have reported, progress trackers are built and
 * the ad is announced as loaded. Player, overlay and page callbacks then move the presenter
 * between the pre-roll page, the main video and the post-roll page, toggling visibility and the
 * mainVideoActive and skipReached flags. Each event goes through VideoTracker, and errors are
 * posted to the main thread.
 */
package com.nornera.android.ads.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.core.ClickUrlResolver;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.util.Pair;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class VideoInterstitialPresenter extends AdPresenter<VideoAdvertisement>
{
    @VisibleForTesting
    NorneRaVideoView videoView;
    @VisibleForTesting
    VideoTrackingUrls adTracking;
    @VisibleForTesting
    public VideoAdvertisement ad;
    /**
     * Maps a progress percentage to the URLs due at that point. Keys are sorted, so onProgress
     * drains them from the lowest, and each entry is removed once fired, so a point fires once per
     * build.
     */
    @VisibleForTesting
    ConcurrentSkipListMap<Integer, List<String>> progressTrackingUrls;
    /**
     * Either 0 or 1, decided once in render from whether a post-roll page exists, and read by
     * onVideoEnded.
     */
    @VisibleForTesting
    int endMode;
    @VisibleForTesting
    VideoViewOverlay overlay;
    /**
     * isSkippable returns its negation. It is set once playback passes the skip offset and while a
     * pre-roll or post-roll page is shown; showMainVideo clears it.
     */
    @VisibleForTesting
    boolean skipReached;
    /**
     * Set by countRequiredLoads; onLoadStepComplete compares completedLoadCount against it.
     */
    @VisibleForTesting
    int requiredLoadCount;
    @VisibleForTesting
    int completedLoadCount;


    @VisibleForTesting
    boolean mainVideoActive = true;
    /**
     * Receives player callbacks; most of them only forward the matching VideoEvent to trackEvent.
     */
    @VisibleForTesting
    NorneRaVideoView.VideoListener videoListener = new NorneRaVideoView.VideoListener()
    {
        @Override
        public void onVideoLoaded()
        {
            onLoadStepComplete();
        }

        @Override
        public void onImpression()
        {
            trackEvent(VideoEvent.IMPRESSION);
        }

        @Override
        public void onStart()
        {
            // Reports the playback state to the base presenter before tracking, for both start and
            // pause.
            VideoInterstitialPresenter.this.notifyPlaybackState(true);
            trackEvent(VideoEvent.START);
        }

        @Override
        public void onPlaying()
        {
            trackEvent(VideoEvent.PLAYING);
        }

        @Override
        public void onPaused()
        {
            VideoInterstitialPresenter.this.notifyPlaybackState(false);
            trackEvent(VideoEvent.PAUSED);
        }

        @Override
        public void onProgress(int positionMs)
        {
            // A negative skip offset means no threshold, so only pages set skipReached in that
            // case.
            if ((positionMs >= ad.getSkipOffset()) && (ad.getSkipOffset() >= 0))
            {
                skipReached = true;
            }

            if (progressTrackingUrls != null && !progressTrackingUrls.isEmpty())
            {
                // Converts the position to a whole percentage and fires every stored point at or
                // below it. For example, 15000 ms of a 60000 ms video is 25, so keys 0 and 25 fire
                // and the loop stops at 50.
                int percentage = (positionMs * 100) / videoView.getDuration();

                while (!progressTrackingUrls.isEmpty())
                {
                    int firstKey = progressTrackingUrls.firstKey();

                    if (firstKey > percentage)
                    {
                        break;
                    }

                    trackProgress(firstKey, progressTrackingUrls.get(firstKey));

                    progressTrackingUrls.remove(firstKey);
                }
            }
        }

        @Override
        public void onRestart()
        {
            // Shows the video and overlay again over the post-roll page and marks the main video
            // active, so onResume resumes it.
            trackEvent(VideoEvent.RESTART);
            mainVideoActive = true;
            videoView.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            postRollWebView.setVisibility(View.GONE);
        }

        @Override
        public void onMute()
        {
            trackEvent(VideoEvent.MUTE);
        }

        @Override
        public void onUnmute()
        {
            trackEvent(VideoEvent.UNMUTE);
        }

        @Override
        public void onFirstQuartile()
        {
            trackEvent(VideoEvent.FIRST_QUARTILE);
        }

        @Override
        public void onMidpoint()
        {
            trackEvent(VideoEvent.MIDPOINT);
        }

        @Override
        public void onThirdQuartile()
        {
            trackEvent(VideoEvent.THIRD_QUARTILE);
        }

        @Override
        public void onComplete()
        {
            trackEvent(VideoEvent.COMPLETE);
            // Completion is handled the same way as a skip from the overlay.
            onVideoEnded();
        }

        @Override
        public void onTimeSpentViewing(int timeInSeconds)
        {
            HashMap<String, Object> params = new HashMap<>();
            // The key is the event's wire name and the value is the seconds as text, so
            // VideoTracker can substitute it into the tracking URLs as a macro.
            params.put(VideoEvent.TIME_SPENT_VIEWING.toString(), String.valueOf(timeInSeconds));
            trackEventWithParams(VideoEvent.TIME_SPENT_VIEWING, params);
        }

        @Override
        public void onError(AdError error)
        {
            trackEvent(VideoEvent.ERROR);
            // The error is tracked first and then reported to the listener on the main thread.
            reportError(error);
        }
    };
    AdWebView preRollWebView;
    @VisibleForTesting
    AdWebView postRollWebView;
    private WeakReference<Activity> activityRef;

    public VideoInterstitialPresenter(AdContentView adContentView)
    {
        super(adContentView);
    }

    @Override
    protected void render(@NonNull AdContentView contentView, @NonNull VideoAdvertisement ad)
    {
        this.ad = ad;

        // Closing stays disabled for the whole ad; the close and skip controls come from the
        // overlay and the pages.
        contentView.setCloseEnabled(false);

        adTracking = ad.getTrackingUrls();

        // The interstitial layout is inflated only when a context is available; the findViewById
        // calls that follow depend on it having been added.
        Context context = contentView.getContext();

        if (context != null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View root = inflater.inflate(R.layout.ilm_video_interstitial, null);

            contentView.addView(root);
        }

        // 0: close when the video ends, 1: show the post-roll page
        endMode = (ad.getPostRollHtml() == null) ? 0 : 1;

        videoView = contentView.findViewById(R.id.ilm_video_view);

        videoView.setVideoListener(videoListener);

        videoView.setAutoplaySoundEnabled(ad.isAutoplaySoundEnabled());

        countRequiredLoads();

        setupVideoView(contentView);

        setupOverlay(contentView);

        setupPreRollWebView(contentView);

        setupPostRollWebView(contentView);
    }

    // The video and the overlay always load; each pre-/post-roll page adds one more step
    private void countRequiredLoads()
    {
        requiredLoadCount = 2;

        if (ad.getPostRollHtml() != null)
        {
            requiredLoadCount++;
        }

        if (ad.getPreRollHtml() != null)
        {
            requiredLoadCount++;
        }
    }

    private void setupPreRollWebView(@NonNull AdContentView contentView)
    {
        String preRollHtml = ad.getPreRollHtml();

        if (preRollHtml != null)
        {
            // With a pre-roll page the main video starts inactive and not skippable, hidden behind
            // the page until the page sends the start command.
            mainVideoActive = false;
            skipReached = true;

            preRollWebView = new AdWebView(contentView.getContext());

            setupWebView(contentView, preRollWebView, preRollHtml);

            overlay.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            preRollWebView.setVisibility(View.VISIBLE);
        }
    }

    private void setupPostRollWebView(@NonNull AdContentView contentView)
    {
        // Only endMode 1 gets a post-roll page; it stays hidden until showPostRoll.
        if (endMode == 1)
        {
            postRollWebView =  new AdWebView(contentView.getContext());

            setupWebView(contentView, postRollWebView, ad.getPostRollHtml());
        }
    }

    private void setupVideoView(@NonNull AdContentView contentView)
    {
        videoView = contentView.findViewById(R.id.ilm_video_view);

        videoView.setVideoListener(videoListener);

        // Starts the video load; onVideoLoaded later counts it as one load step.
        videoView.loadVideo(ad.getVideoUrl(), ad.getVideoDuration());
    }

    private void setupWebView(@NonNull AdContentView contentView, @NonNull final AdWebView webView, @NonNull String html)
    {
        // Both the pre-roll and post-roll pages share this client: each page load counts one step,
        // clicks are routed below, and page errors go to reportError.
        webView.setAdWebViewClient(new AdWebViewClient()
        {
            @Override
            public void onAdLoaded(@NonNull AdWebView adWebView)
            {
                onLoadStepComplete();
            }

            @Override
            public boolean onAdClicked(@NonNull AdWebView adWebView, String url, boolean isUserGesture)
            {
                boolean result;

                Uri uri = Uri.parse(url);

                // Commands sent by the pre-/post-roll page through "videopostroll://<command>"
                if (isVideoPostRollUri(uri))
                {
                    // An unknown command still counts as handled and is consumed.
                    switch (uri.getHost())
                    {
                        case "close":
                            closeAd();
                            break;
                        case "restart":
                            restartVideo();
                            break;
                        case "start":
                            showMainVideo();
                            break;
                    }

                    webView.onCommandHandled();

                    result = true;
                }
                else if (isUserGesture && openClickUrl(ad, ClickUrlResolver.resolveWebViewClickUrl(ad, url)))
                {
                    trackClickThrough("postroll");
                    result = true;
                }
                else
                {
                    // Other URLs, and clicks without a user gesture, fall back to the default
                    // client behaviour.
                    result = super.onAdClicked(adWebView, url, isUserGesture);
                }

                return result;
            }

            @Override
            public void onAdError(@NonNull AdWebView adWebView, @NonNull AdError error, @Nullable String failingUrl, @Nullable String description)
            {
                reportError(error);
            }

            private boolean isVideoPostRollUri(Uri uri)
            {
                return "videopostroll".equals(uri.getScheme());
            }
        });

        // Added hidden, so the page is shown only by setupPreRollWebView, showPostRoll or their
        // counterparts.
        webView.setVisibility(View.GONE);

        contentView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Loaded last, after the client is set, so that onAdLoaded is counted as a load step.
        webView.loadAd(ad, html);
    }

    private void setupOverlay(@NonNull AdContentView contentView)
    {
        overlay = contentView.findViewById(R.id.ilm_video_interstitial_overlay);

        // Passes endMode so the overlay knows whether the ad closes or moves to the post-roll
        // page. Its listener maps overlay actions to player control, click tracking, load counting
        // and errors.
        overlay.setup(ad.getSkipOffset(), ad.isAutoplaySoundEnabled(), endMode, ad.getOverlayUrl(), videoView.getVideoEventReporter(), new VideoViewOverlay.Listener()
        {
            @Override
            void onSkip()
            {
                onVideoEnded();
            }

            @Override
            void onPlaybackChanged(boolean play)
            {
                // The overlay's play/pause control drives the player directly; the tracking events
                // come back through the video listener's onStart and onPaused.
                if (play)
                {
                    videoView.play();
                }
                else
                {
                    videoView.pause();
                }
            }

            @Override
            void onBannerClick(String url)
            {
                // The click is tracked with origin "banner" only if openClickUrl succeeds.
                if (openClickUrl(ad, ClickUrlResolver.resolveOverlayClickUrl(ad, url)))
                {
                    trackClickThrough("banner");
                }
            }

            @Override
            void onLoadComplete()
            {
                onLoadStepComplete();
            }

            @Override
            void onError(AdError error)
            {
                reportError(error);
            }

            @Override
            void onShowOverlay()
            {
                trackEvent(VideoEvent.SHOW_OVERLAY);
            }

            @Override
            void onHideOverlay()
            {
                trackEvent(VideoEvent.HIDE_OVERLAY);
            }
        });
    }

    /**
     * This is the one point where the video's completion and a skip from the overlay are handled:
     * endMode 0 closes the ad and endMode 1 shows the post-roll page.
     */
    private void onVideoEnded()
    {
        switch (endMode)
        {
            case 0:
                closeAd();
                break;
            case 1:
                showPostRoll();
                break;
        }
    }

    /**
     * Runs on the pre-roll page's start command. It clears skipReached so skipping again waits for
     * the skip offset, then starts playback and swaps the page for the video and overlay.
     */
    private void showMainVideo()
    {
        mainVideoActive = true;
        skipReached = false;
        videoView.play();
        preRollWebView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses rather than releases the player, so the page's restart command can resume the same
     * video.
     */
    private void showPostRoll()
    {
        mainVideoActive = false;
        skipReached = true;
        videoView.pause();
        postRollWebView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
    }

    private void closeAd()
    {
        // The activity is held weakly, so it may already be gone; it is finished only if it still
        // exists and is not already finishing.
        if (activityRef != null)
        {
            Activity activity = activityRef.get();

            if (activity != null && !activity.isFinishing())
            {
                activity.finish();
            }
        }

        // Runs whether or not there was an activity to finish.
        dismiss();
    }

    /**
     * Undoes showPostRoll's visibility changes before restarting; the player's own restart
     * callback then updates the flags.
     */
    private void restartVideo()
    {
        videoView.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
        postRollWebView.setVisibility(View.GONE);
        videoView.restart();
    }

    @Override
    public void onResume()
    {
        // The immersive full-screen flags are applied only on Android 4.4 and later, and are
        // reapplied on each resume.
        if (Validator.isAboveOrEqualsToAndroid19())
        {
            AdContentView adContentView = getAdContentView();
            if(adContentView != null)
                adContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // This keeps the video from playing hidden behind a pre-roll or post-roll page after a
        // resume.
        if (mainVideoActive)
        {
            videoView.play();
        }
    }

    @Override
    public void onActivityAttached(Activity activity)
    {
        // Locks the activity to landscape as soon as it is attached to the presenter.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        // Pauses on every visibility change, including becoming visible; playback resumes through
        // onResume or the overlay.
        videoView.pause();
    }

    @Override
    public boolean isSkippable()
    {
        return !skipReached;
    }

    @Override
    public void onDestroy()
    {
        // Each view is checked for null because render may not have run and the pre-roll and
        // post-roll pages exist only when their HTML is present.
        if (videoView != null)
        {
            videoView.release();
        }
        if (postRollWebView != null)
        {
            postRollWebView.destroy();
        }
        if (preRollWebView != null)
        {
            preRollWebView.destroy();
        }
    }

    private void trackEvent(VideoEvent event)
    {
        VideoTracker.sendEvent(getContext(), event, ad);
    }

    private void trackEventWithParams(VideoEvent event, Map<String, Object> params)
    {
        VideoTracker.sendEventWithParams(getContext(), event, ad, params);
    }

    private void trackClickThrough(String origin)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("origin", origin);
        trackEventWithParams(VideoEvent.CLICK_THRU, params);
    }

    private void trackProgress(int progress, List<String> progressTrackingUrl)
    {
        VideoTracker.sendProgress(getContext(), ad, progress, progressTrackingUrl);
    }

    /**
     * Synchronized so that load callbacks arriving together cannot lose an increment. Since the
     * video is one of the counted steps, its duration is available when parseProgressPoint runs.
     * For example, with both pages present the target is 4, and the fourth call builds the
     * trackers and posts notifyAdLoaded.
     */
    private synchronized void onLoadStepComplete()
    {
        completedLoadCount++;

        // Uses equality, so the completion work runs only on the call that reaches the target.
        if (completedLoadCount == requiredLoadCount)
        {
            buildProgressTrackers();

            ThreadPool.postOnMain(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyAdLoaded(ad);
                }
            });
        }
    }

    @VisibleForTesting
    public void buildProgressTrackers()
    {
        // Each pair holds a URL first and its progress point second. URLs that share a point are
        // grouped under one key, and any earlier map is replaced.
        if (adTracking != null)
        {
            List<Pair<String, String>> progressTrackingUrls = adTracking.getProgressTrackingUrls();

            if (progressTrackingUrls != null)
            {
                this.progressTrackingUrls = new ConcurrentSkipListMap<Integer, List<String>>();

                for (Pair<String, String> pair : progressTrackingUrls)
                {
                    int percentage = parseProgressPoint(pair.getSecond());

                    this.progressTrackingUrls.putIfAbsent(percentage, new ArrayList<String>());
                    this.progressTrackingUrls.get(percentage).add(pair.getFirst());
                }
            }
        }
    }

    // Accepts either a percentage ("NN%") or a time offset ("HH:MM:SS.mmm")
    private int parseProgressPoint(String val)
    {
        int result;

        if (val.endsWith("%"))
        {
            // For example, "50%" gives 50; a non-numeric prefix throws a NumberFormatException.
            result = Integer.parseInt(val.substring(0, val.length() - 1));
        }
        else
        {
            // Needs three numeric fields and an optional fourth for the milliseconds; fewer fields
            // or non-numeric ones throw and stop building the trackers. For example, 00:00:15.000
            // and 00:00:15 are 15000, which against a duration of 60000 gives 25.
            String[] parts = val.split(":|\\.");
            int time = Integer.parseInt(parts[0]) * 3600000 + Integer.parseInt(parts[1]) * 60000 + Integer.parseInt(parts[2]) * 1000 + (parts.length > 3 ? Integer.parseInt(parts[3]) : 0);
            int duration = videoView.getDuration();
            result = (time * 100) / duration;
        }

        return result;
    }

    /**
     * Error callbacks can arrive from player, overlay or page callbacks, so notifyAdError is
     * always posted to the main thread.
     */
    private void reportError(final AdError error)
    {
        ThreadPool.postOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                notifyAdError(error);
            }
        });
    }
}
