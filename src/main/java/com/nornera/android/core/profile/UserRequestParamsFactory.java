package com.nornera.android.core.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Creates the given kind of {@link UserRequestParams} and fills it from the device.
 */
public class UserRequestParamsFactory
{
    private static final String SDK_VERSION_NAME = "1.0";
    private static final int SDK_VERSION_CODE = 1;

    private final Class<? extends UserRequestParams> paramsClass;

    protected UserRequestParamsFactory(Class<? extends UserRequestParams> paramsClass)
    {
        this.paramsClass = paramsClass;
    }

    public UserRequestParams getUserRequestParams(Context context)
    {
        UserRequestParams params;
        try
        {
            params = paramsClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot create " + paramsClass.getName(), e);
        }

        Calendar now = Calendar.getInstance();
        params.mTimezone = TimeZone.getDefault().getID();
        params.mTimestamp = now.getTimeInMillis();
        params.mHour = now.get(Calendar.HOUR_OF_DAY);
        params.mPackageName = context.getPackageName();
        params.mSdkVersionName = SDK_VERSION_NAME;
        params.mSdkCodeVersion = SDK_VERSION_CODE;
        params.mOsName = "android";
        params.mOsVersionCode = Build.VERSION.SDK_INT;
        params.mDeviceModel = Build.MODEL;
        params.mDeviceManufacturer = Build.MANUFACTURER;
        params.mDeviceDesignName = Build.DEVICE;
        params.mScreenDensityRatio = context.getResources().getDisplayMetrics().density;
        params.mAdIdentifier = Device.getAdOrDeviceId(context);
        params.mGoogleAId = Device.getGoogleAdvertisingId(context);
        try
        {
            params.mAdTrackingEnabled = !AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
        }
        catch (Exception e)
        {
        }
        params.mNorneRaId = getInstallationId(context);

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null)
        {
            params.mSimCountryISO = listOf(telephony.getSimCountryIso());
            params.mNetworkCountryISO = listOf(telephony.getNetworkCountryIso());
            params.mSimOperator = listOf(telephony.getSimOperator());
            params.mNetworkOperator = listOf(telephony.getNetworkOperator());
        }

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        params.mConnectionType = "none";
        if (network != null && network.isConnected())
        {
            boolean mobile = network.getType() == ConnectivityManager.TYPE_MOBILE;
            params.mConnectionType = mobile ? "mobile" : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "other";
            params.mMobileConnectionType = mobile ? network.getSubtypeName() : null;
        }
        return params;
    }

    private static List<String> listOf(String value)
    {
        List<String> list = new ArrayList<>();
        if (!Validator.isNullOrEmpty(value))
        {
            list.add(value);
        }
        return list;
    }

    /**
     * A random id made on the first request and kept for as long as the app stays installed.
     */
    private static synchronized String getInstallationId(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("com.nornera.android.core.profile", Context.MODE_PRIVATE);
        String id = preferences.getString("installation_id", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installation_id", id).apply();
        }
        return id;
    }
}
