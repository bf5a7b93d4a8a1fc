package com.nornera.android.location.visits;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.nornera.android.location.ConfigLoader;
import com.nornera.android.location.EventBus;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiManager;

/** The scanner's clock is System.currentTimeMillis, which Robolectric keeps with its own in instrumented classes. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nornera.android.location.visits")
public class WifiScannerTest extends LocationSdkTestBase
{
    private ShadowWifiManager wifi;

    private void startWithWifi()
    {
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        wifi = shadowOf(manager);
        startSdk(ACCESS_FINE_LOCATION, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE);
    }

    private void request()
    {
        sdk.getMessageBus().publish(WifiListenerEvent.of(wifiHandler()));
        drain();
    }

    private void scanCompletes()
    {
        ScanResult result = new ScanResult();
        result.SSID = "cafe";
        result.BSSID = "AA:BB:CC:DD:EE:FF";
        result.level = -60;
        wifi.setScanResults(Arrays.asList(result, new ScanResult()));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        drain();
    }

    @Test
    public void scanAnswersEveryWaitingHandler()
    {
        startWithWifi();
        request();
        request();
        assertEquals("[]", received.toString());
        scanCompletes();
        assertEquals(Arrays.asList("2 results", "2 results"), received);
    }

    @Test
    public void resultsWithinTwoSecondsComeFromTheCache()
    {
        startWithWifi();
        request();
        scanCompletes();
        received.clear();
        wifi.setScanResults(Arrays.asList(new ScanResult()));
        advance(Duration.ofSeconds(2));
        request();
        assertEquals(Arrays.asList("2 results"), received);

        // Later requests scan again: here the platform reports the new results on its own.
        advance(Duration.ofSeconds(1));
        request();
        assertEquals(Arrays.asList("2 results", "1 results"), received);
    }

    @Test
    public void wifiTurningOffAnswersWaitingHandlers()
    {
        startWithWifi();
        request();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        drain();
        assertEquals(Arrays.asList("no results"), received);
    }

    @Test
    public void scanWithoutAnswerTimesOut()
    {
        startWithWifi();
        request();
        advance(Duration.ofMillis(ConfigLoader.getConfig(app).getWifiScanTimeout()));
        assertEquals(Arrays.asList(EventBus.timeout()), received);
    }
}
