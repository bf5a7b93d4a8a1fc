/*
 * Immutable set of view resource ids that tell a native ad renderer where each part of the ad goes
 * in the app's layout. It holds the ids only and does no view lookup itself.
 */
package com.nornera.android.ads.nativeads;

/**
 * Tells which views of the app's own native ad layout show which part of the ad. An id of 0 marks a
 * part the layout does not show.
 */
public class NativeAdViewMapper
{
    private final int titleId;
    private final int imageId;
    private final int iconId;
    private final int callToActionId;
    private final int descriptionId;
    private final int highlightId;
    private final int expirationTextId;

    /**
     * All seven parameters are ints, so swapping two compiles silently and sends, say, the icon to
     * the image view. The order is title, image, icon, call to action, description, highlight,
     * expiration text.
     */
    public NativeAdViewMapper(int titleId, int imageId, int iconId, int callToActionId,
                              int descriptionId, int highlightId, int expirationTextId)
    {
        this.titleId = titleId;
        this.imageId = imageId;
        this.iconId = iconId;
        this.callToActionId = callToActionId;
        this.descriptionId = descriptionId;
        this.highlightId = highlightId;
        this.expirationTextId = expirationTextId;
    }

    public int getTitleId()
    {
        return titleId;
    }

    public int getImageId()
    {
        return imageId;
    }

    public int getIconId()
    {
        return iconId;
    }

    public int getCallToActionId()
    {
        return callToActionId;
    }

    public int getDescriptionId()
    {
        return descriptionId;
    }

    public int getHighlightId()
    {
        return highlightId;
    }

    public int getExpirationTextId()
    {
        return expirationTextId;
    }
}
