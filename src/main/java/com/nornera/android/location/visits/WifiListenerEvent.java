/*
 * Wraps a BaseWifiScanHandler as a bus event; WifiScanner subscribes to this type and answers each
 * one with cached results, a new scan or an unavailable error.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

public class WifiListenerEvent implements Event
{

  private BaseWifiScanHandler listener;

  private WifiListenerEvent(BaseWifiScanHandler listener)
  {
    this.listener = listener;
  }

  public static WifiListenerEvent of(BaseWifiScanHandler baseWifiScanHandler)
  {
    return new WifiListenerEvent(baseWifiScanHandler);
  }

  public BaseWifiScanHandler getListener()
  {
    return listener;
  }
}
