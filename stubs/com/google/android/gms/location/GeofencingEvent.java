// Stand-in for Google Play services (not on these machines): a geofence transition read back from the intent that
// the service (here a test playing it) sends to the geofencing PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    public static final String EXTRA_ERROR_CODE = "gms.geofencing.error_code";
    public static final String EXTRA_TRANSITION = "gms.geofencing.transition";
    public static final String EXTRA_LOCATION = "gms.geofencing.location";
    public static final String EXTRA_REQUEST_IDS = "gms.geofencing.request_ids";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    /**
     * There is no getErrorCode here, unlike the library's event, so only whether an error came can
     * be read.
     */
    public boolean hasError() {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1) != -1;
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(EXTRA_LOCATION);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        List<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (final String requestId : requestIds) {
                geofences.add(() -> requestId);
            }
        }
        return geofences;
    }
}
