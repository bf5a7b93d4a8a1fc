package com.nornera.android.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the user for runtime permissions on behalf of an activity and reports the outcome per requested name.
 */
public class PermissionsManager
{
    private static final int REQUEST_CODE = 0x4e52;
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    public static PermissionsManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Asks for the named permissions that are not granted yet and then calls the listener once, with one result per
     * name. A permission group's name stands for its permissions and counts as granted when any of them is. Without
     * force, a permission the user has already refused is not asked again. The user's answer is read when the
     * activity resumes after the system's permission dialog.
     */
    public void requestPermissions(final Activity activity, final String[] names, boolean force, final PermissionsListener listener)
    {
        final HashMap<String, Boolean> before = new HashMap<>();
        List<String> asked = new ArrayList<>();
        for (String name : names)
        {
            boolean granted = isGranted(activity, name);
            before.put(name, granted);
            for (String permission : granted || Validator.isBelowAndroid23() ? new String[0] : permissionsOf(name))
            {
                if (force || !activity.shouldShowRequestPermissionRationale(permission))
                {
                    asked.add(permission);
                }
            }
        }
        if (asked.isEmpty())
        {
            report(activity, before, listener);
            return;
        }
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityResumed(Activity resumed)
            {
                if (resumed == activity)
                {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    report(activity, before, listener);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) { }

            @Override
            public void onActivityStarted(Activity a) { }

            @Override
            public void onActivityPaused(Activity a) { }

            @Override
            public void onActivityStopped(Activity a) { }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }

            @Override
            public void onActivityDestroyed(Activity a) { }
        });
        activity.requestPermissions(asked.toArray(new String[0]), REQUEST_CODE);
    }

    private static void report(Activity activity, HashMap<String, Boolean> before, PermissionsListener listener)
    {
        HashMap<String, PermissionResult> results = new HashMap<>();
        for (String name : before.keySet())
        {
            boolean granted = isGranted(activity, name);
            results.put(name, new PermissionResult(granted, granted != before.get(name)));
        }
        listener.onPermissionRequestCompleted(results);
    }

    private static boolean isGranted(Activity activity, String name)
    {
        for (String permission : permissionsOf(name))
        {
            if (Validator.isPermissionEnabled(activity, permission))
            {
                return true;
            }
        }
        return false;
    }

    private static String[] permissionsOf(String name)
    {
        return Manifest.permission_group.LOCATION.equals(name)
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
            : new String[]{name};
    }
}
