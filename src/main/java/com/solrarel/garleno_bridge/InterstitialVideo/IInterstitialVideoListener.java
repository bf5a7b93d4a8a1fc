/*
 * Callbacks the Unity side implements for a video ad starting, closing and failing.
 */
package com.solrarel.garleno_bridge.InterstitialVideo;

/**
 * Implemented on the Unity side: hears a GarleNo video ad's callbacks.
 */
public interface IInterstitialVideoListener {
    void onVideoStarted();

    void onVideoClosed();

    void onVideoFailed();
}
