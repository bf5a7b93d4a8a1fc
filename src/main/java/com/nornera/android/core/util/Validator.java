package com.nornera.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.URLUtil;

import java.util.Collection;

public class Validator
{
    public static boolean isPermissionEnabled(Context context, String permission)
    {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> values)
    {
        return values == null || values.isEmpty();
    }

    /**
     * True only when every value is neither null nor empty.
     */
    public static boolean areNotNullNorEmpty(String... values)
    {
        for (String value : values)
        {
            if (isNullOrEmpty(value))
            {
                return false;
            }
        }
        return true;
    }

    public static void notNull(Object value, String name)
    {
        if (value == null)
        {
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static void notNullNorEmpty(String value, String name)
    {
        notNull(value, name);
        if (value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    public static boolean isValidUrl(String url)
    {
        return url != null && URLUtil.isNetworkUrl(url);
    }

    public static void isValidUrl(String url, String name)
    {
        if (!isValidUrl(url))
        {
            throw new IllegalArgumentException(name + " is not a valid url: " + url);
        }
    }

    public static boolean isBelowAndroid23()
    {
        return Build.VERSION.SDK_INT < 23;
    }

    public static boolean isAboveOrEqualsToAndroid18()
    {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isAboveOrEqualsToAndroid19()
    {
        return Build.VERSION.SDK_INT >= 19;
    }
}
