package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.util.MarkupUtils;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad whose content is an HTML markup string.
 */
public class DisplayAdvertisement extends Advertisement
{

    /**
     * This field must keep no initializer, because it is assigned from inside the superclass
     * constructor.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public String markup;

    public DisplayAdvertisement()
    {
    }

    public DisplayAdvertisement(JSONObject json, String adUnitType) throws InvalidMappingException
    {
        super(json, adUnitType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        try
        {
            if(json.has("markup")) markup = json.getString("markup");
        }
        catch(JSONException e)
        {
            // The rethrown exception keeps the original stack trace but not the original exception
            // as its cause.
            InvalidMappingException iME = new InvalidMappingException(
                    "Invalid JSONMapping for Advertisement");
            iME.setStackTrace(e.getStackTrace());
            throw iME;
        }
    }

    /**
     * Builds on the base JSON. A failure adding markup leaves the base fields in place.
     */
    @Override
    public JSONObject parseToJSON()
    {
        JSONObject jsonObject = super.parseToJSON();
        try
        {
            if(markup != null) jsonObject.put("markup", markup);
        }
        catch(Exception e)
        {
            // Do nothing
        }

        return jsonObject;
    }

    @Override
    public String getAdContentType()
    {
        return "display";
    }

    @Override
    public boolean isVideo()
    {
        return false;
    }

    public String getMarkup()
    {
        return markup;
    }

    public boolean isMarkupValid()
    {
        return MarkupUtils.isValid(markup);
    }
}
