/*
 * Polls a VideoView on the main looper and turns what it sees into listener callbacks. start
 * schedules a task that runs every 30 ms; on each tick it compares the position, stream volume and
 * play state with the last values it saw and notifies every registered ProgressListener of the
 * changes. stop cancels the task; listeners can be added or removed at any time.
 */
package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.widget.VideoView;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdsSdkState;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoProgressTracker
{
    /**
     * The tag is built from AdContentView, so errors from this tracker are logged under that
     * class's tag.
     */
    private static final String TAG = Logger.makeTag(AdContentView.class);

    private VideoView videoView;
    private Handler handler;

    private boolean playing;

    private AudioManager audioManager;

    /**
     * Starts at 0, so the first playing tick with a nonzero music volume reports a volume change.
     */
    public int lastVolume;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public int lastPosition;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public Set<ProgressListener> listeners;

    public VideoProgressTracker(VideoView videoView, AudioManager audioManager)
    {
        this.videoView = videoView;
        this.audioManager = audioManager;
        handler = new Handler(Looper.getMainLooper());
        listeners = Collections.newSetFromMap(new ConcurrentHashMap<ProgressListener, Boolean>());
    }

    // Polls the video every 30 ms and reports position, volume and play state changes
    public void start()
    {
        // Cancels any earlier polling first, so calling start twice still leaves one polling loop.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    int currentPosition = videoView.getCurrentPosition();

                    // A position lower than the previous one is treated as a restart, such as
                    // seeking back to the start.
                    if (currentPosition < lastPosition)
                    {
                        for (ProgressListener l : listeners)
                        {
                            l.onRestart();
                        }
                    }

                    lastPosition = currentPosition;

                    // Uses the play state from the previous tick, so progress and volume are
                    // reported from the tick after onPlay fires.
                    if (playing)
                    {
                        for (ProgressListener p : listeners)
                        {
                            p.onProgress(lastPosition);
                        }

                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                        if (volume != lastVolume)
                        {
                            lastVolume = volume;

                            for (ProgressListener p : listeners)
                            {
                                p.onVolumeChanged(volume);
                            }
                        }
                    }

                    // Reports only changes in the play state, so onPlay and onPause each fire once
                    // per transition rather than on every tick.
                    if (playing != videoView.isPlaying())
                    {
                        playing = videoView.isPlaying();

                        if (playing)
                        {
                            for (ProgressListener p : listeners)
                            {
                                p.onPlay();
                            }
                        }
                        else
                        {
                            for (ProgressListener p : listeners)
                            {
                                p.onPause();
                            }
                        }
                    }

                    // Re-posts itself only at the end of a successful tick.
                    handler.postDelayed(this, 30L);
                }
                catch (Throwable e)
                {
                    // An exception ends polling, since the task is not re-posted; polling resumes
                    // only if start is called again.
                    CriticalErrorManager.notifyError(TAG, e, AdsSdkState.Modules.ads);
                }
            }
        }, 30L);
    }

    public void stop()
    {
        handler.removeCallbacksAndMessages(null);
    }

    public void addListener(ProgressListener progressListener)
    {
        listeners.add(progressListener);
    }

    public void removeListener(ProgressListener progressListener)
    {
        listeners.remove(progressListener);
    }

    /**
     * A class with empty default methods rather than an interface, so listeners override only the
     * callbacks they need.
     */
    public static class ProgressListener
    {
        public void onProgress(int currentPosition)
        {
        }

        public void onPlay()
        {
        }

        public void onPause()
        {
        }

        public void onRestart()
        {
        }

        public void onVolumeChanged(int currentVolume)
        {
        }
    }
}
