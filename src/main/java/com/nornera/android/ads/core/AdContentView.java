package com.nornera.android.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdType;

/**
 * The container in which an ad of one AdType is rendered.
 */
public class AdContentView extends FrameLayout
{
    private final AdType type;

    public AdContentView(Context context, AdType type)
    {
        super(context);
        this.type = type;
    }

    public AdType getType()
    {
        return type;
    }
}
