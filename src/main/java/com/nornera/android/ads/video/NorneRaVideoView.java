/*
 * Plays one ad video in a VideoView and turns the player's callbacks, together with its
 * VideoProgressTracker's polled positions, into VideoListener events: impression and start,
 * quartiles, pause and resume, mute changes, completion, errors and time spent. The tracker is
 * also handed out through getVideoEventReporter, so the overlay hears the same play, pause and
 * progress. setVideoListener must come before loadVideo and play, because every callback uses the
 * listener without a null check. release ends polling and playback and reports the viewing time.
 */
package com.nornera.android.ads.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.nornera.android.ads.AdError;

/**
 * Loads and plays an ad's video, and turns its VideoProgressTracker's polling into VideoListener events.
 */
public class NorneRaVideoView extends VideoView
{
    private final VideoProgressTracker progressTracker;
    private VideoListener videoListener;
    private boolean autoplaySoundEnabled;
    /**
     * The ad's duration in ms, which getDuration returns while the player reports none.
     */
    private int adDuration;
    /**
     * Set on the first onPlay; it decides between impression and resume, and whether release
     * reports time spent.
     */
    private boolean started;
    /**
     * The last reported mute state, so onMute and onUnmute fire only when it flips.
     */
    private boolean muted;
    /**
     * The position in ms at the last poll; only forward steps from it add to timeSpentMs.
     */
    private int lastProgress;
    /**
     * Milliseconds of forward playback summed over polls, reported in whole seconds by release.
     */
    private int timeSpentMs;
    /**
     * How many of the three quartiles have been reported, from 0 to 3.
     */
    private int quartilesReached;

    public NorneRaVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        progressTracker = new VideoProgressTracker(this, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        progressTracker.addListener(new VideoProgressTracker.ProgressListener()
        {
            @Override
            public void onProgress(int currentPosition)
            {
                // Example: polls at 1000 and then 1500 add 500 ms, while a jump back from 1500 to
                // 200 adds nothing but moves the baseline to 200.
                if (currentPosition > lastProgress)
                {
                    timeSpentMs += currentPosition - lastProgress;
                }
                lastProgress = currentPosition;

                // Each quartile is reported once, in order, when the position reaches it.
                int duration = getDuration();
                // One poll can report several quartiles. With duration 20000 and a first poll at
                // 11000, 44000 ≥ 20000 and 44000 ≥ 40000 give the first quartile and the midpoint,
                // then 44000 < 60000 stops the loop. The long arithmetic keeps position × 4 from
                // overflowing an int.
                while (quartilesReached < 3 && duration > 0 && currentPosition * 4L >= (quartilesReached + 1) * (long) duration)
                {
                    quartilesReached++;
                    if (quartilesReached == 1)
                    {
                        videoListener.onFirstQuartile();
                    }
                    else if (quartilesReached == 2)
                    {
                        videoListener.onMidpoint();
                    }
                    else
                    {
                        videoListener.onThirdQuartile();
                    }
                }

                // Progress is sent after any quartile events for the same position.
                videoListener.onProgress(currentPosition);
            }

            @Override
            public void onPlay()
            {
                // The first play is the impression and the start; later ones resume playing.
                if (!started)
                {
                    started = true;
                    videoListener.onImpression();
                    videoListener.onStart();
                }
                else
                {
                    videoListener.onPlaying();
                }
            }

            @Override
            public void onPause()
            {
                videoListener.onPaused();
            }

            @Override
            public void onRestart()
            {
                // Resetting the baseline to the current position keeps the jump back from counting
                // as time spent; quartilesReached is left as it is.
                lastProgress = getCurrentPosition();
                videoListener.onRestart();
            }

            @Override
            public void onVolumeChanged(int currentVolume)
            {
                // Only a change between zero and non-zero volume is reported, so steps between
                // non-zero levels send nothing.
                if ((currentVolume == 0) != muted)
                {
                    muted = currentVolume == 0;
                    if (muted)
                    {
                        videoListener.onMute();
                    }
                    else
                    {
                        videoListener.onUnmute();
                    }
                }
            }
        });
    }

    public void setVideoListener(VideoListener videoListener)
    {
        this.videoListener = videoListener;
    }

    /**
     * When false, the video starts with its sound off.
     */
    public void setAutoplaySoundEnabled(boolean autoplaySoundEnabled)
    {
        this.autoplaySoundEnabled = autoplaySoundEnabled;
    }

    /**
     * Loads the video; duration (ms) is the ad's, used until the player knows the video's own.
     */
    public void loadVideo(String url, int duration)
    {
        adDuration = duration;
        setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                if (!autoplaySoundEnabled)
                {
                    // Sound off is set on the player's own volume, 0 for both channels.
                    mediaPlayer.setVolume(0f, 0f);
                }
                videoListener.onVideoLoaded();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                // Polling stops before the listener hears of completion.
                progressTracker.stop();
                videoListener.onComplete();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
            {
                progressTracker.stop();
                videoListener.onError(AdError.PLAYBACK_FAILED);
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // of its own and does not go on to call the completion listener.
                return true;
            }
        });
        setVideoURI(Uri.parse(url));
    }

    @Override
    public int getDuration()
    {
        int duration = super.getDuration();
        // VideoView reports -1 until it knows the length, so quartile math falls back to the ad's
        // duration until then.
        return duration > 0 ? duration : adDuration;
    }

    /**
     * Reports play state, progress and volume to the overlay.
     */
    public VideoProgressTracker getVideoEventReporter()
    {
        return progressTracker;
    }

    public void play()
    {
        start();
        progressTracker.start();
    }

    public void restart()
    {
        seekTo(0);
        play();
    }

    /**
     * Stops polling and playback, and reports the time spent viewing when the video was played.
     */
    public void release()
    {
        progressTracker.stop();
        // A release before any play reports no viewing time.
        if (started)
        {
            // Integer division drops the remainder: 2999 ms is reported as 2 seconds.
            videoListener.onTimeSpentViewing(timeSpentMs / 1000);
        }
        stopPlayback();
    }

    /**
     * Video events.
     */
    public interface VideoListener
    {
        void onVideoLoaded();

        void onImpression();

        void onStart();

        void onPlaying();

        void onPaused();

        void onProgress(int positionMs);

        void onRestart();

        void onMute();

        void onUnmute();

        void onFirstQuartile();

        void onMidpoint();

        void onThirdQuartile();

        void onComplete();

        void onTimeSpentViewing(int timeInSeconds);

        void onError(AdError error);
    }
}
