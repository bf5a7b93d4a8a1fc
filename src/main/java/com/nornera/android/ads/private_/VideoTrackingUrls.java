/*
 * Parses the tracking_urls object once, in the constructor. Event keys go into a map of event name
 * to URL list, and the "progress" key goes into a separate list of (url, offset) pairs. Each event
 * getter calls getUrls with a fixed key, and a key absent from the JSON gives null. Unlike the
 * event lists, the progress list is returned as stored, and it is null when the JSON had no
 * "progress" key.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The tracking URLs of a video ad, by event name ("start", "first_quartile", ...), and its progress trackers: each
 * a URL with an offset, "NN%" or "HH:MM:SS.mmm". Each getter returns a fresh copy of the URL templates (null when the
 * event has none), so filling macros into the returned list keeps the templates for the next event.
 */
public class VideoTrackingUrls implements Serializable
{
    private final HashMap<String, ArrayList<String>> eventUrls = new HashMap<>();
    private ArrayList<Pair<String, String>> progressTrackingUrls;

    /**
     * Reads {"start": ["url", ...], ..., "progress": [{"url": "url", "offset": "25%"}, ...]}.
     */
    public VideoTrackingUrls(JSONObject json) throws JSONException
    {
        Iterator<String> keys = json.keys();

        while (keys.hasNext())
        {
            String key = keys.next();
            // Every value must be an array, for events and progress alike; a single string or
            // object throws JSONException and aborts the whole parse.
            JSONArray array = json.getJSONArray(key);

            if ("progress".equals(key))
            {
                progressTrackingUrls = new ArrayList<>();

                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject tracker = array.getJSONObject(i);
                    // Each tracker needs both "url" and "offset". Offsets are kept as given, for
                    // example "25%" or "00:00:05.000", and are not parsed here.
                    progressTrackingUrls.add(new Pair<>(tracker.getString("url"), tracker.getString("offset")));
                }
            }
            else
            {
                ArrayList<String> urls = new ArrayList<>();

                for (int i = 0; i < array.length(); i++)
                {
                    urls.add(array.getString(i));
                }

                // A JSON object holds each key once, so put never replaces an earlier list. An
                // empty array stores an empty list, which getUrls returns as an empty copy rather
                // than null.
                eventUrls.put(key, urls);
            }
        }
    }

    private List<String> getUrls(String event)
    {
        ArrayList<String> urls = eventUrls.get(event);
        // Copying keeps the stored templates intact: {"start": ["a", "b"]} yields a new [a, b] on
        // every getStartUrls call.
        return urls == null ? null : new ArrayList<>(urls);
    }

    public List<Pair<String, String>> getProgressTrackingUrls()
    {
        return progressTrackingUrls;
    }

    public List<String> getClickThruUrls()
    {
        return getUrls("click_thru");
    }

    public List<String> getImpressionUrls()
    {
        return getUrls("impression");
    }

    public List<String> getStartUrls()
    {
        return getUrls("start");
    }

    public List<String> getFirstQuartileUrls()
    {
        return getUrls("first_quartile");
    }

    public List<String> getMidpointUrls()
    {
        return getUrls("midpoint");
    }

    public List<String> getThirdQuartileUrls()
    {
        return getUrls("third_quartile");
    }

    public List<String> getCompleteUrls()
    {
        return getUrls("complete");
    }

    public List<String> getPlayingUrls()
    {
        return getUrls("playing");
    }

    public List<String> getPausedUrls()
    {
        return getUrls("paused");
    }

    public List<String> getErrorUrls()
    {
        return getUrls("error");
    }

    public List<String> getMuteUrls()
    {
        return getUrls("mute");
    }

    public List<String> getUnmuteUrls()
    {
        return getUrls("unmute");
    }

    public List<String> getSkipUrls()
    {
        return getUrls("skip");
    }

    public List<String> getRestartUrls()
    {
        return getUrls("restart");
    }

    public List<String> getTimeSpentViewingUrls()
    {
        return getUrls("time_spent_viewing");
    }
}
