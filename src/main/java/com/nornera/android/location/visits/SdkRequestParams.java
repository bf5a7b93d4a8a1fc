/*
 * Extends `UserRequestParams` with the app's requested permissions, the subset enabled at run
 * time, and Play services details. It writes everything into three shapes: a JSON object, a
 * protobuf request builder and a map of `Serializable` values. `fillJson` and `fillMap` call the
 * same put helpers in the same order under the same keys. `fillProto` sets matching protobuf
 * fields but omits timezone, hour, OS, runtime permissions and the ad tracking fields. `fillJson`
 * and `fillMap` need `loadPlayServicesInfo` to have run, since they read `playServicesInfo`
 * without a null check.
 */
package com.nornera.android.location.visits;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.UserRequestParams;
import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers general data that will be sent along the requests.
 */
public class SdkRequestParams extends UserRequestParams
{

    private static final String TAG = Logger.makeTag(SdkRequestParams.class);

    /**
     * Set by `loadPermissions`, which appends to an existing list, so loading twice lists each
     * permission twice.
     */
    private List<String> permissions;

    private List<String> runtimePermissions;

    /**
     * Null until `loadPlayServicesInfo` runs; `fillProto` checks for null, but the JSON and map
     * helpers do not.
     */
    private PlayServicesInfo playServicesInfo;

    public void fillJson(@NonNull JSONObject json) throws InvalidMappingException
    {
        try
        {
            putTimezone(json);
            putTimestamp(json);
            putHour(json);
            putPackageName(json);
            putSdkVersion(json);
            putOs(json);
            putDeviceInfo(json);
            putAdIds(json);
            putCountryAndOperatorLists(json);
            putConnectionTypes(json);
            putPermissions(json);
            putRuntimePermissions(json);
            putPlayServicesInfo(json);

        }
        catch (JSONException e)
        {
            // Keys written before the failure stay in the JSON object; the original exception is
            // kept as the cause.
            throw new InvalidMappingException(e.getMessage(), e);
        }
    }

    public void fillProto(@NonNull LocationProto.Request.Builder builder)
    {
        builder.setPlatform(Platform.PlatformType.ANDROID);

        // Build software data
        builder.setSdkVersion(mSdkVersionName);
        builder.setSdkCode(mSdkCodeVersion);

        builder.setDeviceModel(mDeviceModel);
        builder.setDeviceManufacturer(mDeviceManufacturer);
        builder.setDeviceName(mDeviceDesignName);
        builder.setDensityRatio(mScreenDensityRatio);

        // Null or empty lists are skipped, leaving the repeated protobuf fields empty.
        if (!Validator.isNullOrEmpty(mSimCountryISO))
        {
            builder.addAllSimCountryIso(mSimCountryISO);
        }

        if (!Validator.isNullOrEmpty(mNetworkCountryISO))
        {
            builder.addAllNetworkCountryIso(mNetworkCountryISO);
        }

        if (!Validator.isNullOrEmpty(mSimOperator))
        {
            builder.addAllSimOperator(mSimOperator);
        }

        if (!Validator.isNullOrEmpty(mNetworkOperator))
        {
            builder.addAllNetworkOperator(mNetworkOperator);
        }

        if (mConnectionType != null)
        {
            builder.setConnectionType(mConnectionType);
        }

        if (mMobileConnectionType != null)
        {
            builder.setMobileConnectionType(mMobileConnectionType);
        }

        if (mPackageName != null)
        {
            builder.setAppPackageName(mPackageName);
        }

        if (mAdIdentifier != null)
        {
            builder.setMadId(mAdIdentifier);
        }

        builder.setIlmId(mNorneRaId);

        if (permissions != null)
        {
            builder.addAllPermissions(permissions);
        }

        if (playServicesInfo != null)
        {
            builder.setSdkInfo(PlayServicesInfo.toProto(playServicesInfo));
        }

        builder.setTimestamp(mTimestamp);
    }

    public void fillMap(@NonNull Map<String, Serializable> map)
    {
        putTimezone(map);
        putTimestamp(map);
        putHour(map);
        putPackageName(map);
        putSdkVersion(map);
        putOs(map);
        putDeviceInfo(map);
        putAdIds(map);
        putCountryAndOperatorLists(map);
        putConnectionTypes(map);
        putPermissions(map);
        putRuntimePermissions(map);
        putPlayServicesInfo(map);
    }

    private void putTimezone(JSONObject json) throws JSONException
    {
        json.put("tz", mTimezone);
    }

    private void putTimezone(Map<String, Serializable> map)
    {
        map.put("tz", mTimezone);
    }

    private void putTimestamp(JSONObject json) throws JSONException
    {
        json.put("ts", mTimestamp);
    }

    private void putTimestamp(Map<String, Serializable> map)
    {
        map.put("ts", mTimestamp);
    }

    private void putHour(JSONObject json) throws JSONException
    {
        json.put("hour", mHour);
    }

