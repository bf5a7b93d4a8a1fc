/*
 * Native ad model whose title and image and icon URLs are filled by parseFromJSON. The
 * Advertisement constructor calls parseFromJSON, and it first lets the base class parse its own
 * keys.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad whose parts (title, image, icon) the app shows in its own views.
 */
public class NativeAdvertisement extends Advertisement
{

    /**
     * These fields must keep no initializer, because they are assigned from inside the superclass
     * constructor.
     */
    private String title;
    /**
     * An initializer, even "= null", would run after super(json, adUnitType) returns and wipe what
     * parseFromJSON stored.
     */
    private String imageUrl;
    private String iconUrl;

    public NativeAdvertisement(JSONObject json, String adUnitType) throws InvalidMappingException
    {
        super(json, adUnitType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        try
        {
            // Each key is optional, and a missing one leaves its field null. Any JSONException
            // from reading a value is rethrown below as InvalidMappingException, so the
            // constructor fails as a whole.
            if(json.has("title")) title = json.getString("title");
            if(json.has("image_url")) imageUrl = json.getString("image_url");
            if(json.has("icon_url")) iconUrl = json.getString("icon_url");
        }
        catch(JSONException e)
        {
            throw new InvalidMappingException("Invalid JSONMapping for NativeAdvertisement", e);
        }
    }

    @Override
    public String getAdContentType()
    {
        return "native";
    }

    @Override
    public boolean isVideo()
    {
        return false;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }
}
