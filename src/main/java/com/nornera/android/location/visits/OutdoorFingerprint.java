/*
 * Mutable holder for one outdoor fingerprint: an optional position fix, an optional Wi-Fi scan
 * with its timestamp, and an optional address. Any field may be null, and equals, hashCode and
 * toString handle null fields explicitly, so partly filled fingerprints still compare and print.
 * The timestamp is a nullable Long, so an absent scan time stays distinguishable from zero.
 */
package com.nornera.android.location.visits;

import android.location.Location;

import com.nornera.android.location.models.SerializableAddress;

import java.util.Collection;
import java.util.Date;

public class OutdoorFingerprint {

    private Location gpsLocation;
    private Collection<NetworkScanResult> wifiScan;
    /**
     * Milliseconds value rendered through java.util.Date in toString; its getter is
     * package-private while its setter is public.
     */
    private Long wifiTimestamp;
    private SerializableAddress address;

    public Location getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(Location gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public Collection<NetworkScanResult> getWifiScan() {
        return wifiScan;
    }

    public void setWifiScan(Collection<NetworkScanResult> wifiScan) {
        this.wifiScan = wifiScan;
    }

    Long getWifiTimestamp() {
        return wifiTimestamp;
    }

    public void setWifiTimestamp(Long wifiTimestamp) {
        this.wifiTimestamp = wifiTimestamp;
    }

    public SerializableAddress getAddress() {
        return address;
    }

    public void setAddress(SerializableAddress address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "OutdoorFingerprint{" +
                "gpsLocation=" + ((gpsLocation != null) ? gpsLocation.toString() : "null") +
                ", wifiScan=" + ((wifiScan != null) ? wifiScanToString() : "null") +
                ", wifiTimestamp=" + ((wifiTimestamp != null) ? new Date(wifiTimestamp).toString() : "null") +
                ", address=" + ((address != null) ? address.toString() : "null") +
                '}';
    }

    /**
     * Builds "[ssid(bssid), ssid(bssid)]": each result is appended followed by ", " and the final
     * separator is then cut off, e.g. two results A/x and B/y give "[A(x), B(y)]", and an empty
     * scan gives "[]".
     */
    private String wifiScanToString() {
        if (wifiScan == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (NetworkScanResult scanResult : wifiScan) {
            builder.append(scanResult.getSsid()).append("(").append(scanResult.getBssid()).append("), ");
        }
        // Without this guard an empty scan would contain no comma, lastIndexOf would return -1,
        // and delete would throw.
        if (!wifiScan.isEmpty()) {
            builder.delete(builder.lastIndexOf(","), builder.length());
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OutdoorFingerprint that = (OutdoorFingerprint) o;

        if (gpsLocation != null ? !gpsLocation.equals(that.gpsLocation) : that.gpsLocation != null) {
            return false;
        }
        // Scan comparison uses the collection's own equals, so whether order matters depends on
        // the collection type passed in.
        if (wifiScan != null ? !wifiScan.equals(that.wifiScan) : that.wifiScan != null) {
            return false;
        }
        if (wifiTimestamp != null ? !wifiTimestamp.equals(that.wifiTimestamp) : that.wifiTimestamp != null) {
            return false;
        }
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode() {
        int result = gpsLocation != null ? gpsLocation.hashCode() : 0;
        result = 31 * result + (wifiScan != null ? wifiScan.hashCode() : 0);
        result = 31 * result + (wifiTimestamp != null ? wifiTimestamp.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }
}
