/*
 * Carries one geofence trigger as a message: the location where it fired, the transition type, and
 * the geofences involved. The fields are set only in the constructor and read back through the
 * getters. `equals` and `hashCode` compare all three fields, and a null field equals only another
 * null field.
 */
package com.nornera.android.location.visits;

import android.location.Location;

import com.nornera.android.location.Event;

import java.util.Collection;

public class GeofenceEvent implements Event
{

    private Location location;

    /**
     * Passed straight through from `GeofencingEvent.getGeofenceTransition()` by `GeofenceManager`;
     * no value is checked here.
     */
    private int transitionType;

    private Collection<GeofenceData> geofences;

    public GeofenceEvent(Location location, int transitionType, Collection<GeofenceData> geofences)
    {
        this.transitionType = transitionType;
        this.location = location;
        this.geofences = geofences;
    }

    public int getTransitionType()
    {
        return transitionType;
    }

    public Location getLocation()
    {
        return location;
    }

    public Collection<GeofenceData> getGeofences()
    {
        return geofences;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        GeofenceEvent that = (GeofenceEvent) o;

        if (transitionType != that.transitionType)
        {
            return false;
        }
        if (location != null ? !location.equals(that.location) : that.location != null)
        {
            return false;
        }
        // Relies on `Collection.equals`, so equality depends on the concrete collection type: a
        // `List` equals only another `List` with the same elements in the same order.
        return geofences != null ? geofences.equals(that.geofences) : that.geofences == null;

    }

    @Override
    public int hashCode()
    {
        // Folds the fields with the multiplier 31, in the same order `equals` compares them, so
        // equal events always hash alike.
        int result = transitionType;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (geofences != null ? geofences.hashCode() : 0);
        return result;
    }
}
