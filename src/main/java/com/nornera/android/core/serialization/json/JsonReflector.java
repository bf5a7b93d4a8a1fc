package com.nornera.android.core.serialization.json;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReflector
{
    /**
     * Each key of the object with its value as a string.
     */
    public static HashMap<String, String> parseStringHashFromJSON(JSONObject json) throws JSONException
    {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
