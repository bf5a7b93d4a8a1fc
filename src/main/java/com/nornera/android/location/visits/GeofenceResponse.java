/*
 * Reply published to a caller's response listener after a geofence request succeeds.
 * `GeofenceManager` uses type 1 after an add and type 2 after a removal; only the geofences have a
 * getter.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

import java.util.Collection;

public class GeofenceResponse implements Event
{

    private Collection<GeofenceData> geofences;
    private int type;

    public GeofenceResponse(int type, Collection<GeofenceData> geofences)
    {
        this.type = type;
        this.geofences = geofences;
    }

    public Collection<GeofenceData> getGeofences()
    {
        return geofences;
    }
}
