package com.nornera.android.ads.profile;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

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
    public List<String> mSimCountryISO;
    public List<String> mNetworkCountryISO;
    public List<String> mSimOperator;
    public List<String> mNetworkOperator;
    /**
     * The connected network's type ("wifi", "mobile", "other") or "none"; for mobile, its subtype ("LTE", ...).
     */
    public String mConnectionType;
    public String mMobileConnectionType;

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

    public int getOsVersionCode()
    {
        return mOsVersionCode;
    }

    public String getDeviceManufacturer()
    {
        return mDeviceManufacturer;
    }

    public String getDeviceModel()
    {
        return mDeviceModel;
    }

    public float getScreenDensityRatio()
    {
        return mScreenDensityRatio;
    }

    public List<String> getSimCountryISO()
    {
        return mSimCountryISO;
    }

    public List<String> getNetworkCountryISO()
    {
        return mNetworkCountryISO;
    }

    public List<String> getSimOperator()
    {
        return mSimOperator;
    }

    public List<String> getNetworkOperator()
    {
        return mNetworkOperator;
    }

    public String getConnectionType()
    {
        return mConnectionType;
    }

    public String getMobileConnectionType()
    {
        return mMobileConnectionType;
    }
}
