/*
 * Fires tracking pixels as fire-and-forget requests on ThreadPool's background pool. Only the
 * response status is read, and failures are logged, never reported to the caller.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Calls tracking URLs (pixels) in the background.
 */
public class TrackingSender
{
    private static final String TAG = Logger.makeTag(TrackingSender.class);

    /**
     * Requests each URL once, in order; a failed URL is logged and the others are still sent. onSent, when given,
     * runs on the background thread once every URL was tried.
     */
    public static void sendUrls(Context context, final List<String> urls, final Runnable onSent)
    {
        // All URLs go through one background task, so they are requested one after another in list
        // order.
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                for (String url : urls)
                {
                    try
                    {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        // getResponseCode performs the request; the body is never read.
                        int status = connection.getResponseCode();
                        connection.disconnect();
                        // Only 4xx and 5xx answers are logged; a 3xx counts as sent.
                        if (status >= 400)
                        {
                            Log.w(TAG, "Tracking url answered " + status + ": " + url);
                        }
                    }
                    catch (IOException | RuntimeException e)
                    {
                        Log.w(TAG, "Tracking url failed: " + url, e);
                    }
                }

                // Runs even when every URL failed, and at once when the list is empty, so it
                // signals completion, not success.
                if (onSent != null)
                {
                    onSent.run();
                }
            }
        });
    }
}
