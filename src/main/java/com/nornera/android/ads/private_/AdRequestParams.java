package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdsSdkState;
import com.nornera.android.ads.profile.DeviceProfile;
import com.nornera.android.ads.profile.DeviceProfileProvider;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.util.WebViewHelper;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters for one ad request. toJson builds the request body from them.
 */
public class AdRequestParams
{

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public AdType adType;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public String adUnitType;

    @AccessedByTests
    private AdRequest adRequest;

    private TimeUnit timeUnit;
    private int timeout;

    /**
     * No AdType is given here, so toJson never writes unit_size for requests built this way.
     */
    public AdRequestParams(String adUnitType, @Nullable AdRequest adRequest, int timeout)
    {
        this(adUnitType, null, adRequest, timeout, TimeUnit.SECONDS);
    }

    public AdRequestParams(@NonNull String adUnitType,
                           @Nullable AdType adType,
                           @Nullable AdRequest adRequest,
                           int timeout,
                           TimeUnit timeUnit)
    {
        this.adUnitType = adUnitType;
        this.adType = adType;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        // A null AdRequest is replaced, so adRequest is never null after construction.
        // buildDevelopmentParams relies on this.
        this.adRequest = adRequest == null ? new AdRequest() : adRequest;
    }

    public AdRequestParams(AdType adType, @Nullable AdRequest adRequest)
    {
        // The default timeout is 7 seconds.
        this(adType, adRequest, 7, TimeUnit.SECONDS);
    }

    public AdRequestParams(AdType adType, @Nullable AdRequest adRequest, int timeout)
    {
        this(adType, adRequest, timeout, TimeUnit.SECONDS);
    }

    public AdRequestParams(@NonNull AdType adType,
                           @Nullable AdRequest adRequest,
                           int timeout,
                           TimeUnit timeUnit)
    {
        this(adType.getAdUnitType(), adType, adRequest, timeout, timeUnit);
    }

    public JSONObject toJson(Context context) throws InvalidMappingException
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject();

            DeviceProfile deviceProfile = DeviceProfileProvider.getProfile(context);
            deviceProfile.writeToJson(context, jsonObject);

            jsonObject.putOpt("user_agent", WebViewHelper.getDefaultUserAgentString(context));

            jsonObject.put("ad_unit_type", adUnitType);
            // unit_size is sent only for banners with a known, fixed-size AdType. Smart banners
            // are excluded.
            if(adUnitType.equals("banner") && adType != null &&
                    !adType.equals(AdType.SMART_BANNER))
            {
                jsonObject.put("unit_size", adType.getSize(context).parseToJSON());
            }

            if(adRequest != null)
            {
                jsonObject.putOpt("mediation_request_agent", adRequest.getRequestAgent());

                UserProfile userProfile = adRequest.getUserProfile();
                // A valid profile on the request takes priority. The saved profile is used only
                // when that one is missing or invalid.
                if(userProfile != null && userProfile.isValid())
                {
                    jsonObject.put("user_profile", userProfile.parseToJSON());
                }
                else
                {
                    userProfile = UserProfile.getSavedProfile(context);
                    if(userProfile != null && userProfile.isValid())
                        jsonObject.put("user_profile", userProfile.parseToJSON());
                }

                if(adRequest.getLocale() != null)
                    LocaleHelper.putLocale(adRequest.getLocale(), jsonObject);
                jsonObject.put("tagged_child", adRequest.getTaggedForChildren());

                // This flag is written only when it is true. The false value is never sent.
                if(adRequest.isNativeListConfigEnabled())
                    jsonObject.putOpt("native_list_config_enabled", adRequest.isNativeListConfigEnabled());
            }

            jsonObject.putOpt("development_params", buildDevelopmentParams(context));
        }
        catch(JSONException e)
        {
            throw new InvalidMappingException("AdRequestParam json parser has failed", e);
        }

        return jsonObject;
    }

    /**
     * putOpt skips nulls, so absent values do not appear in the object.
     */
    private JSONObject buildDevelopmentParams(Context context) throws JSONException
    {
        JSONObject jsonDevelopmentParams = new JSONObject();

        jsonDevelopmentParams.putOpt("development", AdsSdkState.isDevelopmentMode(context));

        if(!Validator.isNullOrEmpty(adRequest.getTestHtml()))
            jsonDevelopmentParams.put("test_html", adRequest.getTestHtml());

        // A creative id forces "development" to false, overriding the value set above.
        if(adRequest.getCreativeId() != null)
        {
            jsonDevelopmentParams.putOpt("test_creative_id", adRequest.getCreativeId());
            jsonDevelopmentParams.putOpt("development", false);
        }

        return jsonDevelopmentParams;
    }

    /**
     * The value is counted in getTimeUnit() units. For example, 7 with SECONDS means 7000 ms.
     */
    public long getTimeout()
    {
        return timeout;
    }

    public String getAdUnitType()
    {
        return adUnitType;
    }

    @Nullable
    public String getRequestAgent()
    {
        return adRequest != null ? adRequest.getRequestAgent() : null;
    }

    public TimeUnit getTimeUnit()
    {
        return timeUnit;
    }

    @Nullable
    public String getAdUnitId()
    {
        return adRequest != null ? adRequest.getAdUnitId() : null;
    }

    public boolean isNativeListConfigEnabled()
    {
        return adRequest != null && adRequest.isNativeListConfigEnabled();
    }
}
