package com.nornera.android.location.visits;

import android.location.Location;
import android.support.annotation.Nullable;

import com.nornera.android.location.models.SerializableAddress;

/**
 * Class for caching {@link SerializableAddress} objects and keeping track of
 * the location where they have been retrieved. Since it is caching a single
 * {@link SerializableAddress} instance, it only keeps the last one cached.
 */
public final class AddressCache
{
	/**
	 * Holds one address. Caching a new one replaces the address and its coordinates together under
	 * the same lock.
	 */
	private SerializableAddress address;

	/**
	 * Latitude on which the cached address has been retrieved from.
	 */
	private double latitude;

	/**
	 * Longitude on which the cached address has been retrieved from.
	 */
	private double longitude;

	/**
	 * Returns the current {@link SerializableAddress} being cached if and only
	 * if the supplied {@code latitude} and {@code longitude} pair is less than
	 * 10 meters away from the {@link #latitude} / {@link #longitude} pair
	 * where the current {@link SerializableAddress} instance has been retrieved
	 * from, otherwise returns {@code null}.
	 * <p>
	 * @param latitude the latitude value.
	 * @param longitude the longitude value.
	 * @return the current {@link SerializableAddress} instance or {@code null}.
	 */
	@Nullable
	public synchronized SerializableAddress getCachedAddress(double latitude,
														 double longitude)
	{
		SerializableAddress address = null;
		if (this.address != null)
		{
			// Index 0 receives the distance in meters. Indexes 1 and 2 receive bearings and are
			// not used here.
			float [] distance = new float[3];
			Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, distance);

			// The test is strict: a point exactly 10 meters away is a miss.
			if (distance[0] < 10)
			{
				address = this.address;
			}
		}

		return address;
	}

	/**
	 * Caches the specified {@code address} as being the one retrieved from the
	 * specified location identified by its {@code latitude} and {@code
	 * longitude} pair.
	 * @param address the address to be cached.
	 * @param latitude the location latitude where the address has been
	 *                 retrieved from.
	 * @param longitude the location longitude where the address has been
	 *                  retrieved from.
	 */
	public synchronized void cacheAddress(SerializableAddress address,
										  double latitude,
										  double longitude)
	{
		// A null address clears the cache, because getCachedAddress then returns null for any
		// point.
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
