/*
 * Links the SDK's rewarded video ad to a Unity-side listener: it registers a bridging listener on
 * that ad and hands the same ad to the base bridge.
 */
package com.solrarel.garleno_bridge.Rewarded;

import com.solrarel.garleno_bridge.BaseAdBridge;
import com.unity3d.player.UnityPlayer;
import com.garleno.ai.sdk.BaseAd;
import com.garleno.ai.sdk.GarleNo;

public class Rewarded extends BaseAdBridge {

    public Rewarded(final IRewardedListener listener) {
        // This runs on the UI thread of Unity's current activity; called from another thread, the
        // listener is set after the constructor returns.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarleNo.getInstance().rewaredVideoAd().setRewardedListener(new RewardedListenerBridge(listener));
            }
        });
    }

    @Override
    protected BaseAd getAd(GarleNo garleNo) {
        return garleNo.rewaredVideoAd();
    }

}
