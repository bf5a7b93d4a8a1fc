/*
 * Pairs a readiness check with show; the subclass reads readiness from the prepared ad of its
 * type.
 */
package com.garleno.ai.sdk;

/**
 * A GarleNo ad that the app can show once its queue has prepared one.
 */
public abstract class BaseAd {
    public abstract boolean isReady();

    public abstract void show();
}
