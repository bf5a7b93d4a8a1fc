/*
 * Exposes the rewarded slot of the logic manager. It counts as ready when a prepared
 * REWARDED_VIDEO ad exists. show reports that ad through the queue logic and fires the listener
 * callbacks in a fixed order within a single call.
 */
package com.garleno.ai.sdk.ads;

import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.BaseAd;
import com.garleno.ai.sdk.logic.GarleNoLogicManager;
import com.garleno.ai.sdk.logic.impl.AdQueueLogic;
import com.garleno.ai.sdk.net.model.AdItem;

/**
 * The rewarded video ad: shows the rewarded ad that the logic manager has prepared. No video is
 * played here, so playback counts as complete once the ad is shown.
 */
public class RewardedVideoAd extends BaseAd {
    private static final String IMPRESSION_EVENT = "impression";

    private final GarleNoLogicManager logicManager;
    /**
     * Must be set before show, because show calls it on both the failing path and the success
     * path.
     */
    private RewardedVideoAdListener rewardedListener;

    public RewardedVideoAd(GarleNoLogicManager logicManager) {
        this.logicManager = logicManager;
    }

    public void setRewardedListener(RewardedVideoAdListener listener) {
        rewardedListener = listener;
    }

    @Override
    public boolean isReady() {
        return logicManager.getPreparedAd(AdType.REWARDED_VIDEO) != null;
    }

    @Override
    public void show() {
        // The ad is read again rather than relying on an earlier isReady, because the manager can
        // drop or replace the prepared ad in between.
        AdItem adItem = logicManager.getPreparedAd(AdType.REWARDED_VIDEO);
        if (adItem == null) {
            rewardedListener.onVideoFailed();
            return;
        }
        AdQueueLogic adQueueLogic = logicManager.getAdQueueLogic();
        // The order is: started, impression tracked, ad handed back as shown, then rewarded and
        // closed, all synchronously on the caller's thread.
        rewardedListener.onVideoStarted();
        // The ad's impression URL goes to the queue logic as an event named impression.
        adQueueLogic.onGotEvent(adItem.getImpressionUrl(), IMPRESSION_EVENT);
        adQueueLogic.onAdShown(adItem);
        rewardedListener.onRewarded();
        rewardedListener.onVideoClosed();
    }

    /**
     * Callbacks of a shown rewarded video, on the UI thread.
     */
    public interface RewardedVideoAdListener {
        void onVideoStarted();

        void onVideoClosed();

        /** No ad was ready to show. */
        void onVideoFailed();

        void onRewarded();
    }
}
