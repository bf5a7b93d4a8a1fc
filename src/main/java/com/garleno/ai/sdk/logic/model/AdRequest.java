/*
 * Carries the ids of served campaigns. NetworkManager joins them with commas into the served query
 * parameter, and an empty list gives an empty value.
 */
package com.garleno.ai.sdk.logic.model;

import java.util.List;

/**
 * What an ad request tells the server: the campaigns of its type that were served recently.
 */
public class AdRequest {
    private final List<Long> servedCampaignIds;

    public AdRequest(List<Long> servedCampaignIds) {
        this.servedCampaignIds = servedCampaignIds;
    }

    public List<Long> getServedCampaignIds() {
        return servedCampaignIds;
    }
}
