/*
 * Covers three things the SDK reads from the device. First, the request parameters built by
 * RequestParamsFactory and written into JSON, a proto request and a map. Second, the scan, visit
 * and idle service configs with their defaults and JSON keys. Third, the shared authentication id
 * and client id, the debuggable check, and module validity tied to the core SDK module. Each test
 * changes the Robolectric package manager or the application flags before calling, since the
 * factory and checks pick these up when called.
 */
package com.nornera.android.location.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.exception.InvalidMappingException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsConfigsIdentityTest
{
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestParamsCarryTheGrantedPermissionsAndPlayServicesInJsonProtoAndMap() throws Exception
    {
        // The app requests fine location and wifi state but only fine is granted. The JSON lists
        // both permissions, while the map's runtime_permissions holds only the granted one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
            new String[] {FINE, Manifest.permission.ACCESS_WIFI_STATE};
        shadowOf(app).grantPermissions(FINE);
        JSONObject withoutPlayServices = new JSONObject();
        // Built before Play services is installed, the params write no google_aid key at all.
        RequestParamsFactory.create(app).fillJson(withoutPlayServices);
        assertFalse(withoutPlayServices.has("google_aid"));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 230000;
        // Installing com.google.android.gms is what the factory treats as Play services being
        // present, and its versionCode 230000 is reported in both the JSON and the proto.
        shadowOf(app.getPackageManager()).installPackage(playServices);

        // The factory is called again after the install so that it sees the new package.
        SdkRequestParams params = RequestParamsFactory.create(app);

        JSONObject json = new JSONObject();
        params.fillJson(json);
        assertEquals(2, json.getJSONArray("permissions").length());
        assertTrue(json.getBoolean("has_google_play_services"));
        assertEquals(230000, json.getInt("google_play_services_version"));
        assertTrue(json.getBoolean("has_google_play_ads"));
        // A fresh create gives the same mGoogleAId as the one written, so the id is stable across
        // calls.
        assertEquals(RequestParamsFactory.create(app).mGoogleAId, json.getString("google_aid"));
        assertTrue(json.getBoolean("ad_tracking_enabled"));

        LocationProto.Request.Builder builder = LocationProto.Request.newBuilder();
        params.fillProto(builder);
        LocationProto.Request request = builder.build();
        assertEquals(Platform.PlatformType.ANDROID, request.getPlatform());
        assertEquals(230000, request.getSdkInfo().getGooglePlayServicesVersion());
        // The proto carries the same ilm_id as the JSON, and it also equals mNorneRaId of a fresh
        // params object.
        assertEquals(json.getString("ilm_id"), request.getIlmId());

        Map<String, Serializable> map = new HashMap<>();
        params.fillMap(map);
        assertEquals(Collections.singletonList(FINE), map.get("runtime_permissions"));
        assertEquals(request.getIlmId(), RequestParamsFactory.create(app).mNorneRaId);
    }

    @Test
    public void configsStartAtTheirDefaultsAndReadAndWriteTheirJsonKeys() throws Exception
    {
        ScanConfig scan = new ScanConfig();
        assertFalse(scan.isGpsProviderEnabled());
        scan.parseFromJSON(new JSONObject("{\"gps_prov_enabled\":true,\"wifi_scan_timeout\":5000}"));
        assertTrue(scan.isGpsProviderEnabled());
        assertEquals(5000, scan.getWifiScanTimeout());
        JSONObject scanJson = scan.parseToJSON();
        // parseToJSON writes all seven settings, not only the two that were read, and parsing that
        // output into a fresh config gives an equal one.
        assertEquals(7, scanJson.length());
        ScanConfig copy = new ScanConfig();
        copy.parseFromJSON(scanJson);
        assertEquals(scan, copy);

        VisitManagerConfig visits = new VisitManagerConfig();
        visits.parseFromJSON(new JSONObject("{\"max_radius\":2000}"));
        assertEquals(2000, visits.getGeofenceMaxRadius());
        // latency was never given, so it is written out as the default sleep latency.
        assertEquals(VisitManagerConfig.DEFAULT_SLEEP_LATENCY, visits.parseToJSON().getLong("latency"));

        IdleServiceConfig idle = new IdleServiceConfig();
        assertEquals(180000, idle.getIdleServiceLatency());
        try
        {
            // A string where idle_serv_ls expects a number makes parseFromJSON throw
            // InvalidMappingException. Reaching the next line means the text was accepted, which
            // fails the test.
            idle.parseFromJSON(new JSONObject("{\"idle_serv_ls\":\"soon\"}"));
            throw new AssertionError("a text latency was read");
        }
        catch (InvalidMappingException expected)
        {
        }
    }

    @Test
    public void theSdkSharesOneIdKeepsItsClientIdAndTiesModulesToTheCore() throws Exception
    {
        // Clearing the shared id makes the next get create one, and the following call returns
        // that same object.
        AuthenticationIdProvider.setAuthenticationId(null);
        AuthenticationId shared = AuthenticationIdProvider.getAuthenticationId(app);
        assertSame(shared, AuthenticationIdProvider.getAuthenticationId(app));
        // The client id is empty before initWithClientId. Once set, it survives clearing the
        // shared id, so it is held apart from that object.
        assertEquals("", AuthenticationIdProvider.getClientId2(app));
        AuthenticationIdProvider.initWithClientId(app, "client-1");
        assertEquals("client-1", AuthenticationIdProvider.getClientId2(app));
        AuthenticationIdProvider.setAuthenticationId(null);
        assertEquals("client-1", AuthenticationIdProvider.getClientId2(app));

        // Setting FLAG_DEBUGGABLE on the app's info is what makes the check report a development
        // environment.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(LocationSdk.isDevelopmentEnvironment2(app));

        LocationSdk.NamedModule module = new LocationSdk.NamedModule("Test");
        assertTrue(module.isValid());
        Module sdk = Environment.CoreModulesManager.SDK;
        Field valid = Module.class.getDeclaredField("valid");
        valid.setAccessible(true);
        // A named module's validity follows the core SDK module, so invalidating the core module
        // invalidates it. The finally block resets the private valid field by reflection;
        // otherwise the shared core module would stay invalid for every later test in the run.
        try
        {
            sdk.setInvalid();
            assertFalse(module.isValid());
        }
        finally
        {
            valid.setBoolean(sdk, true);
        }
    }
}
