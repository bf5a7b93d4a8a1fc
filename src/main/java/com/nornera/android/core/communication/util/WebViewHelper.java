/*
 * Gets the WebView user agent string, from WebSettings on API 17 and up and otherwise from the
 * http.agent system property.
 */
package com.nornera.android.core.communication.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

public class WebViewHelper
{
    /**
     * The user agent a WebView sends, so ad requests look like the pages the ads are shown in.
     */
    public static String getDefaultUserAgentString(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return WebSettings.getDefaultUserAgent(context);
        }
        // This property holds the Java HTTP stack's agent rather than a browser's, and getProperty
        // returns null when it is unset.
        return System.getProperty("http.agent");
    }
}
