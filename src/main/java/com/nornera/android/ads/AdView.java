/*
 * A FrameLayout tagged with the AdType it shows. The type is fixed at construction, so changing
 * the format needs a new view.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view an app places to show ads of one AdType. A native AdView holds the app's own views
 * under the ilm_* ids.
 */
public class AdView extends FrameLayout
{
    private final AdType type;

    public AdView(Context context, AdType type)
    {
        super(context);
        this.type = type;
    }

    public AdType getType()
    {
        return type;
    }
}
