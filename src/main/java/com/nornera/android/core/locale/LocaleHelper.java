package com.nornera.android.core.locale;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleHelper
{
    /**
     * Writes the locale's language and, when it has one, its country.
     */
    public static void putLocale(Locale locale, JSONObject json) throws JSONException
    {
        json.put("language", locale.getLanguage());
        if (!locale.getCountry().isEmpty())
        {
            json.put("country", locale.getCountry());
        }
    }
}
