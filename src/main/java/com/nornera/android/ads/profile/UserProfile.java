/*
 * Holds a user's gender and age, turns them to and from JSON, and keeps one copy in the app's
 * private preferences. save writes the text from parseToJSON under one key, and getSavedProfile
 * reads it back through parseFromJSON, so both sides must agree on the field names.
 */
package com.nornera.android.ads.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.serialization.json.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app knows of its user, sent with ad requests. The app may save one for requests that
 * carry none.
 */
public class UserProfile implements Jsonable
{
    private static final String PREFERENCES = "com.nornera.android.ads.profile";
    private static final String SAVED_PROFILE = "user_profile";

    private String gender;
    private int age;

    public UserProfile()
    {
    }

    public UserProfile(String gender, int age)
    {
        this.gender = gender;
        this.age = age;
    }

    /**
     * A profile is valid when it tells something: a gender or an age.
     */
    public boolean isValid()
    {
        // An age of zero or less counts as unknown: a profile with no gender and age 0 is invalid,
        // while one with no gender and age 1 is valid.
        return (gender != null && !gender.isEmpty()) || age > 0;
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        // A missing gender stays null, and a missing age reads as 0, which the rest of the class
        // treats as unknown.
        gender = json.optString("gender", null);
        age = json.optInt("age");
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = new JSONObject();
        try
        {
            // putOpt skips a null value, so an unset gender leaves no key and reads back as null.
            json.putOpt("gender", gender);
            // An age of 0 or less is left out, which matches the 0 that optInt gives back for a
            // missing key.
            if(age > 0) json.put("age", age);
        }
        catch(JSONException e)
        {
            // Only non-finite numbers fail, and an int is never one.
        }
        return json;
    }

    public void save(Context context)
    {
        // apply writes to disk in the background and returns at once, but a later getSavedProfile
        // in the same process already sees the new text.
        getPreferences(context).edit().putString(SAVED_PROFILE, parseToJSON().toString()).apply();
    }

    /**
     * The saved profile, or null when none was saved or it cannot be read.
     */
    public static UserProfile getSavedProfile(Context context)
    {
        String saved = getPreferences(context).getString(SAVED_PROFILE, null);
        if(saved == null) return null;
        try
        {
            UserProfile profile = new UserProfile();
            profile.parseFromJSON(new JSONObject(saved));
            return profile;
        }
        catch(JSONException e)
        {
            // Malformed saved text gives null rather than an exception.
            return null;
        }
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
