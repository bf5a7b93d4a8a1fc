/*
 * Notification ad model that adds only a title to what Advertisement parses. parseFromJSON runs
 * from the superclass constructor, so the title is set before the constructor returns.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad shown to the user as a notification.
 */
public class NotificationAdvertisement extends Advertisement
{

    /**
     * This field must keep no initializer, because it is assigned from inside the superclass
     * constructor.
     */
    private String title;

    public NotificationAdvertisement(JSONObject json, String adUnitType) throws InvalidMappingException
    {
        super(json, adUnitType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        try
        {
            // Without a "title" key the title stays null, so callers of getTitle must expect null.
            if(json.has("title")) title = json.getString("title");
        }
        catch(JSONException e)
        {
            throw new InvalidMappingException("Invalid JSONMapping for NotificationAdvertisement", e);
        }
    }

    @Override
    public String getAdContentType()
    {
        return "notification";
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
}
