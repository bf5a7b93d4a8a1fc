/*
 * Adds the reward callback to the video contract, so one Unity object hears all four events.
 */
package com.solrarel.garleno_bridge.Rewarded;

import com.solrarel.garleno_bridge.InterstitialVideo.IInterstitialVideoListener;

/**
 * Implemented on the Unity side: a video listener that also hears when the reward is earned.
 */
public interface IRewardedListener extends IInterstitialVideoListener {
    void onRewarded();
}
