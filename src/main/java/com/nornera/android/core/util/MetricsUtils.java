/*
 * Converts sizes from density-independent pixels to physical pixels.
 */
package com.nornera.android.core.util;

import android.content.Context;

import com.nornera.android.core.models.Size;

public class MetricsUtils
{
    /**
     * Writes the size in px of the given size in dip into outPx; a null size leaves outPx as it is.
     */
    public static void dipToPx(Context context, Size dip, Size outPx)
    {
        if(dip != null)
        {
            // Example: density 2.0 turns 100 by 50 dip into 200 by 100 px.
            float density = context.getResources().getDisplayMetrics().density;
            outPx.width = dip.width * density;
            outPx.height = dip.height * density;
        }
    }
}
