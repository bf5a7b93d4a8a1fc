package com.nornera.android.location.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.location.Location;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.profile.UserApplications;

import java.io.Serializable;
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
        ConnectionEventProto.BatteryEvent proto = ConnectionEventProto.BatteryEvent.parseFrom(battery.toProto().toByteArray());
        assertEquals(15, proto.getBatteryInfo().getLevel());
        assertEquals(ConnectionEventProto.BatteryEvent.BatteryState.BATTERY_LOW, proto.getBatteryState());
        assertEquals(ConnectionEventProto.BatteryEvent.PowerConnection.POWER_DISCONNECTED, proto.getPowerConnection());
        Map<String, Serializable> map = battery.toMap();
        assertEquals("low", map.get("battery_state"));
        assertEquals("disconnected", map.get("power_connected"));
        assertEquals(15, ((Map<?, ?>) map.get("battery_info")).get("level"));
        assertFalse(new BatteryEvent(null).toProto().hasBatteryState());

        NetworkConnectionEvent mobile = NetworkConnectionEvent.ofMobile(6, "LTE", Collections.singletonList("Carrier"));
        ConnectionEventProto.ConnectionEvent event = ConnectionEventProto.ConnectionEvent.parseFrom(mobile.toProto().toByteArray());
        assertEquals(ConnectionEventProto.ConnectionType.MOBILE, event.getConnectionType());
        assertEquals(ConnectionEventProto.ConnectionState.CONNECTED, event.getConnectionState());
        assertEquals(Collections.singletonList("Carrier"), event.getNetworkOperatorsList());
        assertFalse(event.hasSsid());
        assertEquals("mobile", mobile.toMap().get("connection_type"));
        assertFalse(NetworkConnectionEvent.of(9, 7).toProto().hasConnectionType());
    }

    @Test
    public void wifiScansListAccessPointsByMacAndEntriesCarryTheFormattedMac() throws Exception
    {
        NetworkScanResult home = new NetworkScanResult("home", "AA:BB:CC:DD:EE:02", "[WPA2]", -50, 2412);
        NetworkScanResult cafe = new NetworkScanResult("cafe", "aa:bb:cc:dd:ee:01", "[ESS]", -70, 5180);
        WifiScan scan = WifiScan.fromScan(Arrays.asList(home, cafe), 1000L);

        ConnectionEventProto.WifiScan proto = ConnectionEventProto.WifiScan.parseFrom(scan.toProto().toByteArray());
        assertEquals(1000L, proto.getTimestamp());
        assertEquals(0xAABBCCDDEE01L, proto.getAccessPoints(0).getMac());
        assertEquals(-70, proto.getAccessPoints(0).getLevel());
        assertEquals(0xAABBCCDDEE02L, proto.getAccessPoints(1).getMac());
        List<?> aps = (List<?>) scan.toMap().get("aps");
        assertEquals(0xAABBCCDDEE01L, ((Map<?, ?>) aps.get(0)).get("mac"));

        WifiApEntryProto.Entry entry = new WifiApEntry(cafe).toProto();
        assertEquals("AA:BB:CC:DD:EE:01", entry.getMacAddress());
        assertEquals("cafe", entry.getName());
    }

    @Test
    public void cellsAppsAndLocationsMapUnderTheirKeys() throws Exception
    {
        MobileNetworkInfo cell = new MobileNetworkInfo(CellInfoLteBuilder.newBuilder()
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("724").setMnc("05").setCi(1234).setTac(56).build())
            .build());
        Map<?, ?> cellMap = (Map<?, ?>) ((List<?>) CellInfoMapper.toMapList(Collections.singletonList(cell))
            .get("mobile_network_info")).get(0);
        assertEquals(1234, cellMap.get("cell_id"));
        assertEquals(56, cellMap.get("area_code"));
        assertEquals(724, cellMap.get("mnn"));
        assertEquals(5, cellMap.get("mnc"));
        assertEquals("lte", cellMap.get("network_type"));

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        UserApplications apps = new UserApplications(RuntimeEnvironment.getApplication());
        List<InstalledAppsProto.InstalledApp> appList = InstalledAppsMapper.toAppInfoList(apps);
        assertTrue(appList.contains(InstalledAppsProto.InstalledApp.newBuilder().setPackageName("com.example.maps").build()));
        assertEquals(appList.size(), ((List<?>) InstalledAppsMapper.toMap(apps).get("ipn")).size());

        Location location = new Location("gps");
        location.setLatitude(-23.5);
        location.setLongitude(-46.6);
        location.setAccuracy(12f);
        assertEquals("gps", LocationMapper.toMap(location).get("location_provider"));
        assertEquals(-46.6, LocationMapper.toJson(location).getDouble("lng"), 0);
        location.setLatitude(Double.NaN);
        try
        {
            LocationMapper.toJson(location);
            throw new AssertionError("NaN was mapped");
        }
        catch (InvalidMappingException expected)
        {
        }
    }

    @Test
    public void fingerprintsAndScanResultsGoToJsonAndBack() throws Exception
    {
        NetworkScanResult result = new NetworkScanResult("home", "AA:BB:CC:DD:EE:02", "[WPA2]", -50, 2412);
        result.setConnected(true);
        result.setTimestamp(5000L);
        JSONObject resultJson = result.parseToJSON();
        assertEquals("aa:bb:cc:dd:ee:02", resultJson.getString("bid"));
        assertEquals(5000L, resultJson.getLong("ap_ts"));
        assertEquals(result, new NetworkScanResult(resultJson));

        OutdoorFingerprint fingerprint = OutdoorFingerprintJson.fromJson(new JSONObject(
            "{\"lat\":1.5,\"lng\":2.5,\"acc\":20,\"loc_time\":7,\"bssids_time\":9,"
                + "\"scan_results\":[" + resultJson + ",{\"lv\":\"loud\"}],\"address\":{\"postal_code\":\"12345\"}}"));
        assertEquals(2.5, fingerprint.getGpsLocation().getLongitude(), 0);
        assertEquals(Collections.singletonList(result), fingerprint.getWifiScan());
        assertEquals("12345", OutdoorFingerprintJson.toJson(fingerprint).getJSONObject("address").getString("postal_code"));
        assertEquals(9L, OutdoorFingerprintJson.toJson(fingerprint).getLong("bssids_time"));

        RawVisitEvent visit = new RawVisitEvent();
        OutdoorFingerprint latest = visit.getLatestFingerprint();
        visit.addFingerprint(fingerprint);
        assertSame(fingerprint, visit.getLatestFingerprint());
        assertEquals(Arrays.asList(latest, fingerprint), visit.getFingerprints());
    }
}
