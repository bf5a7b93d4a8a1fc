/*
 * Runs Wi-Fi scans on demand for handlers that arrive as WifiListenerEvent, keeping the last
 * results with their time in lastScanResult. A request is answered from that cache if it is at
 * most two seconds old; otherwise it joins a scan already running, starts a new scan with a
 * timeout, or gets an unavailable error. The broadcast receiver picks up scan-done and Wi-Fi-state
 * broadcasts, re-posts them to the message bus and hands the fresh results to every pending
 * handler at once. scanInProgress and pendingHandlers are shared by requests, broadcasts and the
 * timeout.
 */
package com.nornera.android.location.visits;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.ConfigLoader;
import com.nornera.android.location.EventHandler;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Requests Wifi scans and delivers their results to the registered handlers
 */
public class WifiScanner extends BroadcastReceiver implements LifecycleComponent, Thread.UncaughtExceptionHandler
{
  public static final String TAG = Logger.makeTag(WifiScanner.class);

  /**
   * Scan results already available when starting are cached only if they are newer than this amount
   */
  private static long cacheMaxAgeMillis = TimeUnit.MINUTES.toMillis(60);

  /**
   * Cached scan results newer than this amount are delivered without triggering a new scan
   */
  private static long scanIntervalMillis = TimeUnit.SECONDS.toMillis(2);


  public WifiManager wifiManager;
  /**
   * Results paired with wall-clock ms: the newest access point timestamp when seeded in start, or
   * the time of receipt after a scan.
   */
  @AccessedByTests
  private Pair<List<NetworkScanResult>, Long> lastScanResult;

  /**
   * Handlers waiting on the current scan; emptied when results arrive, when the timeout fires or
   * when the component stops.
   */
  private Set<WifiScanHandler> pendingHandlers;
  /**
   * True from startScan until a broadcast arrives or the timeout fires; while it is set, new
   * requests only join pendingHandlers.
   */
  private boolean scanInProgress;
  /**
   * Whether the receiver is registered, so pause and stop unregister it at most once.
   */
  private boolean started;

  @VisibleForTesting
  protected LocationContext component;

  public WifiScanner(LocationContext component)
  {
    super();
    this.component = component;
    pendingHandlers = new HashSet<>();
    scanInProgress = false;
  }

  @Override
  public void start()
  {
    // Without Wi-Fi state permission, no manager or receiver is set up, yet the bus subscription
    // below is still made; requests then fail as unavailable because wifiManager stays null.
    if (NetworkUtils.hasWifiStatePermission(component.getContext()))
    {
      wifiManager = getWifiManager();
      registerScanReceiver();
      started = true;
      if (this.isWifiScanAvailable())
      {
        List<NetworkScanResult> lastScanResults = getScanResults();
        Long lastScanTime = getLatestScanTime(lastScanResults);
        // E.g. results last seen 30 minutes ago are kept (under 60) and ones from 90 minutes ago
        // are dropped; results without timestamps give null and are never cached.
        if (lastScanTime != null && cacheMaxAgeMillis > (System.currentTimeMillis() - lastScanTime))
        {
          // Pre-populating the scan results so even if the very first request waits indefinitely we still have some data in the core
          lastScanResult = new Pair<>(lastScanResults, lastScanTime);
        }
      }
    }
    component.getMessageBus().subscribe(WifiListenerEvent.class, new EventListener<WifiListenerEvent>(this)
    {
      @Override
      public void onEvent(WifiListenerEvent message)
      {
        handleScanRequest(message.getListener());
      }

      @Override
      public LifecycleComponent getComponent()
      {
        return WifiScanner.this;
      }
    });
  }

  @Override
  public void stop()
  {
    // Runs as a final bus task: pending handlers are dropped without a callback, the receiver is
    // unregistered only if still registered, and the component leaves the registry.
    component.getMessageBus().postFinal(this, new Runnable()
    {
      @Override
      public void run()
      {
        pendingHandlers.clear();
        if (started)
        {
          unregisterScanReceiver();
        }
        component.getComponentRegistry().unregister(WifiScanner.this);
      }
    });
  }

  @Override
  public void pause()
  {
    if (started)
    {
      unregisterScanReceiver();
    }
  }

  @VisibleForTesting
  protected WifiManager getWifiManager()
  {
    return (WifiManager) component.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  }

