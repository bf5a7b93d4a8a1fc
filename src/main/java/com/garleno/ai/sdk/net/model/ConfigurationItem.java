/*
 * Parses the configuration object of a server answer, and all three keys are required. The empty
 * constructor leaves the interval and the days at zero and logging off.
 */
package com.garleno.ai.sdk.net.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's settings for one ad type: request interval, days a served campaign stays on
 * record, and whether the SDK logs in detail.
 */
public class ConfigurationItem {
    private long nextRequestIntervalSec;
    private int numDaysStoreServedCampaigns;
    private boolean remoteLogging;

    public ConfigurationItem() {
    }

    public ConfigurationItem(JSONObject json) throws JSONException {
        nextRequestIntervalSec = json.getLong("nextRequestIntervalSec");
        numDaysStoreServedCampaigns = json.getInt("numDaysStoreServedCampaigns");
        remoteLogging = json.getBoolean("isRemoteLogging");
    }

    public long getNextRequestIntervalSec() {
        return nextRequestIntervalSec;
    }

    public int getNumDaysStoreServedCampaigns() {
        return numDaysStoreServedCampaigns;
    }

    /**
     * @return the lowest {@link Log} level the SDK writes: all with remote logging, else warnings
     */
    public int getLogLevel() {
        // The result feeds GarleNoLogger's threshold. VERBOSE lets every level through, while WARN
        // keeps only warnings and above, which is also the logger's own starting threshold.
        return remoteLogging ? Log.VERBOSE : Log.WARN;
    }
}
