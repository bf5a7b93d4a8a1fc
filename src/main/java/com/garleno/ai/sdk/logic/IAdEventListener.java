/*
 * Receives a tracking URL together with the name of the event it records.
 */
package com.garleno.ai.sdk.logic;

/**
 * Hears the tracking events of shown ads, such as impressions.
 */
public interface IAdEventListener {
    void onGotEvent(String eventUrl, String eventName);
}
