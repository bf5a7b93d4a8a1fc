package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model whose {@link JsonField} fields are read from and written to JSON under their keys. Fields of String, int,
 * long, boolean (or their boxed forms) are supported; a key absent from the JSON leaves its field as it is, and a
 * null field is left out of the JSON.
 */
public abstract class JsonableModel
{
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonField
    {
        String key();
    }

    public JsonableModel()
    {
    }

    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        for (Class<?> type = getClass(); type != JsonableModel.class; type = type.getSuperclass())
        {
            for (Field field : type.getDeclaredFields())
            {
                JsonField jsonField = field.getAnnotation(JsonField.class);
                if (jsonField == null || Modifier.isStatic(field.getModifiers()) || !json.has(jsonField.key()))
                {
                    continue;
                }
                String key = jsonField.key();
                try
                {
                    field.setAccessible(true);
                    field.set(this, json.isNull(key) ? null : readValue(json, key, field.getType()));
                }
                catch (JSONException | IllegalAccessException | IllegalArgumentException e)
                {
                    throw new InvalidMappingException("Cannot read \"" + key + "\" into " + type.getSimpleName(), e);
                }
            }
        }
    }

    public JSONObject parseToJSON() throws InvalidMappingException
    {
        JSONObject json = new JSONObject();
        for (Class<?> type = getClass(); type != JsonableModel.class; type = type.getSuperclass())
        {
            for (Field field : type.getDeclaredFields())
            {
                JsonField jsonField = field.getAnnotation(JsonField.class);
                if (jsonField == null || Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }
                try
                {
                    field.setAccessible(true);
                    json.putOpt(jsonField.key(), field.get(this));
                }
                catch (JSONException | IllegalAccessException e)
                {
                    throw new InvalidMappingException("Cannot write \"" + jsonField.key() + "\" of " + type.getSimpleName(), e);
                }
            }
        }
        return json;
    }

    private static Object readValue(JSONObject json, String key, Class<?> type) throws JSONException
    {
        if (type == int.class || type == Integer.class)
        {
            return json.getInt(key);
        }
        if (type == long.class || type == Long.class)
        {
            return json.getLong(key);
        }
        if (type == boolean.class || type == Boolean.class)
        {
            return json.getBoolean(key);
        }
        if (type == String.class)
        {
            return json.getString(key);
        }
        throw new JSONException("Unsupported field type " + type.getName());
    }
}
