package com.nornera.android.location;

/**
 * Marks what travels on the location SDK's message bus.
 */
public interface Event
{
}
