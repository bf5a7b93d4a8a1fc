package com.nornera.android.location.visits;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest extends LocationSdkTestBase
{
    private void connect(int type)
    {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
            : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void broadcast(boolean noConnectivity)
    {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        drain();
    }

    /** Type and state codes of the connection events received. */
    private List<String> connections()
    {
        List<String> codes = new ArrayList<>();
        for (Object event : received)
        {
            NetworkConnectionEvent connection = (NetworkConnectionEvent) event;
            assertTrue(connection.getTimestamp() > 0);
            codes.add(connection.connectionType + "/" + connection.connectionState);
        }
        return codes;
    }

    @Test
    public void connectivityChangeBecomesOneEvent()
    {
        connect(ConnectivityManager.TYPE_WIFI);
        startSdk(ACCESS_FINE_LOCATION);
        subscribe(NetworkConnectionEvent.class);
        connect(ConnectivityManager.TYPE_MOBILE);
        broadcast(false);
        assertEquals(Arrays.asList("3/6"), connections());
    }

    @Test
    public void repeatsAreDroppedAndALostConnectionIsTheLastTypeDisconnected()
    {
        connect(ConnectivityManager.TYPE_WIFI);
        startSdk(ACCESS_FINE_LOCATION);
        subscribe(NetworkConnectionEvent.class);
        broadcast(false);
        assertEquals("[]", received.toString());

        connect(-1);
        broadcast(false);
        assertEquals("[]", received.toString());
        broadcast(true);
        broadcast(true);
        assertEquals(Arrays.asList("2/7"), connections());
    }

    @Test
    public void cellInfosArePublishedAtStartAndStop()
    {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
            .setAllCellInfo(Arrays.<CellInfo>asList(CellInfoLteBuilder.newBuilder().build()));
        startSdk(ACCESS_FINE_LOCATION);
        subscribe(CellInfoEvent.class);
        NetworkStateReceiver receiver = new NetworkStateReceiver(sdk);
        sdk.start(receiver);
        drain();
        assertEquals(1, received.size());
        assertEquals(1, ((CellInfoEvent) received.get(0)).getCells().size());

        receiver.stop();
        drain();
        assertEquals(2, received.size());
        assertFalse(sdk.getComponentRegistry().isActive(receiver));
    }
}
