package com.nornera.android.core.permissions;

import java.util.HashMap;

public interface PermissionsListener
{
    /**
     * Called on the main thread with one result for each name that was requested, keyed by that name.
     */
    void onPermissionRequestCompleted(HashMap<String, PermissionResult> results);
}
