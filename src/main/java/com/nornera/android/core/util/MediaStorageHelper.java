/*
 * Saves bitmaps as files in the public external directories; each storeBitmap call ends in exactly
 * one onSuccess or onFailure, every failure wrapped in NorneRaException.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nornera.android.core.exception.NorneRaException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores media in the device's shared (external) storage.
 */
public class MediaStorageHelper
{
    public static boolean isAvailable(Context context)
    {
        // Only MEDIA_MOUNTED, meaning mounted with read and write access, counts as available;
        // read-only storage does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes the bitmap as fileName into the public directory of the given type (such as
     * Environment.DIRECTORY_PICTURES) and tells the listener, on the calling thread.
     */
    public static void storeBitmap(Bitmap bitmap, String environmentDirectory, String fileName,
                                   Bitmap.CompressFormat format, MediaStorageListener listener)
    {
        File directory = Environment.getExternalStoragePublicDirectory(environmentDirectory);
        // mkdirs runs only when the directory is missing; its failure stops before any file is
        // opened.
        if(!directory.isDirectory() && !directory.mkdirs())
        {
            listener.onFailure(new NorneRaException("Could not create " + directory));
            return;
        }

        File file = new File(directory, fileName);
        // An existing file of that name is truncated and overwritten; the stream closes before
        // onSuccess, so the reported file is complete.
        try(OutputStream out = new FileOutputStream(file))
        {
            if(!bitmap.compress(format, 100, out))
            {
                // A false from compress becomes an IOException so it shares the single failure
                // path below.
                throw new IOException("The bitmap could not be compressed.");
            }
        }
        catch(IOException e)
        {
            listener.onFailure(new NorneRaException("Could not store " + file, e));
            return;
        }
        listener.onSuccess(file.getAbsolutePath());
    }

    public interface MediaStorageListener
    {
        void onSuccess(String localMediaFilePath);

        void onFailure(NorneRaException error);
    }
}
