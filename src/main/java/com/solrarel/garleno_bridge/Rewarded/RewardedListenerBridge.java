/*
 * Passes rewarded-video callbacks on to an IRewardedListener. The inherited interstitial-video
 * bridge gets the same listener for its callbacks, and onRewarded is forwarded to it directly.
 */
package com.solrarel.garleno_bridge.Rewarded;

import com.solrarel.garleno_bridge.InterstitialVideo.InterstitialVideoListenerBridge;
import com.garleno.ai.sdk.ads.RewardedVideoAd;

public class RewardedListenerBridge extends InterstitialVideoListenerBridge implements RewardedVideoAd.RewardedVideoAdListener {

    private IRewardedListener listener;

    public RewardedListenerBridge(IRewardedListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public void onRewarded() {
        listener.onRewarded();
    }

}
