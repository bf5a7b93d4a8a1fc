/*
 * Adapts the ad SDK's listener to the Unity-side interface. Each of the three view callbacks is
 * forwarded one-to-one, and the view argument is dropped.
 */
package com.dradero.epom_unity_bridge;

import com.adclient.android.sdk.listeners.ClientAdListener;
import com.adclient.android.sdk.view.AdClientView;

/**
 * Forwards the ad network's callbacks to the Unity listener.
 */
class AdListenerBridge implements ClientAdListener {
    private final IUnityAdListener unityListener;

    AdListenerBridge(IUnityAdListener unityListener) {
        this.unityListener = unityListener;
    }

    /**
     * The view is not passed on, so the Unity side learns only that an ad loaded.
     */
    @Override public void onReceivedAd(AdClientView view) { unityListener.onAdLoaded(); }

    @Override public void onFailedToReceiveAd(AdClientView view) { unityListener.onAdFailedToLoad(); }

    @Override public void onClickedAd(AdClientView view) { unityListener.onAdClicked(); }
}
