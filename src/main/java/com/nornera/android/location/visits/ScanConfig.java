/*
 * Scan settings model read through JsonableModel: timeouts and intervals in milliseconds plus two
 * provider switches, each field bound to a JSON key by @JsonField. The constructor loads the
 * defaults, and equals, hashCode and toString cover all seven fields.
 */
package com.nornera.android.location.visits;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

public final class ScanConfig extends JsonableModel
{


    /*****************************************
     * Constants
     *****************************************/

    private static final long DEFAULT_GPS_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(30L);
    /**
     * Thirty minutes is 1800000 ms between GPS scans, against a GPS scan timeout of 30000 ms on
     * the line above.
     */
    private static final long DEFAULT_GPS_SCAN_INTERVAL = TimeUnit.MINUTES.toMillis(30L);

    /**
     * Coarse scans default to every 300000 ms and fine scans to every 10000 ms, a ratio of 30 to
     * 1.
     */
    private static final long DEFAULT_COARSE_SCAN_INTERVAL = TimeUnit.MINUTES.toMillis(5L);
    private static final long DEFAULT_FINE_SCAN_INTERVAL = TimeUnit.SECONDS.toMillis(10L);

    private static final long DEFAULT_WIFI_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(15L);


    /*****************************************
     * Properties
     *****************************************/

    @JsonField(key = "gps_scan_timeout")
    @VisibleForTesting
    long gpsScanTimeout;

    @JsonField(key = "gps_scan_inter")
    @VisibleForTesting
    long gpsScanInterval;

    @JsonField(key = "coarse_loc_scan_inter")
    @VisibleForTesting
    long coarseLocationScanInterval;

    @JsonField(key = "fine_loc_scan_inter")
    @VisibleForTesting
    long fineLocationScanInterval;

    /**
     * Defaults to false, while the network provider switch below defaults to true.
     */
    @JsonField(key = "gps_prov_enabled")
    @VisibleForTesting
    boolean gpsProviderEnabled;

    @JsonField(key = "net_prov_enabled")
    @VisibleForTesting
    boolean networkProviderEnabled;

    @JsonField(key = "wifi_scan_timeout")
    @VisibleForTesting
    long wifiScanTimeout;


    /*****************************************
     * Constructor & Management
     *****************************************/

    public ScanConfig()
    {
        // A new ScanConfig holds the default values straight away.
        resetDefaults();
    }


    /*****************************************
     * Public API
     *****************************************/

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }


    /*****************************************
     * Methods
     *****************************************/

    protected void resetDefaults()
    {
        // Defaults are a wifi timeout of 15000 ms, a GPS timeout of 30000 ms, a GPS interval of
        // 1800000 ms, a coarse interval of 300000 ms and a fine interval of 10000 ms, with the
        // network provider on and GPS off. Because the class is final, protected access reaches
        // only code in this package.
        wifiScanTimeout = DEFAULT_WIFI_SCAN_TIMEOUT;

        gpsScanTimeout = DEFAULT_GPS_SCAN_TIMEOUT;
        gpsScanInterval = DEFAULT_GPS_SCAN_INTERVAL;

        coarseLocationScanInterval = DEFAULT_COARSE_SCAN_INTERVAL;
        fineLocationScanInterval = DEFAULT_FINE_SCAN_INTERVAL;

        networkProviderEnabled = true;
        gpsProviderEnabled = false;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;

        if (this == o)
        {
            result = true;
        }
        else if (o != null && getClass() == o.getClass())
        {
            ScanConfig that = (ScanConfig) o;

            // Compares all seven fields by value; the order only decides which mismatch ends the
            // check, not the result.
            if (gpsScanTimeout == that.gpsScanTimeout &&
                gpsScanInterval == that.gpsScanInterval &&
                coarseLocationScanInterval == that.coarseLocationScanInterval &&
                fineLocationScanInterval == that.fineLocationScanInterval &&
                gpsProviderEnabled == that.gpsProviderEnabled &&
                networkProviderEnabled == that.networkProviderEnabled)
            {
                result = wifiScanTimeout == that.wifiScanTimeout;
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Each long is folded to an int by XORing its halves, and each boolean counts as 1 or 0.
        // These are combined with the multiplier 31 over the same fields as equals, so equal
        // configs hash equally.
        int result = (int) (gpsScanTimeout ^ (gpsScanTimeout >>> 32));
        result = 31 * result + (int) (gpsScanInterval ^ (gpsScanInterval >>> 32));
        result = 31 * result + (int) (coarseLocationScanInterval ^ (coarseLocationScanInterval >>> 32));
        result = 31 * result + (int) (fineLocationScanInterval ^ (fineLocationScanInterval >>> 32));
        result = 31 * result + (gpsProviderEnabled ? 1 : 0);
        result = 31 * result + (networkProviderEnabled ? 1 : 0);
        result = 31 * result + (int) (wifiScanTimeout ^ (wifiScanTimeout >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        // Labels carry an "m" prefix and differ from both the field names and the JSON keys, so
        // log lines cannot be matched to JSON keys by text alone.
        return "ScanConfig{" +
            "mGpsScanTimeout=" + gpsScanTimeout +
            ", mGpsScanInterval=" + gpsScanInterval +
            ", mCoarseLocationScanInterval=" + coarseLocationScanInterval +
            ", mFineLocationScanInterval=" + fineLocationScanInterval +
            ", mGpsProviderEnabled=" + gpsProviderEnabled +
            ", mNetworkProviderEnabled=" + networkProviderEnabled +
            ", mWifiScanTimeout=" + wifiScanTimeout +
            '}';
    }
}
