package com.nornera.android.ads.profile;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.profile.Device;

public class DeviceProfileProvider
{
    /**
     * Reads the device's facts afresh.
     */
    public static DeviceProfile getProfile(Context context)
    {
        DeviceProfile profile = new DeviceProfile();
        profile.mOsName = "android";
        profile.mOsVersionCode = Build.VERSION.SDK_INT;
        profile.mDeviceModel = Build.MODEL;
        profile.mDeviceManufacturer = Build.MANUFACTURER;
        profile.mScreenDensityRatio = context.getResources().getDisplayMetrics().density;
        profile.mAdIdentifier = Device.getAdOrDeviceId(context);
        return profile;
    }
}
