/*
 * Wires the SDK together. It creates the network and data managers and hands itself to the queue
 * logic, which reaches them through the getters. It also keeps one prepared ad per type for the ad
 * classes to show.
 */
package com.garleno.ai.sdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.logic.impl.AdQueueLogic;
import com.garleno.ai.sdk.net.NetworkManager;
import com.garleno.ai.sdk.net.model.AdItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * Owns the SDK's logic and the services it runs on (main-thread handler, log, network, ad data),
 * and holds the ad prepared to be shown next for each type. Creating it starts the ad requests.
 */
public class GarleNoLogicManager {
    /**
     * Bound to the main looper: NetworkManager posts request outcomes and retries through it, so
     * listener callbacks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GarleNoLogger logger = new GarleNoLogger();
    private final NetworkManager networkManager;
    private final AdDataManager adDataManager;
    private final AdQueueLogic adQueueLogic;
    /**
     * Holds at most one prepared ad per type; preparing another ad of the same type replaces the
     * first.
     */
    private final Map<AdType, AdItem> preparedAds = new EnumMap<>(AdType.class);

    public GarleNoLogicManager(Context context) {
        networkManager = new NetworkManager(context, handler);
        adDataManager = new AdDataManager(context);
        // Created last, so the network and data managers are already assigned when
        // resumeAdRequests runs.
        adQueueLogic = new AdQueueLogic(this);
        // Starting the requests here means that constructing the manager is enough to begin
        // filling the queues.
        adQueueLogic.resumeAdRequests();
    }

    public Handler getHandler() {
        return handler;
    }

    public GarleNoLogger getLogger() {
        return logger;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public AdDataManager getAdDataManager() {
        return adDataManager;
    }

    public AdQueueLogic getAdQueueLogic() {
        return adQueueLogic;
    }

    public void prepareNextAd(AdItem adItem) {
        preparedAds.put(adItem.getAdType(), adItem);
    }

    public void dropNextAd(AdType type) {
        preparedAds.remove(type);
    }

    /**
     * Returns null when no ad of the type is prepared, which RewardedVideoAd treats as not ready.
     */
    public AdItem getPreparedAd(AdType type) {
        return preparedAds.get(type);
    }
}
