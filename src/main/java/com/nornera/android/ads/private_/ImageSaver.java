/*
 * Saves an image from a URL under the Pictures directory and tells the user when it is done. The
 * steps chain through callbacks: downloadImage requests the bitmap, storeBitmap writes it as a
 * timestamped PNG, and scanMediaFile has the file scanned. On success a notification is shown and
 * the listener gets the saved path. Every listener callback is posted to the main thread, and each
 * failure stops the chain and reaches the optional listener as onError.
 */
package com.nornera.android.ads.private_;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdRequests;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.MediaScanner;
import com.nornera.android.core.util.MediaStorageHelper;
import com.nornera.android.core.util.ThreadPool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageSaver
{

    private static final String TAG = Logger.makeTag(ImageSaver.class);

    /**
     * Used both to compress the bitmap and as the file extension in dateFormat.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    /**
     * Builds names like IMG_yyyyMMdd_HHmmss.PNG from the save time; the quoted parts are literal,
     * and the extension is the enum name PNG. Two saves within the same second produce the same
     * formatted name.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss" +
            ".'" + compressFormat.toString() + "'", Locale.getDefault());

    // -----------------------------------------------------------------------------------
    // Utils
    // -----------------------------------------------------------------------------------

    public static boolean isStorageAvailable(Context context)
    {
        // Delegates to MediaStorageHelper; saveImageFromUrl does not consult it.
        return MediaStorageHelper.isAvailable(context);
    }

    // -----------------------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------------------

    public static void saveImageFromUrl(@NonNull Context context, @NonNull String url,
                                        @Nullable final ImageSaveListener listener)
    {
        // Returns at once; the result arrives later through the listener, which may be null when
        // the caller does not need it.
        ImageSaver.downloadImage(context, url, listener);
    }

    // -----------------------------------------------------------------------------------
    // Download Image
    // -----------------------------------------------------------------------------------

    private static void downloadImage(@NonNull final Context context, @NonNull String url,
                                      @Nullable final ImageSaveListener listener)
    {
        AdRequests.requestBitmap(context, url, new RequestListener()
        {
            @Override
            public void onRequestFinished(Object result)
            {
                // The request result is cast to Bitmap, so a successful request must deliver a
                // Bitmap.
                onBitmapLoaded((Bitmap) result);
            }

            // A helper on this listener, not an override; storing continues on whichever thread
            // delivered the result.
            public void onBitmapLoaded(Bitmap bitmap)
            {
                storeBitmap(context, bitmap, listener);
            }

            @Override
            public void onRequestFailed(final NorneRaException error)
            {
                // The error is posted to the main thread so the listener runs there, as on the
                // success path.
                ThreadPool.postOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(listener != null)
                        {
                            listener.onError(error);
                        }
                    }
                });
            }
        });
    }

    // -------------------------------------------------------------------------------------------
    // Store image
    // -------------------------------------------------------------------------------------------

    private static void storeBitmap(@NonNull final Context context, @NonNull final Bitmap bitmap,
                                    @Nullable final ImageSaveListener listener)
    {

        // The file name is taken from the time of storing, not the time of the request.
        MediaStorageHelper.storeBitmap(bitmap, Environment.DIRECTORY_PICTURES,
                dateFormat.format(new Date()),
                compressFormat,
                new MediaStorageHelper.MediaStorageListener()
                {
                    @Override
                    public void onSuccess(String localMediaFilePath)
                    {
                        // The path reported by storage is passed on to the scan; this step is not
                        // posted to the main thread.
                        ImageSaver.scanMediaFile(context, bitmap, localMediaFilePath, listener);
                    }

                    @Override
                    public void onFailure(final NorneRaException error)
                    {
                        ThreadPool.postOnMain(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(listener != null)
                                {
                                    listener.onError(error);
                                }
                            }
                        });
                    }
                });
    }

    private static void scanMediaFile(@NonNull final Context context,
                                      @NonNull final Bitmap bitmap,
                                      @NonNull String path,
                                      @Nullable final ImageSaveListener listener)
    {
        MediaScanner mediaScanner = new MediaScanner(context, path);

        mediaScanner.scan(new MediaScanner.OnMediaScanListener()
        {
            @Override
            public void onMediaScanned(final String path)
            {
                // Both the notification and the listener run on the main thread, with the
                // notification shown before onImageSaved.
                ThreadPool.postOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Uses the path reported by the scan callback, which shadows the method's
                        // path parameter.
                        ImageSaver.showSavedNotification(context, bitmap, path);

                        if(listener != null)
                        {
                            listener.onImageSaved(path);
                        }
                    }
                });
            }

            @Override
            public void onFailure()
            {
                ThreadPool.postOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(listener != null)
                        {
                            // A scan failure carries no cause, so a new exception with a fixed
                            // message is sent instead.
                            listener.onError(new NorneRaException("The media scanning has " +
                                    "failed."));
                        }
                    }
                });
            }
        });
    }

    // -----------------------------------------------------------------------------------
    // Notification
    // -----------------------------------------------------------------------------------

    private static void showSavedNotification(@NonNull Context context, @NonNull Bitmap bitmap,
                                              @NonNull String path)
    {
        // Create PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                IntentUtils.getIntentForImage(context, Uri.fromFile(new File(path))),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Create Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Set normal notification
        builder.setAutoCancel(true);
        // The same PendingIntent opens the image from both a tap on the notification and its
        // action button; request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier
        // PendingIntent before this one is made.
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(context.getString(R.string.ilm_store_image_notification_title));
        builder.setSmallIcon(android.R.drawable.ic_menu_gallery);
        builder.setLargeIcon(bitmap);
        builder.addAction(android.R.drawable.ic_menu_gallery,
                context.getString(R.string.ilm_store_image_notification_action),
                pendingIntent);

        // Set notification with big style
        NotificationCompat.BigPictureStyle notificationStyle =
                new NotificationCompat.BigPictureStyle(builder);

        // Passing the builder to the BigPictureStyle constructor attaches the style, so the
        // expanded view shows the full bitmap when builder.build() runs after this setup.
        notificationStyle.bigPicture(bitmap);
        // In the expanded view the large icon becomes the gallery icon, while the picture area
        // shows the saved bitmap.
        notificationStyle.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                android.R.drawable.ic_menu_gallery));
        notificationStyle.setSummaryText(context.getString(R.string
                .ilm_store_image_notification_summary));

        // Create Notification
        Notification notification = builder.build();

        // The notification key is TAG plus the bitmap's generation id; a later notify with the
        // same pair replaces this notification instead of adding another.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Show notification
        notificationManager.notify(TAG, bitmap.getGenerationId(), notification);
    }

    // -----------------------------------------------------------------------------------
    // Interfaces
    // -----------------------------------------------------------------------------------

    public interface ImageSaveListener
    {
        /**
         * Receives the path reported by the media scan and is called on the main thread.
         */
        void onImageSaved(String path);

        /**
         * Called on the main thread for download, storage or scan failures.
         */
        void onError(NorneRaException e);
    }

}
