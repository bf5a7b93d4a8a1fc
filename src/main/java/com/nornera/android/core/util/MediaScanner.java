/*
 * Wraps one request to the platform media scanner for a single path, turning its completion
 * callback into a success or failure call on a listener.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Has one stored file scanned by the platform's media scanner so that gallery apps see it.
 */
public class MediaScanner
{
    private final Context context;
    private final String path;

    public MediaScanner(Context context, String path)
    {
        // The application context is kept so a pending scan does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.path = path;
    }

    /**
     * The listener is called on the scanner's thread; a scan that gives no media URI fails.
     */
    public void scan(final OnMediaScanListener listener)
    {
        // A null MIME type array lets the scanner work out the type from the file itself.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri)
                    {
                        // A null URI means the scanner did not add the file to the media store.
                        if(uri != null)
                        {
                            listener.onMediaScanned(scannedPath);
                        }
                        else
                        {
                            listener.onFailure();
                        }
                    }
                });
    }

    public interface OnMediaScanListener
    {
        void onMediaScanned(String path);

        void onFailure();
    }
}
