/*
 * Runs ImageSaver.saveImageFromUrl against a local AdServer. On success the image is written into
 * the public Pictures directory under a timestamped name, handed to the media scanner and
 * announced in a notification; a failed download reaches the listener as a NorneRaException.
 * MediaScannerShadow replaces the platform scanner, records the path and completes at once with a
 * media URI. The listener records whether each callback ran on the main thread, and awaitResult
 * idles the main looper so that posted callbacks run.
 */
package com.nornera.android.ads.private_;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.nornera.android.core.exception.NorneRaException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageSaverTest.MediaScannerShadow.class)
public class ImageSaverTest
{
    /** Plays the platform's media scanner: the file is scanned and gets a media URI. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScannerShadow
    {
        /**
         * Static because shadow methods are static; cleared in setUp so each test sees only its
         * own scans.
         */
        static final List<String> scanned = new ArrayList<String>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback)
        {
            // Records only the first path; the test expects one file per save.
            scanned.add(paths[0]);
            // Completes on the calling thread instead of later.
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/1"));
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private AdServer server;
    private final List<Object> heard = new ArrayList<Object>();

    /**
     * Records each result, or a failure when it is not heard on the main thread.
     */
    private final ImageSaver.ImageSaveListener listener = new ImageSaver.ImageSaveListener()
    {
        @Override
        public void onImageSaved(String path)
        {
            // Records "off main" in place of the path, so a callback on the wrong thread shows up
            // as a wrong result.
            heard.add(Looper.myLooper() == Looper.getMainLooper() ? path : "off main");
        }

        @Override
        public void onError(NorneRaException e)
        {
            heard.add(Looper.myLooper() == Looper.getMainLooper() ? e : "off main");
        }
    };

    @Before
    public void setUp() throws Exception
    {
        MediaScannerShadow.scanned.clear();
        server = new AdServer(0);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private Object awaitResult() throws InterruptedException
    {
        // Polls up to 1000 × 10 ms = 10 s, idling the main looper each round so callbacks posted
        // there run; exactly one result must arrive.
        for(int i = 0; i < 1000 && heard.isEmpty(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    @Test
    public void downloadedImageIsStoredUnderPicturesScannedAndNotified() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 × 8 RGB image encoded as a real PNG on the JVM with ImageIO, so the download has
        // decodable content.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.serve("/creative.png", "image/png", png.toByteArray());

        ImageSaver.saveImageFromUrl(context, server.url() + "/creative.png", listener);

        String path = (String) awaitResult();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(pictures, new File(path).getParentFile());
        // The name is IMG_, an eight-digit group, an underscore, a six-digit group and an
        // upper-case .PNG extension.
        assertTrue(new File(path).getName().matches("IMG_\\d{8}_\\d{6}\\.PNG"));
        assertTrue(new File(path).length() > 0);
        // The file handed to the scanner is the same path the listener received.
        assertEquals(path, MediaScannerShadow.scanned.get(0));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // Exactly one notification is posted, titled "Image saved".
        assertEquals("Image saved", shadowOf(notifications.get(0)).getContentTitle());
    }

    @Test
    public void failedDownloadReachesListenerOnMainThread() throws Exception
    {
        // A 404 with an empty body makes the download fail.
        server.respond("/missing.png", 404, "text/plain", new byte[0]);

        ImageSaver.saveImageFromUrl(context, server.url() + "/missing.png", listener);

        assertTrue(awaitResult() instanceof NorneRaException);
        // Nothing is scanned when the download fails.
        assertTrue(MediaScannerShadow.scanned.isEmpty());
    }
}
