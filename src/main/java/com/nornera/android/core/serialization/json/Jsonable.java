package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;

/**
 * A model that reads its fields from JSON and writes them back.
 */
public interface Jsonable
{
    void parseFromJSON(JSONObject json) throws InvalidMappingException;

    JSONObject parseToJSON();
}
