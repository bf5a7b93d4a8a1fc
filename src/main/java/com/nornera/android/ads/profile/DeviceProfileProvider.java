package com.nornera.android.ads.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nornera.android.core.profile.Device;

import java.util.ArrayList;
import java.util.List;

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

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephony != null)
        {
            profile.mSimCountryISO = listOf(telephony.getSimCountryIso());
            profile.mNetworkCountryISO = listOf(telephony.getNetworkCountryIso());
            profile.mSimOperator = listOf(telephony.getSimOperator());
            profile.mNetworkOperator = listOf(telephony.getNetworkOperator());
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        profile.mConnectionType = "none";
        if(network != null && network.isConnected())
        {
            boolean mobile = network.getType() == ConnectivityManager.TYPE_MOBILE;
            profile.mConnectionType = mobile ? "mobile" : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "other";
            profile.mMobileConnectionType = mobile ? network.getSubtypeName() : null;
        }
        return profile;
    }

    /**
     * The value as a one-element list, or an empty list when the device reports none.
     */
    private static List<String> listOf(String value)
    {
        List<String> list = new ArrayList<String>();
        if(value != null && !value.isEmpty())
        {
            list.add(value);
        }
        return list;
    }
}