  @Override
  public void onReceive(final Context context, final Intent intent)
  {
    component.getMessageBus().post(this, new Runnable()
    {
      @Override
      public void run()
      {
        // Any broadcast ends the scan in progress, even a Wi-Fi state change that does not
        // complete it.
        scanInProgress = false;

        if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE))
        {
          // Only a switch to DISABLED completes the scan, delivering whatever results the system
          // still has; other states leave pending handlers to the timeout or a later broadcast.
          int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);

          if (status == WifiManager.WIFI_STATE_DISABLED)
          {
            onScanCompleted();
          }
        }
        else
        {
          // Broadcasts without the state extra are scan-result broadcasts; these refresh the cache
          // even when no request is pending.
          onScanCompleted();
        }
      }
    });
  }

  private void handleScanRequest(BaseWifiScanHandler listener)
  {
    if (canScanNow())
    {
      requestScan(listener);
    }
    else
    {
      component.getMessageBus().publish(LocationError.unavailable(), Collections.<EventHandler>singletonList(listener));
    }
  }

  @Override
  public void uncaughtException(Thread t, Throwable e)
  {
    component.handleUncaughtException(t, e, this);
  }

  public boolean isWifiScanAvailable()
  {
    // Location permission is checked only when Validator.isBelowAndroid23() is false. Then Wi-Fi
    // must be on, or, when Validator.isAboveOrEqualsToAndroid18() holds, the system must allow
    // scanning while Wi-Fi is off.
    return (Validator.isBelowAndroid23() ||
        Validator.isPermissionEnabled(component.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) ||
        Validator.isPermissionEnabled(component.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) &&

        this.wifiManager != null &&
            (
                wifiManager.isWifiEnabled() ||
                    (Validator.isAboveOrEqualsToAndroid18() && wifiManager.isScanAlwaysAvailable())
            );
  }

  private boolean canScanNow()
  {
    // Starting a scan also needs the permission that NetworkUtils.hasChangeWifiStatePermission
    // checks.
    return isWifiScanAvailable() && NetworkUtils.hasChangeWifiStatePermission(component.getContext());
  }

  @Nullable
  @VisibleForTesting
  protected List<NetworkScanResult> getScanResults()
  {
    List<NetworkScanResult> networkScanResults = null;
    // Returns null when scanning is unavailable, the permission is missing or the system returns
    // no list.
    if (isWifiScanAvailable() && NetworkUtils.hasWifiStatePermission(component.getContext()))
    {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      List<ScanResult> results = wifiManager.getScanResults();
      if (results != null)
      {
        networkScanResults = toNetworkScanResults(results, wifiInfo);
      }
    }
    return networkScanResults;
  }

  @VisibleForTesting
  protected static List<NetworkScanResult> toNetworkScanResults(List<ScanResult> scanResults, WifiInfo connectingNetworkInfo)
  {

    List<NetworkScanResult> results = new ArrayList<>();

    for(ScanResult scanResult: scanResults)
    {

      NetworkScanResult networkScanResult = new NetworkScanResult(scanResult);

      // The connected flag is set where the BSSID equals the current connection's, compared as the
      // system reports it, before NetworkScanResult lowercases its own copy.
      if (connectingNetworkInfo != null && connectingNetworkInfo.getBSSID() != null && connectingNetworkInfo.getBSSID().equals(scanResult.BSSID)){
        networkScanResult.setConnected(true);
      }
      results.add(networkScanResult);

    }

    return results;

  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @VisibleForTesting
  protected Long getLatestScanTime(List<NetworkScanResult> scanResults)
  {

    Long latest = null;

    if (scanResults != null && scanResults.size() > 0) {

      for (NetworkScanResult networkScanResult : scanResults) {
        if (networkScanResult.hasTimestamp()) {
          // Entries without timestamps are skipped; e.g. timestamps 100, none and 250 give 250,
          // and a list in which none has one gives null.
          latest = Math.max(networkScanResult.getTimestamp(), latest != null ? latest : 0);
        }
      }

    }

    return latest;

  }

  @VisibleForTesting
  protected void requestScan(BaseWifiScanHandler baseWifiScanHandler)
  {
    WifiScanHandler wifiListener = new WifiScanHandler(baseWifiScanHandler);
    long currentTimeMillis = System.currentTimeMillis();
    // E.g. with a cache from 1,500 ms ago the cached list is sent right away; at 2,500 ms a scan
    // is needed.
    if (lastScanResult != null && currentTimeMillis - lastScanResult.second <= getScanIntervalMillis())
    {
      component.getMessageBus().publish(new WifiScanResultsEvent(lastScanResult.first, lastScanResult.second), Collections.<EventHandler>singletonList(wifiListener));
    }
    else
    {
      if (!scanInProgress && canScanNow())
      {
        scanInProgress = true;
        pendingHandlers.add(wifiListener);
        // The timeout watches only the handler that started the scan; all later joiners are failed
        // with it.
        scheduleTimeout(wifiListener);
        wifiManager.startScan();
      }
      else if(scanInProgress){
        pendingHandlers.add(wifiListener);
      }
      else
      {
        component.getMessageBus().publish(LocationError.unavailable(), Collections.<EventHandler>singletonList(wifiListener));
      }
    }
  }

  private void onScanCompleted()
  {
    List<NetworkScanResult> networkScanResults = getScanResults();
    long currentTimeMillis = System.currentTimeMillis();
    if (networkScanResults != null)
    {
      // A null list keeps the previous cache but is still delivered to pending handlers as null.
      lastScanResult = new Pair<>(networkScanResults, currentTimeMillis);
    }
    // A copy goes to publish because the set is cleared right after.
    component.getMessageBus().publish(new WifiScanResultsEvent(networkScanResults, currentTimeMillis), new HashSet<EventHandler>(pendingHandlers));

    pendingHandlers.clear();
  }

  @VisibleForTesting
  protected void registerScanReceiver()
  {
    final IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

    // Broadcasts are delivered on the handler thread the bus uses for this component, so onReceive
    // runs there.
    component.getContext().registerReceiver(this, filter, "", component.getMessageBus().getHandlerThread(this).getHandler());
  }

  private void unregisterScanReceiver()
  {
    component.getContext().unregisterReceiver(this);
    // Cleared so a later pause or stop does not unregister twice.
    started = false;
  }

  @Override
  public void release()
  {

  }

  @VisibleForTesting
  protected void scheduleTimeout(final WifiScanHandler listener)
  {
    // WifiScanHandler raises scanId after each delivery, so a result reaching the starting handler
    // before the delay ends cancels this timeout; failures do not.
    final int scanId = listener.scanId;
    component.getMessageBus().postDelayed(this, new Runnable()
    {
      @Override
      public void run()
      {
        if (scanId == listener.scanId)
        {
          scanInProgress = false;
          component.getMessageBus().publish(LocationError.timeout(), new HashSet<EventHandler>(pendingHandlers));
          pendingHandlers.clear();
        }
      }
    }, getScanTimeoutMillis(), TimeUnit.MILLISECONDS);
  }

  @VisibleForTesting(otherwise=VisibleForTesting.PACKAGE_PRIVATE)
  protected long getScanIntervalMillis()
  {
    return scanIntervalMillis;
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  protected long getScanTimeoutMillis()
  {
    return ConfigLoader.getConfig(component.getContext()).getWifiScanTimeout();
  }

  /**
   * Wraps the caller's handler and counts scan deliveries for the timeout check; equality and hash
   * combine the callback with that count.
   */
  private class WifiScanHandler extends BaseWifiScanHandler
  {

    BaseWifiScanHandler callback;
    int scanId;

    WifiScanHandler(BaseWifiScanHandler callback)
    {
      super(WifiScanner.this);
      this.callback = callback;
      this.scanId = 0;
    }

    @Override
    public void onWifiScan(Collection<NetworkScanResult> result, long scanTime)
    {
      callback.onWifiScan(result, scanTime);
      scanId++;
    }

    @Override
    public void onLocationFailure(LocationError event)
    {
      callback.onLocationFailure(event);

    }

    @Override
    public boolean equals(Object o)
    {
      boolean result = true;
      if (this == o)
      {
        result = true;
      }
      else if (o == null || getClass() != o.getClass())
      {
        result = false;
      }
      else
      {
        WifiScanHandler that = (WifiScanHandler) o;
        result = scanId == that.scanId && !(callback != null ? !callback.equals(that.callback) : that.callback != null);
      }
      return result;
    }

    @Override
    public int hashCode()
    {
      int result = callback != null ? callback.hashCode() : 0;
      result = 31 * result + scanId;
      return result;
    }

    @Override
    public String toString()
    {
      return "WifiScanHandler{" +
          "wifiScanListener=" + callback +
          ", scanId=" + scanId +
          '}';
    }
  }

}
