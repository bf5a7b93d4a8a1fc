/*
 * Holds the campaign id and impression URL read from one JSON ad, plus the type of the list the ad
 * came in. FIFOEntry wraps items so that priority queues keep their arrival order.
 */
package com.garleno.ai.sdk.net.model;

import com.garleno.ai.sdk.AdType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One ad of a server answer; its type is the list it came in.
 */
public class AdItem {
    private final AdType adType;
    private final long campaignId;
    private final String impressionUrl;

    public AdItem(JSONObject json, AdType adType) throws JSONException {
        this.adType = adType;
        // getLong and getString throw when a key is missing, which fails the parse of the whole
        // answer.
        campaignId = json.getLong("campaignId");
        impressionUrl = json.getString("impressionUrl");
    }

    public AdType getAdType() {
        return adType;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    /**
     * Queue entry ordered by insertion, so a priority queue of them is first in, first out.
     */
    public static class FIFOEntry<E extends AdItem> implements Comparable<FIFOEntry<?>> {
        /**
         * Shared by entries of every element type, so sequence numbers are unique across all
         * queues and increase in creation order.
         */
        private static final AtomicLong SEQUENCE = new AtomicLong();

        /**
         * Assigned at construction: for example, entries created with sequences 4 and 5 order 4
         * first, whatever ads they hold.
         */
        private final long sequence = SEQUENCE.getAndIncrement();
        private final E entry;

        public FIFOEntry(E entry) {
            this.entry = entry;
        }

        public E getEntry() {
            return entry;
        }

        @Override
        public int compareTo(FIFOEntry<?> other) {
            // Long.compare avoids the overflow that subtracting sequences could cause.
            return Long.compare(sequence, other.sequence);
        }
    }
}
