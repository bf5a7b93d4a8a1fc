// Stand-in for Google Play services (not on these machines): adds geofences to the client's keeping and removes
// them by request id or by PendingIntent. Adding fails while network location is off, as the service's geofencing
// needs it; everything else succeeds.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class GeofencingApi {
    private static final Status SUCCESS = new Status(0);
    private static final Status NOT_AVAILABLE = new Status(1000);

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return new PendingResult<>(NOT_AVAILABLE);
        }
        // No limit on the number of geofences is applied here, unlike Play services, which answers
        // with an error beyond 100 active geofences per app.
        for (Geofence geofence : request.getGeofences()) {
            client.getGeofences(pendingIntent).put(geofence.getRequestId(), request.getInitialTrigger());
        }
        return new PendingResult<>(SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        client.removeGeofences(requestIds);
        return new PendingResult<>(SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        client.removeGeofences(pendingIntent);
        return new PendingResult<>(SUCCESS);
    }
}
