/*
 * Holds a process-wide singleton built from the application context; its constructor creates the
 * logic manager, which starts the ad requests. getInstance returns null until init has run, and
 * both methods are synchronized on the class.
 */
package com.garleno.ai.sdk;

import android.content.Context;

import com.garleno.ai.sdk.ads.RewardedVideoAd;
import com.garleno.ai.sdk.logic.GarleNoLogicManager;

/**
 * The SDK's entry point: one instance per application, whose logic manager starts filling the ad
 * queues as soon as it is created.
 */
public class GarleNo {
    private static GarleNo instance;

    private final Context context;
    private final RewardedVideoAd rewardedVideoAd;

    private GarleNo(Context context) {
        this.context = context;
        rewardedVideoAd = new RewardedVideoAd(new GarleNoLogicManager(context));
    }

    /**
     * Creates the SDK for the context's application; later calls for the same application keep it.
     */
    public static synchronized void init(Context context) {
        // Only the application context is kept, so the singleton does not hold an activity alive.
        Context application = context.getApplicationContext();
        // The check compares references: a different application context replaces the instance and
        // starts a new logic manager, while the same one keeps it.
        if (instance == null || instance.context != application) {
            instance = new GarleNo(application);
        }
    }

    public static synchronized GarleNo getInstance() {
        return instance;
    }

    public RewardedVideoAd rewaredVideoAd() {
        return rewardedVideoAd;
    }
}
