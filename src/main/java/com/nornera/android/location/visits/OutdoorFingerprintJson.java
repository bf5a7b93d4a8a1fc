/*
 * Converts an OutdoorFingerprint to and from a flat JSONObject. Each of the three optional parts
 * is written only when present and read back only when its marker key is found: "lat" for the
 * position, "bssids_time" for the Wi-Fi scan and "address" for the address. JSON failures in
 * either direction surface as InvalidMappingException, while failures inside individual scan
 * entries are swallowed.
 */
package com.nornera.android.location.visits;

import android.location.Location;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.models.SerializableAddress;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OutdoorFingerprintJson {

    private static final String TAG = Logger.makeTag(OutdoorFingerprintJson.class);

    static OutdoorFingerprint fromJson(final JSONObject source) throws InvalidMappingException {
        try {
            OutdoorFingerprint fingerprint = new OutdoorFingerprint();

            if (source.has("lat")) {
                // The provider is always set to "network" whatever produced the original fix,
                // since toJson does not write a provider.
                Location gpsLocation = new Location("network");
                // Once "lat" is present, "lng", "acc" and "loc_time" are all required; a missing
                // one throws JSONException and the whole read fails.
                gpsLocation.setLatitude(source.getDouble("lat"));
                gpsLocation.setLongitude(source.getDouble("lng"));
                gpsLocation.setAccuracy((float) source.getDouble("acc"));
                gpsLocation.setTime(source.getLong("loc_time"));
                fingerprint.setGpsLocation(gpsLocation);
            }

            if (source.has("bssids_time")) {
                fingerprint.setWifiTimestamp(source.getLong("bssids_time"));
                fingerprint.setWifiScan(parseAccessPoints(source.getJSONArray("scan_results")));
            }

            if (source.has("address")) {
                SerializableAddress address = new SerializableAddress();
                address.parseFromJSON(source.getJSONObject("address"));
                fingerprint.setAddress(address);
            }

            return fingerprint;
        } catch (JSONException e) {
            throw new InvalidMappingException("OutdoorFingerprint serialization has failed", e);
        }
    }

    static JSONObject toJson(final OutdoorFingerprint source) throws InvalidMappingException {
        try {
            JSONObject output = new JSONObject();

            if (source.getGpsLocation() != null) {
                output.put("lat", source.getGpsLocation().getLatitude());
                output.put("lng", source.getGpsLocation().getLongitude());
                output.put("acc", source.getGpsLocation().getAccuracy());
                output.put("loc_time", source.getGpsLocation().getTime());
            }

            if (source.getWifiScan() != null) {
                // The scan is gated on the scan collection, not on the timestamp; a null timestamp
                // makes put drop the key, and fromJson then skips the scan as well.
                output.put("bssids_time", source.getWifiTimestamp());
                output.put("scan_results", toJsonArray(source.getWifiScan()));
            }

            SerializableAddress address = source.getAddress();
            if (address != null) {
                output.put("address", address.parseToJSON());
            }

            return output;
        } catch (JSONException e) {
            throw new InvalidMappingException("OutdoorFingerprint serialization has failed", e);
        }
    }

    /**
     * Stops at the first entry that fails to parse and returns the entries read before it, so a
     * bad entry truncates the scan rather than failing the fingerprint.
     */
    private static Collection<NetworkScanResult> parseAccessPoints(final JSONArray source) {
        Collection<NetworkScanResult> output = new ArrayList<>();

        try {
            for (int i = 0; i < source.length(); i++) {
                output.add(new NetworkScanResult(source.getJSONObject(i)));
            }
        } catch (JSONException ignored) {
        } catch (InvalidMappingException ignored) {

        }

        return output;
    }

    /**
     * Follows the same truncating rule as parseAccessPoints: an entry that fails to serialise ends
     * the array at that point.
     */
    static JSONArray toJsonArray(final Collection<NetworkScanResult> source) {
        JSONArray output = new JSONArray();
        try {
            for (NetworkScanResult accessPoint : source) {
                output.put(accessPoint.parseToJSON());
            }
        } catch (InvalidMappingException ignored) {

        }
        return output;
    }
}
