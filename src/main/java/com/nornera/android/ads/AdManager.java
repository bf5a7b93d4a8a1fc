/*
 * Holds only its ad type, which is fixed at construction and read back through getType.
 */
package com.nornera.android.ads;

/**
 * Loads ads of one AdType for an app that shows them itself, without an AdView.
 */
public class AdManager
{
    private final AdType type;

    public AdManager(AdType type)
    {
        this.type = type;
    }

    public AdType getType()
    {
        return type;
    }
}
