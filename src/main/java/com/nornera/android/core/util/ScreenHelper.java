/*
 * Reads screen state: whether the device is interactive and the display size in pixels.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.nornera.android.core.models.Size;

public class ScreenHelper
{
    /**
     * True while the device is interactive (screen on).
     */
    public static boolean isScreenOn(Context context)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off.
        return powerManager != null && powerManager.isInteractive();
    }

    public static Size getScreenSizeInPx(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height follow the current orientation of the resources' display metrics.
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
