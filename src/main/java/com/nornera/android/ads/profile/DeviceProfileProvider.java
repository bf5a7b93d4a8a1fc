/*
 * Hands out the device's profile by asking one shared UserRequestParamsFactory, bound to
 * DeviceProfile, to build it and casting the result to that type.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.profile.UserRequestParamsFactory;

public class DeviceProfileProvider
{
    private static final UserRequestParamsFactory FACTORY = new UserRequestParamsFactory(DeviceProfile.class)
    {
    };

    /**
     * Reads the device's facts afresh.
     */
    public static DeviceProfile getProfile(Context context)
    {
        return (DeviceProfile) FACTORY.getUserRequestParams(context);
    }
}
