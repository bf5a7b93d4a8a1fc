package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.models.Size;
import com.nornera.android.core.serialization.json.JsonReflector;
import com.nornera.android.core.serialization.json.Jsonable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base ad model parsed from a server response. Fields missing from the JSON keep their current
 * values, which are null on a new object.
 */
public abstract class Advertisement implements Jsonable, Serializable
{

    private String campaignId;
    private String creativeId;
    @VisibleForTesting
    public Size size;
    private HashMap<String, String> clickDestinationUrls;
    private HashMap<String, String> deeplinkUrls;
    private String viewabilityUrl;
    private Set<String> viewabilityUrls;
    private String clickUrl;
    private String backToApplicationUrl;
    private String sessionId;
    private long loadTime;

    private String adUnitType;

    public Advertisement()
    {
    }

    /**
     * adUnitType is set before parsing, so subclass parseFromJSON overrides already see it.
     * Subclass fields assigned during this call must have no initializer, or the field initializer
     * would overwrite the parsed value after super() returns.
     */
    protected Advertisement(JSONObject json, String adUnitType) throws InvalidMappingException
    {
        this.adUnitType = adUnitType;
        parseFromJSON(json);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            if(json.has("campaign_id")) campaignId = json.getString("campaign_id");
            if(json.has("creative_id")) creativeId = json.getString("creative_id");
            if(json.has("size")) size = new Size(json.getJSONObject("size"));
            if(json.has("click_destination_urls"))
                clickDestinationUrls = JsonReflector.parseStringHashFromJSON(json.getJSONObject("click_destination_urls"));
            if(json.has("deeplink_urls"))
                deeplinkUrls = JsonReflector.parseStringHashFromJSON(json.getJSONObject("deeplink_urls"));
            if(json.has("viewability_url")) viewabilityUrl = json.getString("viewability_url");
            // Kept in a HashSet, so duplicate URLs collapse and the order is not preserved.
            if(json.has("viewability_urls"))
            {
                viewabilityUrls = new HashSet<String>();
                JSONArray viewabilityUrlsJson = json.getJSONArray("viewability_urls");
                for(int i = 0; i < viewabilityUrlsJson.length(); i++)
                    viewabilityUrls.add(viewabilityUrlsJson.getString(i));
            }
            if(json.has("click_url")) clickUrl = json.getString("click_url");
            if(json.has("back_to_application_url"))
                backToApplicationUrl = json.getString("back_to_application_url");
        }
        catch(JSONException e)
        {
            throw new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
        }
    }

    /**
     * Empty viewability_urls sets are left out. On a JSONException the fields written so far are
     * returned.
     */
    @Override
    public JSONObject parseToJSON()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            if(campaignId != null) jsonObject.put("campaign_id", campaignId);
            if(creativeId != null) jsonObject.put("creative_id", creativeId);
            if(size != null) jsonObject.put("size", size.parseToJSON());
            if(viewabilityUrl != null) jsonObject.put("viewability_url", viewabilityUrl);
            if(viewabilityUrls != null && !viewabilityUrls.isEmpty())
            {
                JSONArray jsonArray = new JSONArray();
                for(String url : viewabilityUrls)
                {
                    jsonArray.put(url);
                }
                jsonObject.put("viewability_urls", jsonArray);
            }
            if(clickUrl != null) jsonObject.put("click_url", clickUrl);
            if(backToApplicationUrl != null)
                jsonObject.put("back_to_application_url", backToApplicationUrl);
        }
        catch(JSONException e)
        {
            // Do nothing
        }

        return jsonObject;
    }

    public String getAdUnitType()
    {
        return adUnitType;
    }

    public Size getSize()
    {
        return size;
    }

    public String getBackToApplicationUrl()
    {
        return backToApplicationUrl;
    }

    public String getClickUrl()
    {
        return clickUrl;
    }

    public String getViewabilityUrl()
    {
        return viewabilityUrl;
    }

    public Set<String> getViewabilityUrls()
    {
        return viewabilityUrls;
    }

    public abstract String getAdContentType();

    public abstract boolean isVideo();

    public String getCampaignId()
    {
        return campaignId;
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    public String getClickDestinationUrl(String destination)
    {
        return lookupUrl(clickDestinationUrls, destination);
    }

    /**
     * "First" means first in HashMap iteration order, not the order in the JSON. A non-null map is
     * expected to hold at least one entry, because iterator.next() throws on an empty one.
     */
    public String getFirstClickDestinationKey()
    {
        return firstKeyOf(clickDestinationUrls);
    }

    public String getFirstClickDestinationUrl()
    {
        return firstValueOf(clickDestinationUrls);
    }

    public String getDeeplinkUrl(String destination)
    {
        return lookupUrl(deeplinkUrls, destination);
    }

    public String getFirstDeeplinkUrl()
    {
        return firstValueOf(deeplinkUrls);
    }

    private String firstKeyOf(HashMap<String, String> map)
    {
        String destination = null;

        if(map != null)
        {
            Iterator<String> iterator = map.keySet().iterator();
            destination = iterator.next();
        }

        return destination;
    }

    private String firstValueOf(HashMap<String, String> map)
    {
        String url = null;

        if(map != null)
        {
            String destination = firstKeyOf(map);
            url = lookupUrl(map, destination);
        }

        return url;
    }

    private String lookupUrl(HashMap<String, String> map, String destination)
    {
        String url = null;

        if(map != null)
        {
            url = map.get(destination);
        }

        return url;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public void setLoadTime(long loadTime)
    {
        this.loadTime = loadTime;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Ad [CpId:")
                .append(getCampaignId())
                .append("]")
                .append(", ")
                .append("[ContentType:").append(getAdContentType())
                .append(" ]");
        return stringBuilder.toString();
    }

    /**
     * sessionId and loadTime are part of equality and hashing. Changing either after the ad has
     * been put in a hash-based collection makes it unfindable there.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        Advertisement that = (Advertisement) o;

        if(loadTime != that.loadTime) return false;
        if(sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null)
            return false;
        if(campaignId != null ? !campaignId.equals(that.campaignId) : that.campaignId != null)
            return false;
        if(creativeId != null ? !creativeId.equals(that.creativeId) : that.creativeId != null)
            return false;
        if(getAdContentType() != that.getAdContentType()) return false;
        if(clickDestinationUrls != null ? !clickDestinationUrls.equals(that.clickDestinationUrls) : that.clickDestinationUrls != null)
            return false;
        if(deeplinkUrls != null ? !deeplinkUrls.equals(that.deeplinkUrls) : that.deeplinkUrls != null)
            return false;
        if(viewabilityUrl != null ? !viewabilityUrl.equals(that.viewabilityUrl) : that.viewabilityUrl != null)
            return false;
        if(viewabilityUrls != null ? !viewabilityUrls.equals(that.viewabilityUrls) : that.viewabilityUrls != null)
            return false;
        if(clickUrl != null ? !clickUrl.equals(that.clickUrl) : that.clickUrl != null)
            return false;
        return !(backToApplicationUrl != null ? !backToApplicationUrl.equals(that.backToApplicationUrl) : that.backToApplicationUrl != null);

    }

    @Override
    public int hashCode()
    {
        int result = campaignId != null ? campaignId.hashCode() : 0;
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        result = 31 * result + getAdContentType().hashCode();
        result = 31 * result + (clickDestinationUrls != null ? clickDestinationUrls.hashCode() : 0);
        result = 31 * result + (deeplinkUrls != null ? deeplinkUrls.hashCode() : 0);
        result = 31 * result + (viewabilityUrl != null ? viewabilityUrl.hashCode() : 0);
        result = 31 * result + (viewabilityUrls != null ? viewabilityUrls.hashCode() : 0);
        result = 31 * result + (clickUrl != null ? clickUrl.hashCode() : 0);
        result = 31 * result + (backToApplicationUrl != null ? backToApplicationUrl.hashCode() : 0);
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        // Folds the long into an int. For example, loadTime 4294967298 (2^32 + 2) gives 2^32+2 XOR
        // 1 = 2^32+3, which casts to 3.
        result = 31 * result + (int) (loadTime ^ (loadTime >>> 32));
        return result;
    }
}
