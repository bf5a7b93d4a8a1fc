/*
 * Video ad model. parseFromJSON runs from the Advertisement constructor after the base keys are
 * parsed, and fills playback, tracking, pre-roll, post-roll and overlay fields from optional JSON
 * keys. Most missing keys leave Java defaults: null, or 0 for the duration. The skip offset and
 * the autoplay sound flag are always assigned, to -1 and false when absent. Any JSONException,
 * including one from a malformed tracking_urls object, becomes an InvalidMappingException that the
 * constructor throws, so a partly parsed ad is never returned.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad whose content is a video. Times are in milliseconds.
 */
public class VideoAdvertisement extends Advertisement
{

    /**
     * These fields must keep no initializer, because they are assigned from inside the superclass
     * constructor.
     */
    private String videoUrl;
    /**
     * Stays 0 without a "video_duration" key, and callers cannot tell that apart from a stated
     * zero.
     */
    private int videoDuration;
    /**
     * In milliseconds, like the other times: a skip_offset of 5000 allows skipping from the
     * 5-second mark, and -1 never allows it.
     */
    private int skipOffset;
    private VideoTrackingUrls trackingUrls;
    private String preRollHtml;
    private String postRollHtml;
    private String overlayUrl;
    private boolean autoplaySoundEnabled;

    public VideoAdvertisement(JSONObject json, String adUnitType) throws InvalidMappingException
    {
        super(json, adUnitType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        try
        {
            if(json.has("video_url")) videoUrl = json.getString("video_url");
            if(json.has("video_duration")) videoDuration = json.getInt("video_duration");
            // Without a skip offset the video cannot be skipped.
            skipOffset = json.has("skip_offset") ? json.getInt("skip_offset") : -1;
            // The nested object is parsed at once by VideoTrackingUrls, so one tracking entry that
            // is not an array fails the whole ad here.
            if(json.has("tracking_urls")) trackingUrls = new VideoTrackingUrls(json.getJSONObject("tracking_urls"));
            if(json.has("pre_roll_html")) preRollHtml = json.getString("pre_roll_html");
            if(json.has("post_roll_html")) postRollHtml = json.getString("post_roll_html");
            if(json.has("overlay_url")) overlayUrl = json.getString("overlay_url");
            // optBoolean yields false for a missing key, so autoplay sound is off unless the JSON
            // turns it on.
            autoplaySoundEnabled = json.optBoolean("autoplay_sound_enabled");
        }
        catch(JSONException e)
        {
            throw new InvalidMappingException("Invalid JSONMapping for VideoAdvertisement", e);
        }
    }

    @Override
    public String getAdContentType()
    {
        return "video";
    }

    @Override
    public boolean isVideo()
    {
        return true;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public int getVideoDuration()
    {
        return videoDuration;
    }

    /**
     * The playback position from which the video may be skipped; negative when it never may.
     */
    public int getSkipOffset()
    {
        return skipOffset;
    }

    public VideoTrackingUrls getTrackingUrls()
    {
        return trackingUrls;
    }

    /**
     * The page shown before the video, or null; it starts the video with the "videopostroll://start" command.
     */
    public String getPreRollHtml()
    {
        return preRollHtml;
    }

    /**
     * The page shown when the video ends, or null to close the ad then.
     */
    public String getPostRollHtml()
    {
        return postRollHtml;
    }

    /**
     * The page of the banner over the video, or null for none.
     */
    public String getOverlayUrl()
    {
        return overlayUrl;
    }

    public boolean isAutoplaySoundEnabled()
    {
        return autoplaySoundEnabled;
    }
}
