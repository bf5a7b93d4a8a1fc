/*
 * Expands {key} macros in URL templates.
 */
package com.nornera.android.core.util;

import android.net.Uri;

import java.util.Map;

public class UrlUtils
{
    /**
     * Fills each "{key}" macro of the url with its value, URL-encoded. Macros without a value stay as they are.
     */
    public static String replaceMacros(String url, Map<String, Object> params)
    {
        String result = url;

        for (Map.Entry<String, Object> param : params.entrySet())
        {
            // Example: "a?q={q}" with q = "x y" becomes "a?q=x%20y"; a null value becomes the text
            // "null".
            result = result.replace("{" + param.getKey() + "}", Uri.encode(String.valueOf(param.getValue())));
        }

        return result;
    }
}
