/*
 * Names each video ad event a tracking URL or analytics entry can be sent for. toString returns a
 * lowercase wire name, which presenters also use as a parameter key for TIME_SPENT_VIEWING and
 * PROGRESS.
 */
package com.nornera.android.ads.video;

public enum VideoEvent
{
    CLICK_THRU("click_thru"),
    IMPRESSION("impression"),
    START("start"),
    FIRST_QUARTILE("first_quartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("third_quartile"),
    COMPLETE("complete"),
    PLAYING("playing"),
    PAUSED("paused"),
    ERROR("error"),
    MUTE("mute"),
    UNMUTE("unmute"),
    SKIP("skip"),
    RESTART("restart"),
    TIME_SPENT_VIEWING("time_spent_viewing"),
    PROGRESS("progress"),
    SHOW_OVERLAY("show_overlay"),
    HIDE_OVERLAY("hide_overlay"),
    /**
     * Has an empty wire name and no tracking URL list in VideoTracker.getEventUrls.
     */
    UNDEFINED("");

    /**
     * Fixed per constant and returned unchanged by toString, so code that needs the wire name
     * calls toString rather than name().
     */
    private final String eventName;

    VideoEvent(String eventName)
    {
        this.eventName = eventName;
    }

    @Override
    public String toString()
    {
        return eventName;
    }
}
