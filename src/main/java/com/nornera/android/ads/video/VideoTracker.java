/*
 * Sends video ad events to the ad's tracking URLs and to the analytics logger. sendEventWithParams
 * looks up the URL list for the event, substitutes any macro parameters, sends the URLs and then
 * logs the event. sendProgress takes its URLs from the caller instead of the ad's tracking data.
 */
package com.nornera.android.ads.video;

import android.content.Context;

import com.nornera.android.ads.core.TrackingSender;
import com.nornera.android.ads.private_.AnalyticsLogger;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.core.util.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTracker
{
    public static void sendEvent(Context context, VideoEvent event, VideoAdvertisement ad)
    {
        // Passes null parameters, so no macro substitution happens.
        sendEventWithParams(context, event, ad, null);
    }

    public static void sendEventWithParams(Context context, VideoEvent event, VideoAdvertisement ad, Map<String, Object> params)
    {
        VideoTrackingUrls tracking = ad.getTrackingUrls();

        // Without tracking data nothing is sent and the event is not logged to analytics either.
        if (tracking != null)
        {
            List<String> urls = getEventUrls(event, tracking);

            if (urls != null && params != null)
            {
                for (int i = 0; i < urls.size(); i++)
                {
                    String url = urls.get(i);
                    // Writes each substituted URL back into the same list that getEventUrls
                    // returned, then sends that list.
                    urls.set(i, UrlUtils.replaceMacros(url, params));
                }
            }

            if (urls != null)
            {
                TrackingSender.sendUrls(context, urls, null);
            }

            // The event is logged whether or not the event has a URL list.
            AnalyticsLogger.getInstance(context).logVideoEvent(ad, event, params);
        }
    }

    /**
     * The progress percentage is logged under the key "progress" as an Integer. The URLs come from
     * the presenter's progress map, so the ad's tracking data is not consulted.
     */
    public static void sendProgress(Context context, Advertisement ad, int progress, List<String> progressUrls)
    {
        Map<String, Object> params = new HashMap<>();

        params.put(VideoEvent.PROGRESS.toString(), progress);

        AnalyticsLogger.getInstance(context).logVideoEvent(ad, VideoEvent.PROGRESS, params);

        if (progressUrls != null)
        {
            TrackingSender.sendUrls(context, progressUrls, null);
        }
    }

    /**
     * PROGRESS, SHOW_OVERLAY, HIDE_OVERLAY and UNDEFINED have no case here, so they return null
     * and reach only the analytics log.
     */
    private static List<String> getEventUrls(VideoEvent event, VideoTrackingUrls trackingUrls)
    {
        switch (event)
        {
            case CLICK_THRU:
                return trackingUrls.getClickThruUrls();
            case IMPRESSION:
                return trackingUrls.getImpressionUrls();
            case START:
                return trackingUrls.getStartUrls();
            case FIRST_QUARTILE:
                return trackingUrls.getFirstQuartileUrls();
            case MIDPOINT:
                return trackingUrls.getMidpointUrls();
            case THIRD_QUARTILE:
                return trackingUrls.getThirdQuartileUrls();
            case COMPLETE:
                return trackingUrls.getCompleteUrls();
            case PLAYING:
                return trackingUrls.getPlayingUrls();
            case PAUSED:
                return trackingUrls.getPausedUrls();
            case ERROR:
                return trackingUrls.getErrorUrls();
            case MUTE:
                return trackingUrls.getMuteUrls();
            case UNMUTE:
                return trackingUrls.getUnmuteUrls();
            case SKIP:
                return trackingUrls.getSkipUrls();
            case RESTART:
                return trackingUrls.getRestartUrls();
            case TIME_SPENT_VIEWING:
                return trackingUrls.getTimeSpentViewingUrls();
        }

        return null;
    }
}
