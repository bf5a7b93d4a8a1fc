/*
 * Carries a geofence operation's result, an int type plus the affected geofences. Both are set
 * once by the constructor, with no getters shown.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

import java.util.Collection;

public class GeofenceResultEvent implements Event {

    private int type;
    private Collection<GeofenceData> geofences;

    public GeofenceResultEvent(
                    int type,
                    Collection<GeofenceData> geofences
    ) {
        this.type = type;
        this.geofences = geofences;
    }
}
