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
    private int videoDuration;
    private int skipOffset;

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
}
