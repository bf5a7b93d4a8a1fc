/*
 * Watches Android connectivity broadcasts and publishes a NetworkConnectionEvent on the message
 * bus when the active connection changes, plus a CellInfoEvent with nearby cell data. start must
 * run first: it fetches the ConnectivityManager, registers for broadcasts delivered on the bus
 * handler thread, queues a cell read and publishes the current connection. Each broadcast is
 * reposted to the bus, turned into an event and passed through dispatchEvent, which records
 * lastEvent and drops events equal to it. pause only unregisters, while stop posts a final task
 * that reads cells once more, unregisters and leaves the component registry.
 */
package com.nornera.android.location.visits;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationContext;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver implements LifecycleComponent, Thread.UncaughtExceptionHandler
{


    /*****************************************
     * Constants
     *****************************************/

    private static final String LOG_TAG = Logger.makeTag(NetworkStateReceiver.class);


    /*****************************************
     * Properties
     *****************************************/

    private LocationContext manager;
    private ConnectivityManager connectivityManager;
    private boolean registered;
    /**
     * The last event actually published. dispatchEvent compares against it, and
     * createNoConnectivityEvent reads its type.
     */
    @AccessedByTests private NetworkConnectionEvent lastEvent;


    /*****************************************
     * Constructor
     *****************************************/


    public NetworkStateReceiver(LocationContext manager)
    {
        this.manager = manager;
    }


    /*****************************************
     * Lifecycle methods
     *****************************************/

    @Override
    public void start()
    {
        // Fetched before registering, so broadcast handling never sees it unset; before start,
        // getActiveNetworkInfo returns null.
        connectivityManager = (ConnectivityManager) manager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        registerReceiver();

        requestCellInfo();

        // Dispatch the current connection, which dispatchEvent records as the last known event
        dispatchEvent(toConnectionEvent(getActiveNetworkInfo()));
    }

    @Override
    public void stop()
    {
        manager.getMessageBus().postFinal(this, new Runnable()
        {
            @Override
            public void run()
            {
                requestCellInfo();
                unregisterReceiver();
                manager.getComponentRegistry().unregister(NetworkStateReceiver.this);
            }
        });
    }

    @Override
    public void pause()
    {
        // Pause drops the broadcast registration but keeps lastEvent, so a later start publishes
        // only if the connection differs from it.
        unregisterReceiver();
    }

    @Override
    public void release()
    {
        // Not used
    }


    /*****************************************
     * Methods
     *****************************************/

    private void registerReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Callbacks are received on the queue thread's handler instead of the main thread

        manager.getContext().registerReceiver(this, filter, "",
            manager.getMessageBus().getHandlerThread(this).getHandler());

        // The flag guards unregisterReceiver, because Android throws IllegalArgumentException when
        // a receiver that is not registered is unregistered. Without it, pause followed by stop
        // would unregister twice.
        registered = true;
    }

    private void unregisterReceiver()
    {
        if (registered)
        {
            manager.getContext().unregisterReceiver(this);
            registered = false;
        }
    }


    /*****************************************
     * Callback
     *****************************************/

    @Override
    public void onReceive(Context context, final Intent intent)
    {
        // onReceive only posts to the bus. The NetworkInfo is read inside the task, so the event
        // reflects the active network when the task runs, not when the broadcast was sent.
        manager.getMessageBus().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                NetworkInfo networkInfo = getActiveNetworkInfo();
                NetworkConnectionEvent connectionEvent = null;

                // With no active network the result depends on the extra. If EXTRA_NO_CONNECTIVITY
                // is true a disconnect event is built; otherwise the broadcast is ignored and
                // nothing is published.
                if (networkInfo != null)
                {
                    connectionEvent = toConnectionEvent(networkInfo);
                }
                else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
                {
                    connectionEvent = createNoConnectivityEvent();
                }

                if (connectionEvent != null)
                {
                    dispatchEvent(connectionEvent);
                }
            }
        });
    }

    @VisibleForTesting
    protected NetworkInfo getActiveNetworkInfo()
    {
        // Returns null before start, when the ConnectivityManager has not yet been fetched.
        return connectivityManager != null ?
            connectivityManager.getActiveNetworkInfo() : null;
    }

    private NetworkConnectionEvent toConnectionEvent(NetworkInfo networkInfo)
    {
        // A null NetworkInfo gives type 1 and state 5 here. That is how start publishes a
        // no-connection, unknown-state event when no network is active.
        int type = NetworkConnectionEvent.typeOf(networkInfo);
        int state = NetworkConnectionEvent.stateOf(networkInfo);

        NetworkConnectionEvent event;

        Context context  = this.manager.getContext();

        // Wi-Fi
        if (type == 2)
        {
            String ssid = null;

            // The identifier stays null unless NetworkUtils.canReadWifiInfo allows reading
            // WifiInfo. When it is read, the value stored as the event's ssid is the BSSID from
            // WifiInfo.
            if (NetworkUtils.canReadWifiInfo(context))
            {
                WifiInfo wifiInfo = ((WifiManager)context
                    .getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo();

                if (wifiInfo != null)
                {
                    ssid = wifiInfo.getBSSID();
                }
            }

            event = NetworkConnectionEvent.ofWifi(state, ssid);
        }
        // Mobile
        else if (type == 3)
        {
            // Type 3 only comes from a non-null NetworkInfo, so getSubtypeName below always has an
            // info to read.
            TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

            String subtype = networkInfo.getSubtypeName();
            List<String> operators = Device.getNetworkCarrierName(telephonyManager);

            event = NetworkConnectionEvent.ofMobile(state, subtype, operators);
        }
        else
        {
            event = NetworkConnectionEvent.of(type, state);
        }

        return event;
    }

    private void dispatchEvent(NetworkConnectionEvent connectionEvent)
    {
        // Publishes only when the new event differs from lastEvent in type, state or optional
        // fields. The timestamp is stamped just before publishing, so a dropped repeat leaves
        // lastEvent with its original time.
        if (connectionEvent != null && (lastEvent == null || !connectionEvent.equals(lastEvent)))
        {
            connectionEvent.setTimestamp(System.currentTimeMillis());

            lastEvent = connectionEvent;

            manager.getMessageBus().publish(connectionEvent);
        }
    }

    private void dispatchCells(CellInfoEvent cells){
        if(cells != null) {
            manager.getMessageBus().publish(cells);
        }
    }

    private NetworkConnectionEvent createNoConnectivityEvent()
    {
        // A fresh event's type is always 1, so the test below comes down to whether the last
        // published type was something other than none.
        int type = new NetworkConnectionEvent().getConnectionType();
        int state = 5;

        // For example, after a published wifi event (type 2) this returns type 2 with state 7, a
        // wifi disconnect. With no previous event, or a previous type 1, it returns type 1 with
        // state 5.
        int lastEventType = lastEvent != null ?
            lastEvent.getConnectionType() : 1;

        // Report the previous connection type as disconnected
        if (type == 1 && lastEventType != 1)
        {
            state = 7;
            type = lastEventType;
        }
        else
        {
            type = 1;
        }

        return NetworkConnectionEvent.of(type, state);
    }

    private void requestCellInfo(){
        // getAllCellInfo exists from API level 17 (JELLY_BEAN_MR1); on older devices no cell read
        // is queued at all.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            manager.getMessageBus().post(this, new Runnable() {
                @Override
                public void run() {
                    List<MobileNetworkInfo> cellsInfo = getCellInfos();

                    // An empty result publishes nothing, and getCellInfos returns an empty list
                    // rather than null.
                    if(cellsInfo != null && !cellsInfo.isEmpty()){
                        dispatchCells(new CellInfoEvent(cellsInfo));
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    protected List<MobileNetworkInfo> getCellInfos(){
        List<MobileNetworkInfo> infos = new ArrayList<>();

        // Cells of an unknown type are skipped. Any exception ends the loop, including a null
        // list; cells read before it are kept, and the rest are dropped.
        try{
            TelephonyManager tm = (TelephonyManager) manager.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            List<CellInfo> cellInfos = tm.getAllCellInfo();

            // GSM, LTE and WCDMA cells each go to the matching MobileNetworkInfo constructor,
            // while other types, such as CDMA, are skipped by the continue.
            for(CellInfo cellInfo : cellInfos){
                MobileNetworkInfo info;

                if(cellInfo instanceof CellInfoGsm){
                    info = new MobileNetworkInfo((CellInfoGsm) cellInfo);
                }else if(cellInfo instanceof CellInfoLte){
                    info = new MobileNetworkInfo((CellInfoLte) cellInfo);
                }else if(cellInfo instanceof CellInfoWcdma){
                    info = new MobileNetworkInfo((CellInfoWcdma) cellInfo);
                }else{
                    continue;
                }


                infos.add(info);
            }
        }catch (Exception e){
        }

        return infos;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Uncaught exceptions are handed to the LocationContext together with this component.
        manager.handleUncaughtException(thread, ex, this);
    }
}
