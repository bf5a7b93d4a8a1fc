package com.nornera.android.core.profile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The apps installed on the device, their package names kept Base64-encoded as they are sent.
 */
public class UserApplications
{
    private final Set<String> installedPackageNames = new HashSet<>();

    public UserApplications(Context context)
    {
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
        {
            installedPackageNames.add(Base64.encodeToString(info.packageName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
    }

    public Set<String> getInstalledPackageNames()
    {
        return installedPackageNames;
    }
}
