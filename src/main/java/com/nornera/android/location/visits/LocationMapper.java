/*
 * Maps an Android Location either into a serializable map of accuracy, coordinates and provider,
 * or into a minimal JSON object that holds just the coordinates.
 */
package com.nornera.android.location.visits;

import android.location.Location;
import android.support.annotation.NonNull;

import com.nornera.android.core.exception.InvalidMappingException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMapper
{
	public static Map<String, Serializable> toMap(@NonNull Location location)
	{
		Map<String, Serializable> locationMap = new HashMap<>();
		locationMap.put("location_accuracy", location.getAccuracy());
		locationMap.put("location_latitude", location.getLatitude());
		locationMap.put("location_longitude", location.getLongitude());
		// The provider is the only String value; the others are boxed Float and Double.
		locationMap.put("location_provider", location.getProvider());

		return locationMap;
	}

	public static JSONObject toJson(@NonNull Location location) throws InvalidMappingException {
		try {
			JSONObject jsonLocation = new JSONObject();
			// org.json rejects NaN and infinite numbers with JSONException, which is rethrown as
			// InvalidMappingException without the original cause.
			jsonLocation.putOpt("lat", location.getLatitude());
			jsonLocation.putOpt("lng", location.getLongitude());
			return jsonLocation;
		} catch (JSONException e) {
			throw new InvalidMappingException("Error parsing Location to JSON");
		}
	}
}
