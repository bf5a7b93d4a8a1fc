/*
 * A plain mutable holder of request options with no validation in any setter. Unset strings and
 * objects stay null and the flags stay false, so null here means not given.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.profile.UserProfile;

import java.util.Locale;

/**
 * Options of one ad request, set by the app. A new request has none.
 */
public class AdRequest
{
    /**
     * Identifies the ad unit; the setter accepts any value, including null.
     */
    private String adUnitId;
    private String requestAgent;
    /**
     * The profile is stored by reference, so later changes to that object also show in this
     * request.
     */
    private UserProfile userProfile;
    /**
     * Stays null until it is set; no locale from the device is filled in.
     */
    private Locale locale;
    /**
     * False unless set, so a new request is not tagged for children.
     */
    private boolean taggedForChildren;
    private boolean nativeListConfigEnabled;
    private String testHtml;
    private String creativeId;

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    /**
     * The mediation platform that requests the ad, if any.
     */
    public String getRequestAgent()
    {
        return requestAgent;
    }

    public void setRequestAgent(String requestAgent)
    {
        this.requestAgent = requestAgent;
    }

    public UserProfile getUserProfile()
    {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile)
    {
        this.userProfile = userProfile;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public boolean getTaggedForChildren()
    {
        return taggedForChildren;
    }

    public void setTaggedForChildren(boolean taggedForChildren)
    {
        this.taggedForChildren = taggedForChildren;
    }

    public boolean isNativeListConfigEnabled()
    {
        return nativeListConfigEnabled;
    }

    public void setNativeListConfigEnabled(boolean nativeListConfigEnabled)
    {
        this.nativeListConfigEnabled = nativeListConfigEnabled;
    }

    /**
     * Development only: markup the server should answer with.
     */
    public String getTestHtml()
    {
        return testHtml;
    }

    public void setTestHtml(String testHtml)
    {
        this.testHtml = testHtml;
    }

    /**
     * Development only: the creative the server should answer with.
     */
    public String getCreativeId()
    {
        return creativeId;
    }

    public void setCreativeId(String creativeId)
    {
        this.creativeId = creativeId;
    }
}
