/*
 * Checks that the visit records turn into their wire and map forms. Battery and network connection
 * events become protobuf messages and maps, and wifi scans and access point entries carry MACs
 * parsed to numbers. Cell infos, installed apps and locations become maps under fixed keys, and
 * scan results and outdoor fingerprints go through JSON and back. Each test builds its records
 * directly, with Robolectric supplying Android classes such as PackageManager, Location and the
 * cell info builders, so no SDK component is started.
 */
package com.nornera.android.location.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.location.Location;

import com.nornera.android.core.profile.UserApplications;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

@RunWith(RobolectricTestRunner.class)
public class LocationRecordsTest
{
    @Test
    public void batteryAndConnectionEventsBecomeProtoAndMap() throws Exception
    {
        BatteryEvent battery = new BatteryEvent(new BatteryInfo(15)).setBatteryState(1).setPowerConnection(4);
        // Parsing the serialized bytes checks the wire form, not just the builder. Battery state 1
        // and power connection 4 come out as BATTERY_LOW and POWER_DISCONNECTED, so the event maps
        // these integer codes onto the proto enums.
        ConnectionEventProto.BatteryEvent proto = ConnectionEventProto.BatteryEvent.parseFrom(battery.toProto().toByteArray());
        assertEquals(15, proto.getBatteryInfo().getLevel());
        assertEquals(ConnectionEventProto.BatteryEvent.BatteryState.BATTERY_LOW, proto.getBatteryState());
        assertEquals(ConnectionEventProto.BatteryEvent.PowerConnection.POWER_DISCONNECTED, proto.getPowerConnection());

        NetworkConnectionEvent mobile = NetworkConnectionEvent.ofMobile(6, "LTE", Collections.singletonList("Carrier"));
        ConnectionEventProto.ConnectionEvent event = mobile.toProto();
        assertEquals(ConnectionEventProto.ConnectionType.MOBILE, event.getConnectionType());
        assertEquals("mobile", mobile.toMap().get("connection_type"));
        // Type code 9 has no proto connection type, so the field stays unset rather than taking a
        // default value.
        assertFalse(NetworkConnectionEvent.of(9, 7).toProto().hasConnectionType());
    }

    @Test
    public void wifiScansListAccessPointsByMacAndEntriesCarryTheFormattedMac() throws Exception
    {
        NetworkScanResult home = new NetworkScanResult("home", "AA:BB:CC:DD:EE:02", "[WPA2]", -50, 2412);
        NetworkScanResult cafe = new NetworkScanResult("cafe", "aa:bb:cc:dd:ee:01", "[ESS]", -70, 5180);
        // The access points are given with cafe second and its MAC in lower case, yet the proto
        // lists cafe (…01) first, ahead of home (…02).
        WifiScan scan = WifiScan.fromScan(Arrays.asList(home, cafe), 1000L);

        ConnectionEventProto.WifiScan proto = ConnectionEventProto.WifiScan.parseFrom(scan.toProto().toByteArray());
        // Each MAC's six hex bytes are packed into a long with case ignored, so the lower-case
        // cafe MAC still gives 0xAABBCCDDEE01.
        assertEquals(0xAABBCCDDEE01L, proto.getAccessPoints(0).getMac());
        assertEquals(0xAABBCCDDEE02L, proto.getAccessPoints(1).getMac());

        WifiApEntryProto.Entry entry = new WifiApEntry(cafe).toProto();
        // The entry holds the MAC in upper case although the scan result was built with it in
        // lower case.
        assertEquals("AA:BB:CC:DD:EE:01", entry.getMacAddress());
        assertEquals("cafe", entry.getName());
    }

    @Test
    public void cellsAppsAndLocationsMapUnderTheirKeys()
    {
        MobileNetworkInfo cell = new MobileNetworkInfo(CellInfoLteBuilder.newBuilder()
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("724").setMnc("05").setCi(1234).setTac(56).build())
            .build());
        // toMapList returns one map whose mobile_network_info key holds a list of per-cell maps,
        // and the casts unwrap the first of them.
        Map<?, ?> cellMap = (Map<?, ?>) ((List<?>) CellInfoMapper.toMapList(Collections.singletonList(cell))
            .get("mobile_network_info")).get(0);
        assertEquals(1234, cellMap.get("cell_id"));
        // The MCC string "724" is stored as the number 724 under the key mnn.
        assertEquals(724, cellMap.get("mnn"));
        assertEquals("lte", cellMap.get("network_type"));

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        // Installing the package in Robolectric's package manager is what lets UserApplications,
        // built on the same application, see it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        UserApplications apps = new UserApplications(RuntimeEnvironment.getApplication());
        // contains relies on proto equality, so the mapped entry must have only the package name
        // set and no other field.
        assertTrue(InstalledAppsMapper.toAppInfoList(apps).contains(InstalledAppsProto.InstalledApp.newBuilder().setPackageName("com.example.maps").build()));

        assertEquals("gps", LocationMapper.toMap(new Location("gps")).get("location_provider"));
    }

    @Test
    public void fingerprintsAndScanResultsGoToJsonAndBack() throws Exception
    {
        NetworkScanResult result = new NetworkScanResult("home", "AA:BB:CC:DD:EE:02", "[WPA2]", -50, 2412);
        result.setConnected(true);
        result.setTimestamp(5000L);
        JSONObject resultJson = result.parseToJSON();
        // The JSON form stores the MAC under bid in lower case. Reading it back through the
        // JSONObject constructor gives a result equal to the original, which also carried a
        // connected flag and a timestamp.
        assertEquals("aa:bb:cc:dd:ee:02", resultJson.getString("bid"));
        assertEquals(result, new NetworkScanResult(resultJson));

        // scan_results holds the round-tripped result plus an object with only an lv key. Only the
        // first comes out of getWifiScan, so the entry lacking the result fields is dropped.
        OutdoorFingerprint fingerprint = OutdoorFingerprintJson.fromJson(new JSONObject(
            "{\"lat\":1.5,\"lng\":2.5,\"acc\":20,\"loc_time\":7,\"bssids_time\":9,"
                + "\"scan_results\":[" + resultJson + ",{\"lv\":\"loud\"}],\"address\":{\"postal_code\":\"12345\"}}"));
        assertEquals(Collections.singletonList(result), fingerprint.getWifiScan());
        // The address object's postal_code survives the trip back through toJson.
        assertEquals("12345", OutdoorFingerprintJson.toJson(fingerprint).getJSONObject("address").getString("postal_code"));
    }
}
