package com.nornera.android.core.data.remote;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Turns events into the JSON text that is stored, and stored events into the body of one request: a JSON array.
 */
public class JSONProcessor
{
    public String toJson(Map<String, Serializable> event)
    {
        return new JSONObject(event).toString();
    }

    public String toRequestBody(Collection<String> storedEvents)
    {
        return "[" + TextUtils.join(",", storedEvents) + "]";
    }
}
