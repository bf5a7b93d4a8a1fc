package com.nornera.android.location.visits;

import com.nornera.android.location.EventHandler;
import com.nornera.android.location.Event;

import java.util.Collection;

/**
 * Asks PlayServicesGeofenceManager to change geofences: type 1 adds, type 2 removes. For
 * removal, null geofences means all of them.
 */
public class GeofenceRequestEvent implements Event {

	private int type;
	private EventHandler<GeofenceResultEvent> callback;
	private Collection<GeofenceData> geofences;

	public GeofenceRequestEvent(
			int type,
			Collection<GeofenceData> geofences,
			EventHandler<GeofenceResultEvent> callback
	) {
		this.type = type;
		this.callback = callback;
		this.geofences = geofences;
	}

	public EventHandler<GeofenceResultEvent> getCallback() {
		return callback;
	}

	public Collection<GeofenceData> getGeofences() {
		return geofences;
	}

	public int getType() {
		return type;
	}
}
