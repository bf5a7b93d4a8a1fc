/*
 * Ties each ad kind to a request id, which listeners match against NetRequest ids, and to a list
 * key used both as the URL path and as the answer's array key. For example, REWARDED_VIDEO uses id
 * 103 and rewardedVideos.
 */
package com.garleno.ai.sdk;

/**
 * Kinds of GarleNo ads, each with the id of its server request and the key (also the URL path)
 * of its ad list in the server's answer.
 */
public enum AdType {
    CARD(101, "cards"),
    VIDEO(102, "videos"),
    REWARDED_VIDEO(103, "rewardedVideos");

    private final int requestId;
    private final String listKey;

    AdType(int requestId, String listKey) {
        this.requestId = requestId;
        this.listKey = listKey;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getListKey() {
        return listKey;
    }
}
