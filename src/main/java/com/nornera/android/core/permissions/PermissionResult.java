package com.nornera.android.core.permissions;

/**
 * The outcome of a permission request: whether the permission is granted, and whether that changed with the request.
 */
public class PermissionResult
{
    private final boolean authorized;
    private final boolean changed;

    public PermissionResult(boolean authorized, boolean changed)
    {
        this.authorized = authorized;
        this.changed = changed;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }

    public boolean hasChanged()
    {
        return changed;
    }
}
