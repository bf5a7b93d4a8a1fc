/*
 * Base for the ad bridges that Unity calls. The constructor initialises GarleNo with Unity's
 * current activity. isReady and show look up the subclass's ad from the GarleNo singleton on every
 * call, so a subclass only supplies getAd.
 */
package com.solrarel.garleno_bridge;

import com.garleno.ai.sdk.BaseAd;
import com.garleno.ai.sdk.GarleNo;
import com.unity3d.player.UnityPlayer;

/**
 * Unity-facing base of the GarleNo ad bridges: creating one sets up the SDK for the game's
 * application, and the calls Unity makes act on the bridge's ad.
 */
public abstract class BaseAdBridge {

    protected BaseAdBridge() {
        GarleNo.init(UnityPlayer.currentActivity);
    }

    protected abstract BaseAd getAd(GarleNo garleNo);

    public boolean isReady() {
        return getAd(GarleNo.getInstance()).isReady();
    }

    /**
     * Shows the ad on the UI thread; the listener hears how it went.
     */
    public void show() {
        // Posts the work to the UI thread, so the ad is looked up and shown later, not on the
        // caller's thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAd(GarleNo.getInstance()).show();
            }
        });
    }
}
