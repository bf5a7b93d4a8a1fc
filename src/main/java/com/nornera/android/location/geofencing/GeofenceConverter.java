/*
 * Maps Play services Geofence objects and stored GeofenceData alike to lists of their request ids,
 * keeping input order and duplicates; an empty input gives an empty list.
 */
package com.nornera.android.location.geofencing;

import com.google.android.gms.location.Geofence;
import com.nornera.android.location.visits.GeofenceData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Request ids of the SDK's geofences and of those that Play services reports.
 */
public class GeofenceConverter
{
    public static List<String> toRequestIds(List<Geofence> geofences)
    {
        List<String> requestIds = new ArrayList<>();
        for (Geofence geofence : geofences)
        {
            requestIds.add(geofence.getRequestId());
        }
        // Each call builds a new list, so callers may change it.
        return requestIds;
    }

    public static List<String> toRequestIds(Collection<GeofenceData> geofences)
    {
        List<String> requestIds = new ArrayList<>();
        for (GeofenceData geofence : geofences)
        {
            requestIds.add(geofence.getRequestId());
        }
        return requestIds;
    }
}
