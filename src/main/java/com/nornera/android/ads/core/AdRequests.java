/*
 * Fetches an image over HttpURLConnection on ThreadPool's background pool and calls the
 * RequestListener from that same thread, so a listener that touches views must move to the main
 * thread itself. Every failure becomes one NorneRaException carrying the URL and the cause. That
 * covers a network error, a non-2xx status, a body BitmapFactory cannot decode, and a runtime
 * error such as a bad URL.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP requests. They run on a background thread, and the listener is called there.
 */
public class AdRequests
{
    /**
     * Applied separately to connecting and to reading, so a stalled server ends a request after
     * about 15 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Downloads and decodes an image; the listener gets the Bitmap or the reason it failed.
     */
    public static void requestBitmap(Context context, final String url, final RequestListener listener)
    {
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap;
                try
                {
                    bitmap = downloadBitmap(url);
                }
                catch(IOException | RuntimeException e)
                {
                    listener.onRequestFailed(new NorneRaException("Could not download " + url, e));
                    return;
                }
                listener.onRequestFinished(bitmap);
            }
        });
    }

    private static Bitmap downloadBitmap(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try
        {
            int status = connection.getResponseCode();
            // Integer division keeps only the status class. 200 and 204 give 2 and pass; 301 or
            // 404 give 3 or 4 and fail. A passing 204 has no body, so the decode below returns
            // null and still fails.
            if(status / 100 != 2)
            {
                throw new IOException("HTTP " + status);
            }
            Bitmap bitmap;
            try(InputStream in = connection.getInputStream())
            {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if(bitmap == null)
            {
                throw new IOException("The response is not an image.");
            }
            return bitmap;
        }
        finally
        {
            // Runs on every path, including the IOExceptions thrown above, so the connection is
            // released whatever the outcome.
            connection.disconnect();
        }
    }
}