    private void putHour(Map<String, Serializable> map)
    {
        map.put("hour", mHour);
    }

    public void putPackageName(JSONObject json) throws JSONException
    {
        // `org.json` removes a key whose value is null, so a null package name is absent from the
        // JSON, while the map overload passes the null to `map.put`.
        json.put("app_package_name", mPackageName);
    }

    public void putPackageName(Map<String, Serializable> map)
    {
        map.put("app_package_name", mPackageName);
    }

    public void putSdkVersion(JSONObject json) throws JSONException
    {
        json.put("sdk_version", mSdkVersionName);
        // The same code value is written under both `sdk_code` and `sdk_code_version`.
        json.put("sdk_code", mSdkCodeVersion);
        json.put("sdk_code_version", mSdkCodeVersion);
    }

    public void putSdkVersion(Map<String, Serializable> map)
    {
        map.put("sdk_version", mSdkVersionName);
        map.put("sdk_code", mSdkCodeVersion);
        map.put("sdk_code_version", mSdkCodeVersion);
    }

    public void putOs(JSONObject json) throws JSONException
    {
        json.put("os", mOsName);
        json.put("os_version", mOsVersionCode);
    }

    public void putOs(Map<String, Serializable> map)
    {
        map.put("os", mOsName);
        // The map gets the OS version as a string, while the JSON gets the raw value.
        map.put("os_version", String.valueOf(mOsVersionCode));
    }

    public void putDeviceInfo(JSONObject json) throws JSONException
    {
        json.put("model", mDeviceModel);
        json.put("manufacturer", mDeviceManufacturer);
        json.put("device", mDeviceDesignName);
        json.put("density_ratio", mScreenDensityRatio);
    }

    private void putDeviceInfo(Map<String, Serializable> map)
    {
        map.put("model", mDeviceModel);
        map.put("manufacturer", mDeviceManufacturer);
        map.put("device", mDeviceDesignName);
        map.put("density_ratio", mScreenDensityRatio);
    }

    public void putAdIds(JSONObject json) throws JSONException
    {
        json.put("mad_id", mAdIdentifier);
        // `putOpt` skips only null values; the map overload also skips a Google id that
        // `Validator.isNullOrEmpty` reports, so an empty id can appear in JSON but not in the map.
        json.putOpt("google_aid", mGoogleAId);
        json.putOpt("ad_tracking_enabled", mAdTrackingEnabled);
        json.put("ilm_id", mNorneRaId);
    }

    public void putAdIds(Map<String, Serializable> map)
    {
        map.put("mad_id", mAdIdentifier);
        if (!Validator.isNullOrEmpty(mGoogleAId))
        {
            map.put("google_aid", mGoogleAId);
        }
        map.put("ad_tracking_enabled", mAdTrackingEnabled);
        map.put("ilm_id", mNorneRaId);
    }

    private void putCountryAndOperatorLists(JSONObject json) throws JSONException
    {
        if (!Validator.isNullOrEmpty(mSimCountryISO))
        {
            // `JSONArray` copies the list's elements at this moment.
            json.put("sim_country_iso_list", new JSONArray(mSimCountryISO));
        }

        if (!Validator.isNullOrEmpty(mNetworkCountryISO))
        {
            json.put("net_country_iso_list", new JSONArray(mNetworkCountryISO));
        }

        if (!Validator.isNullOrEmpty(mSimOperator))
        {
            json.put("sim_operator_list", new JSONArray(mSimOperator));
        }

        if (!Validator.isNullOrEmpty(mNetworkOperator))
        {
            json.put("net_operator_list", new JSONArray(mNetworkOperator));
        }
    }

    private void putCountryAndOperatorLists(Map<String, Serializable> map)
    {
        if (!Validator.isNullOrEmpty(mSimCountryISO))
        {
            // The map's values must be `Serializable`, which `List` is not, so each list is copied
            // into an `ArrayList`.
            map.put("sim_country_iso_list", new ArrayList<>(mSimCountryISO));
        }

        if (!Validator.isNullOrEmpty(mNetworkCountryISO))
        {
            map.put("net_country_iso_list", new ArrayList<>(mNetworkCountryISO));
        }

        if (!Validator.isNullOrEmpty(mSimOperator))
        {
            map.put("sim_operator_list", new ArrayList<>(mSimOperator));
        }

        if (!Validator.isNullOrEmpty(mNetworkOperator))
        {
            map.put("net_operator_list", new ArrayList<>(mNetworkOperator));
        }
    }

    private void putConnectionTypes(JSONObject json) throws JSONException
    {
        // `putOpt` leaves out null connection types; the map version also leaves out those
        // `Validator.isNullOrEmpty` reports.
        json.putOpt("con", mConnectionType);
        json.putOpt("mob_con_type", mMobileConnectionType);
    }

    private void putConnectionTypes(Map<String, Serializable> map)
    {
        if (!Validator.isNullOrEmpty(mConnectionType))
        {
            map.put("con", mConnectionType);
        }

        if (!Validator.isNullOrEmpty(mMobileConnectionType))
        {
            map.put("mob_con_type", mMobileConnectionType);
        }
    }

