package com.nornera.android.core.profile;

import java.util.List;

/**
 * The device and app data sent with every request, as {@link UserRequestParamsFactory} read it.
 */
public class UserRequestParams
{
    public String mTimezone;
    public long mTimestamp;
    public int mHour;
    public String mPackageName;
    public String mSdkVersionName;
    public int mSdkCodeVersion;
    public String mOsName;
    public int mOsVersionCode;
    public String mDeviceModel;
    public String mDeviceManufacturer;
    public String mDeviceDesignName;
    public float mScreenDensityRatio;
    /**
     * The advertising id, or the Android id where there is none.
     */
    public String mAdIdentifier;
    public String mGoogleAId;
    /**
     * Null while unknown.
     */
    public Boolean mAdTrackingEnabled;
    /**
     * This SDK's own id for the installation.
     */
    public String mNorneRaId;
    public List<String> mSimCountryISO;
    public List<String> mNetworkCountryISO;
    public List<String> mSimOperator;
    public List<String> mNetworkOperator;
    public String mConnectionType;
    public String mMobileConnectionType;
}
