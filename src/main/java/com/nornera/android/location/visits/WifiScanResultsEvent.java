/*
 * Delivers one Wi-Fi scan outcome to handlers: the results, which WifiScanner passes as null when
 * it could not read them, and the wall-clock milliseconds at which they were recorded.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

import java.util.Collection;

public class WifiScanResultsEvent implements Event
{

  private Collection<NetworkScanResult> wifiResults;
  private long scanTimeMillis;

  public WifiScanResultsEvent(Collection<NetworkScanResult> wifiResults, long scanTimeMillis)
  {
    this.wifiResults = wifiResults;
    this.scanTimeMillis = scanTimeMillis;
  }

  public Collection<NetworkScanResult> getWifiResults()
  {
    return wifiResults;
  }

  public long getScanTimeMillis()
  {
    return scanTimeMillis;
  }
}
