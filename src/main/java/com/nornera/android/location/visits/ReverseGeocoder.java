package com.nornera.android.location.visits;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Class that performs the reverse geocoding for latitude / longitude pair.
 * <p>Missing components of an address are filled from the following results,
 * until one address has all of its components.</p>
 */
public final class ReverseGeocoder
{
	private static final String TAG = Logger.makeTag(ReverseGeocoder.class);

	/**
	 * Doesn't allow creating instances on this class.
	 */
	private ReverseGeocoder()
	{
	}

	/**
	 * Returns the geocoded address from a latitude/longitude pair.
	 * @param context the application context.
	 * @param latitude the location latitude.
	 * @param longitude the location longitude.
	 * @return the address from a latitude/longitude pair.
	 */
	@Nullable
	public static Address getAddress(Context context,
									 double latitude,
									 double longitude)
	{
		Address address = null;

		if (context != null)
		{
			List<Address> addressList = null;
			// A null pointer or I/O failure during the lookup is swallowed, and the method then
			// returns null.
			try
			{
				Context appContext = context.getApplicationContext();
				// Results are requested in English and capped at 10.
				Geocoder geocoder = new Geocoder(appContext, Locale.ENGLISH);
				addressList = geocoder.getFromLocation(latitude, longitude, 10);
			}
			catch (NullPointerException e)
			{
			}
			catch (IOException e)
			{
			}

			if (addressList != null)
			{
				// The first result is filled in place. Each later result supplies only the fields
				// that are still null in it, for example a postal code missing from the first.
				// Empty strings are not replaced.
				Address previous = null;
				for (Address item : addressList)
				{
					address = item;
					if (previous != null)
					{
						if (previous.getCountryName() == null) {
							previous.setCountryName(address.getCountryName());
						}
						if (previous.getCountryCode() == null) {
							previous.setCountryCode(address.getCountryCode());
						}
						if (previous.getAdminArea() == null) {
							previous.setAdminArea(address.getAdminArea());
						}
						if (previous.getSubAdminArea() == null) {
							previous.setSubAdminArea(address.getSubAdminArea());
						}
						if (previous.getLocality() == null) {
							previous.setLocality(address.getLocality());
						}
						if (previous.getSubLocality() == null) {
							previous.setSubLocality(address.getSubLocality());
						}
						if (previous.getPostalCode() == null) {
							previous.setPostalCode(address.getPostalCode());
						}
						if (previous.getThoroughfare() == null) {
							previous.setThoroughfare(address.getThoroughfare());
						}
						if (previous.getSubThoroughfare() == null) {
							previous.setSubThoroughfare(address.getSubThoroughfare());
						}

						address = previous;
					}

					// The loop stops once all nine fields are non-empty. Otherwise it returns the
					// merged first result, or null when no results came back.
					if (address != null)
					{
						if (Validator.areNotNullNorEmpty(address.getCountryName(),
							address.getCountryCode(), address.getAdminArea(), address.getSubAdminArea(),
							address.getPostalCode(), address.getThoroughfare(), address.getSubThoroughfare(),
							address.getLocality(), address.getSubLocality()))
						{
							break;
						}
						previous = address;
					}
				}
			}
		}

		return address;
	}
}
