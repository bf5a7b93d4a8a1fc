package com.nornera.android.core.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.Jsonable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A width and height, in dip or px as the user says.
 */
public class Size implements Jsonable, Serializable
{
    public float width;
    public float height;

    public Size()
    {
    }

    public Size(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public Size(JSONObject json) throws InvalidMappingException
    {
        parseFromJSON(json);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            width = (float) json.getDouble("width");
            height = (float) json.getDouble("height");
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Invalid JSONMapping for Size", e);
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("width", width);
            json.put("height", height);
        }
        catch (JSONException e)
        {
            // Only non-finite sizes fail; they are left out.
        }
        return json;
    }
}
