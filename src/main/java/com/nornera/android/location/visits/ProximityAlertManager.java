/*
 * Registers and removes a location proximity alert around one point, firing the geofencing pending
 * intent built once in the constructor. Because add and remove share that same intent, removal
 * cancels the alert that add registered. Both calls do nothing when the context is null or fine
 * location permission is not granted.
 */
package com.nornera.android.location.visits;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofencingIntent;

public class ProximityAlertManager
{
	private PendingIntent pendingIntent;
	private Context context;

	public ProximityAlertManager(Context context)
	{
		this.pendingIntent = GeofencingIntent.getPendingIntent(context);
		this.context = context;
	}

	/**
	 * The radius is in metres, as LocationManager expects.
	 */
	public void addProximityAlert2 (double homeLatitude, double homeLongitude, float radius)
	{
		if(context != null && Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// -1 means the alert never expires
			locationManager.addProximityAlert(homeLatitude, homeLongitude, radius, -1L, pendingIntent);
		}
	}

	public void removeProximityAlert2()
	{
		if(context != null && Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeProximityAlert(pendingIntent);
		}
	}
}
