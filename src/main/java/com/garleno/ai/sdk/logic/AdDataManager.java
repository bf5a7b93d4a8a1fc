/*
 * Stores one SharedPreferences file per ad type, mapping campaign id strings to expiry times in
 * epoch milliseconds. setAdServed writes an expiry numberOfDays ahead. createRequest collects the
 * ids whose expiry is still in the future and removes the rest, so each request names only
 * recently served campaigns.
 */
package com.garleno.ai.sdk.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.logic.model.AdRequest;
import com.garleno.ai.sdk.net.model.AdItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the served campaigns per ad type (campaign id to the time its record expires) and builds
 * the ad requests that name the ones still on record.
 */
public class AdDataManager {
    /**
     * The ad type's name is appended to this prefix, for example garleno_served_CARD, so each type
     * keeps a separate file.
     */
    private static final String PREFERENCES = "garleno_served_";

    private final Context context;

    public AdDataManager(Context context) {
        this.context = context;
    }

    public AdRequest createRequest(AdType type) {
        SharedPreferences served = preferences(type);
        // One editor gathers all removals during the scan, and they are applied together
        // afterwards.
        SharedPreferences.Editor expired = served.edit();
        List<Long> campaignIds = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> record : served.getAll().entrySet()) {
            // An expiry equal to now counts as expired and is removed.
            if ((Long) record.getValue() > now) {
                campaignIds.add(Long.valueOf(record.getKey()));
            } else {
                expired.remove(record.getKey());
            }
        }
        // apply writes to disk asynchronously, while the in-memory preferences change at once.
        expired.apply();
        return new AdRequest(campaignIds);
    }

    public void setAdServed(AdItem adItem, int numberOfDays) {
        // Serving a campaign again overwrites its entry. For example, 3 days from a now of 1,000
        // ms expires at 1,000 + 259,200,000 ms.
        preferences(adItem.getAdType()).edit()
                .putLong(String.valueOf(adItem.getCampaignId()),
                        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(numberOfDays))
                .apply();
    }

    private SharedPreferences preferences(AdType type) {
        return context.getSharedPreferences(PREFERENCES + type.name(), Context.MODE_PRIVATE);
    }
}
