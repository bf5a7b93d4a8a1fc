/*
 * Forwards each video callback unchanged to the wrapped listener. It keeps no state of its own, so
 * callbacks pass through in whatever order they arrive.
 */
package com.solrarel.garleno_bridge.InterstitialVideo;

/**
 * Hands a GarleNo video ad's callbacks on to the Unity listener.
 */
public class InterstitialVideoListenerBridge {

    private final IInterstitialVideoListener listener;

    public InterstitialVideoListenerBridge(IInterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void onVideoStarted() {
        listener.onVideoStarted();
    }

    public void onVideoClosed() {
        listener.onVideoClosed();
    }

    public void onVideoFailed() {
        listener.onVideoFailed();
    }
}
