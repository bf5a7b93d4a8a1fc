/*
 * Three ad events without parameters, which AdListenerBridge forwards from the ad SDK's listener.
 */
package com.dradero.epom_unity_bridge;

/**
 * The ad events a banner reports to the game; implemented on the Unity side.
 */
public interface IUnityAdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdClicked();
}