    private void putPermissions(JSONObject json) throws JSONException
    {
        if (!Validator.isNullOrEmpty(permissions))
        {
            json.put("permissions", new JSONArray(permissions));
        }
    }

    private void putPermissions(Map<String, Serializable> map)
    {
        if (!Validator.isNullOrEmpty(permissions))
        {
            map.put("permissions", new ArrayList<>(permissions));
        }
    }

    private void putPlayServicesInfo(JSONObject json) throws JSONException
    {
        // Reads `playServicesInfo` without a null check.
        json.put("has_google_play_services", playServicesInfo.playServicesAvailable);
        json.put("has_google_play_ads", playServicesInfo.adsAvailable);
        json.put("has_google_play_location", playServicesInfo.geofenceAvailable);
        json.put("google_play_services_version", playServicesInfo.playServicesVersion);
    }

    private void putPlayServicesInfo(Map<String, Serializable> map)
    {
        map.put("has_google_play_services", playServicesInfo.playServicesAvailable);
        map.put("has_google_play_ads", playServicesInfo.adsAvailable);
        map.put("has_google_play_location", playServicesInfo.geofenceAvailable);
        map.put("google_play_services_version", playServicesInfo.playServicesVersion);
    }

    private void putRuntimePermissions(JSONObject json) throws JSONException
    {
        if (!Validator.isNullOrEmpty(runtimePermissions))
        {
            json.put("runtime_permissions", new JSONArray(runtimePermissions));
        }
    }

    private void putRuntimePermissions(Map<String, Serializable> map)
    {
        if (!Validator.isNullOrEmpty(runtimePermissions))
        {
            map.put("runtime_permissions", new ArrayList<>(runtimePermissions));
        }
    }

    static void loadPermissions(SdkRequestParams params, Context context)
    {
        // Keeps an existing list and only creates one when none exists.
        if (params.permissions == null)
        {
            params.permissions = new ArrayList<>();
        }

        try
        {
            // `GET_PERMISSIONS` fills `requestedPermissions` with the permissions this app
            // declares.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            if (packageInfo.requestedPermissions != null)
            {
                // If the package lookup fails, the exception is swallowed and the list keeps
                // whatever it held, possibly nothing.
                Collections.addAll(params.permissions, packageInfo.requestedPermissions);
            }

        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    static void loadPlayServicesInfo(SdkRequestParams params, Context context)
    {
        boolean hasPlayServices = GooglePlayServicesHelper.isGooglePlayServicesAvailable(context);
        boolean hasPlayAds = GooglePlayServicesHelper.isAdvertisingIdClientClassAvailable(context);
        boolean hasPlayLocation = GooglePlayServicesHelper.isGeofenceClassAvailable(context);
        int playServicesVersion = GooglePlayServicesHelper.getGooglePlayServicesVersion(context);

        // The constructor takes version, ads, location, services in that order, unlike the local
        // variables above; the mapping is by position.
        params.playServicesInfo = new PlayServicesInfo(playServicesVersion, hasPlayAds, hasPlayLocation, hasPlayServices);
    }

    static void loadRuntimePermissions(Context context, SdkRequestParams params)
    {
        // Replaced on every call, unlike `permissions`, so repeated loads do not duplicate
        // entries.
        params.runtimePermissions = new ArrayList<>();

        if (params.permissions != null)
        {
            for (String permission : params.permissions)
            {
                // Example: with requested permissions A, B and C where only A and C are enabled,
                // the list becomes A, C.
                if (Validator.isPermissionEnabled(context, permission))
                {
                    params.runtimePermissions.add(permission);
                }
            }
        }

    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static class PlayServicesInfo
    {

        boolean playServicesAvailable;
        boolean adsAvailable;
        boolean geofenceAvailable;
        int playServicesVersion;

        PlayServicesInfo(int playServicesVersion, boolean adsAvailable, boolean geofenceAvailable,
                         boolean playServicesAvailable)
        {

            this.playServicesVersion = playServicesVersion;
            this.adsAvailable = adsAvailable;
            this.geofenceAvailable = geofenceAvailable;
            this.playServicesAvailable = playServicesAvailable;
        }

        /**
         * Copies the four fields into a new `SdkInfo` message.
         */
        static LocationProto.SdkInfo toProto(PlayServicesInfo playServicesInfo)
        {
            LocationProto.SdkInfo.Builder sdkInfoBuilder = LocationProto.SdkInfo.newBuilder();
            sdkInfoBuilder.setHasGooglePlayServices(playServicesInfo.playServicesAvailable)
                    .setGooglePlayServicesVersion(playServicesInfo.playServicesVersion)
                    .setHasGooglePlayAds(playServicesInfo.adsAvailable)
                    .setHasGooglePlayLocation(playServicesInfo.geofenceAvailable);
            return sdkInfoBuilder.build();
        }
    }
}
