/*
 * Checks and guards used across the SDK: the boolean tests return a result, while notNull,
 * notNullNorEmpty, the two-argument isValidUrl, sdkVersion, isActivityRegistered and manifest
 * throw on failure with the given name in the message. Permission and manifest checks go through
 * the package manager of the given context; version checks read Build.VERSION.SDK_INT.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.webkit.URLUtil;

import com.nornera.android.core.exception.InvalidAndroidSDKVersion;

import java.util.Collection;

public class Validator
{
    public static boolean isPermissionEnabled(Context context, String permission)
    {
        // checkCallingOrSelfPermission also grants when this app holds the permission itself, not
        // only the caller of an IPC.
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
        // An empty argument list yields true.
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
        // The null check runs first so isEmpty never meets a null.
        notNull(value, name);
        if (value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    public static boolean isValidUrl(String url)
    {
        // Null is answered false before the library call; isNetworkUrl accepts only http and https
        // URLs.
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
        // M is API 23, so this is true on API 22 and lower.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isAboveOrEqualsToAndroid18()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAboveOrEqualsToAndroid19()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The oldest Android the SDK runs on is 4.1 (API 16).
     */
    public static void sdkVersion() throws InvalidAndroidSDKVersion
    {
        // Example: API 15 throws; API 16 passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            throw new InvalidAndroidSDKVersion("Android API " + Build.VERSION.SDK_INT + " is not supported");
        }
    }

    public static boolean clientId(String clientId)
    {
        // True for any non-empty id; no format is checked.
        return !isNullOrEmpty(clientId);
    }

    /**
     * Throws IllegalStateException when the app's manifest does not declare the activity.
     */
    public static void isActivityRegistered(Context context, Class<?> activity)
    {
        try
        {
            // Flags 0 suffice since only presence matters; the component name uses this app's
            // package.
            context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(activity.getName() + " is not declared in the manifest", e);
        }
    }

    /**
     * True when the manifest declares the receiver and, given an action, has it receive that action.
     */
    public static boolean isReceiverRegistered(Context context, Class<?> receiver, String action)
    {
        PackageManager packageManager = context.getPackageManager();
        if (action != null)
        {
            // setPackage limits the query to this app's own receivers; a match is by fully
            // qualified class name.
            Intent intent = new Intent(action).setPackage(context.getPackageName());
            for (ResolveInfo info : packageManager.queryBroadcastReceivers(intent, 0))
            {
                if (info.activityInfo.name.equals(receiver.getName()))
                {
                    return true;
                }
            }
            // With an action, a receiver declared without a filter for it counts as absent.
            return false;
        }
        try
        {
            // Without an action only the manifest declaration is checked.
            packageManager.getReceiverInfo(new ComponentName(context, receiver), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Throws IllegalStateException when the app lacks a permission the SDK cannot work without.
     */
    public static void manifest(Context context)
    {
        // INTERNET is the only permission checked.
        if (!isPermissionEnabled(context, Manifest.permission.INTERNET))
        {
            throw new IllegalStateException("The INTERNET permission is missing from the AndroidManifest file");
        }
    }
}
