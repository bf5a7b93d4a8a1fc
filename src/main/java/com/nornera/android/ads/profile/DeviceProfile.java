package com.nornera.android.ads.profile;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent with every ad request, as DeviceProfileProvider read them.
 */
public class DeviceProfile
{
    public String mOsName;
    public int mOsVersionCode;
    public String mDeviceModel;
    public String mDeviceManufacturer;
    public float mScreenDensityRatio;
    /**
     * The advertising id, or the Android id where there is none.
     */
    public String mAdIdentifier;

    public void writeToJson(Context context, JSONObject json) throws JSONException
    {
        json.put("os", mOsName);
        json.put("os_version", mOsVersionCode);
        json.put("model", mDeviceModel);
        json.put("manufacturer", mDeviceManufacturer);
        json.put("density_ratio", mScreenDensityRatio);
        json.putOpt("mad_id", mAdIdentifier);
        json.put("app_package_name", context.getPackageName());
    }
}
