/*
 * Contract of start, stop, pause and release that LocationContext and the components implementing
 * it follow.
 */
package com.nornera.android.location;

/**
 * A part of the location SDK that runs inside its {@link LocationContext}: it is registered and started there, has
 * its own queue on the message bus, and leaves the registry when it stops.
 */
public interface LifecycleComponent
{
    /**
     * LocationContext.start calls this right after registering the component.
     */
    void start();

    /**
     * Ends the component's work; the component removes itself from the registry when done.
     */
    void stop();

    /**
     * Drops the component's platform registrations, keeping its state; the geofence manager instead registers its
     * stored geofences again.
     */
    void pause();

    void release();
}
