/*
 * Describes one geofence add or remove request that `GeofenceManager` receives from the message
 * bus. It is built through the nested `Builder`, whose values are copied into the operation by
 * `build`. Setter calls made on the builder afterwards do not change an operation already built.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Event;
import com.nornera.android.location.EventHandler;

import java.util.Collection;

public class GeofenceOperation implements Event
{

    /**
     * `addGeofences` calls `getOwner()` on it whenever geofences are given. For removal, a
     * non-null value switches to removing by owner class name.
     */
    private EventHandler<GeofenceEvent> eventListener;
    private EventHandler<GeofenceResponse> responseListener;
    private Collection<GeofenceData> geofences;
    /**
     * 1 adds the geofences and registers the event listener. 2 removes either the listener's
     * geofences or the given ones.
     */
    private int type;

    public static class Builder
    {

        private int type;
        private EventHandler<GeofenceResponse> responseListener;
        private EventHandler<GeofenceEvent> eventListener;
        private Collection<GeofenceData> geofences;

        public GeofenceOperation build()
        {
            // A builder with no setters called gives type 0, which `GeofenceManager` ignores.
            return new GeofenceOperation(this);
        }

        public Builder setType(int type)
        {
            this.type = type;
            return this;
        }

        public Builder setResponseListener(EventHandler<GeofenceResponse> responseListener)
        {
            this.responseListener = responseListener;
            return this;
        }

        public Builder setEventListener(EventHandler<GeofenceEvent> eventListener)
        {
            this.eventListener = eventListener;
            return this;
        }

        public Builder setGeofences(Collection<GeofenceData> geofences)
        {
            this.geofences = geofences;
            return this;
        }
    }

    private GeofenceOperation(Builder builder)
    {
        this.type = builder.type;
        this.responseListener = builder.responseListener;
        this.eventListener = builder.eventListener;
        this.geofences = builder.geofences;
    }

    public EventHandler<GeofenceEvent> getEventListener()
    {
        return eventListener;
    }

    public EventHandler<GeofenceResponse> getResponseListener()
    {
        return responseListener;
    }

    public Collection<GeofenceData> getGeofences()
    {
        return geofences;
    }

    public int getType()
    {
        return type;
    }
}
