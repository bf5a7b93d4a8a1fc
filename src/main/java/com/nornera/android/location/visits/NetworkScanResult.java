/*
 * Models one Wi-Fi access point seen in a scan, mapped to and from JSON by JsonableModel through
 * the short keys in the JsonField annotations. It can be built from an Android ScanResult, from
 * raw fields, or parsed from a JSONObject; the ScanResult path also converts the scan's
 * boot-relative timestamp to wall-clock time. Equality and hashing cover every field, including
 * the connected flag and the timestamp.
 */
package com.nornera.android.location.visits;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NetworkScanResult extends JsonableModel
{

  /**
   * KEYS
   **/
  @JsonField(key = "sid")
  private String ssid;
  @JsonField(key = "bid")
  private String bssid;
  @JsonField(key = "cp")
  private String capabilities;
  @JsonField(key = "lv")
  private int level;
  @JsonField(key = "fr")
  private int frequency;
  @JsonField(key = "con")
  private boolean connected;

  /**
   * Wall-clock milliseconds of the scan; null when unknown, which hasTimestamp() reports.
   */
  @JsonField(key = "ap_ts")
  @VisibleForTesting
  protected Long timestamp;

  public NetworkScanResult()
  {
    super();
  }

  @SuppressLint("ObsoleteSdkInt")
  public NetworkScanResult(ScanResult result)
  {
    this(result.SSID, result.BSSID, result.capabilities, result.level, result.frequency);
    // ScanResult.timestamp exists only from API 17 on; on older devices the timestamp stays null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      this.timestamp = elapsedMicrosToEpochMillis(result.timestamp);
    }
  }

  public NetworkScanResult(String ssid, String bssid, String capabilities, int level, int frequency)
  {
    super();
    this.ssid = ssid;
    // BSSIDs are lowercased with a fixed locale so the result does not depend on the device
    // language; setBssid and the JSON constructor store the value as given.
    this.bssid = bssid != null ? bssid.toLowerCase(Locale.US) : bssid;
    this.capabilities = capabilities;
    this.level = level;
    this.frequency = frequency;
  }

  /**
   * Fields are filled by parseFromJSON from the annotated keys; a mapping failure surfaces as
   * InvalidMappingException.
   */
  public NetworkScanResult(JSONObject result) throws InvalidMappingException
  {
    parseFromJSON(result);
  }

  public String getSsid()
  {
    return ssid;
  }

  public void setSsid(String ssid)
  {
    this.ssid = ssid;
  }

  public String getBssid()
  {
    return bssid;
  }

  public void setBssid(String bssid)
  {
    this.bssid = bssid;
  }

  public int getLevel()
  {
    return level;
  }

  public void setLevel(int level)
  {
    this.level = level;
  }

  public boolean isConnected()
  {
    return connected;
  }

  public void setConnected(boolean isConnected)
  {
    this.connected = isConnected;
  }

  public boolean hasTimestamp()
  {
    return timestamp != null;
  }

  public Long getTimestamp()
  {
    return timestamp;
  }

  /**
   * Takes a primitive, so once set, the timestamp cannot be cleared back to null through this
   * setter.
   */
  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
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

      NetworkScanResult that = (NetworkScanResult) o;

      result = this.level == that.level && this.frequency == that.frequency && this.connected == that.connected && (ssid != null ? ssid.equals(that.ssid) : that.ssid == null) && (bssid != null ? bssid.equals(that.bssid) : that.bssid == null) && (capabilities != null ? capabilities.equals(that.capabilities) : that.capabilities == null) && (timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null);

    }

    return result;

  }

  @Override
  public int hashCode()
  {
    int result = ssid != null ? ssid.hashCode() : 0;
    result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
    result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
    result = 31 * result + level;
    result = 31 * result + frequency;
    result = 31 * result + (connected ? 1 : 0);
    result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "NetworkScanResult{" +
        "ssid='" + ssid + '\'' +
        ", bssid='" + bssid + '\'' +
        ", capabilities='" + capabilities + '\'' +
        ", level=" + level +
        ", frequency=" + frequency +
        ", connected=" + connected +
        ", timestamp=" + timestamp +
        '}';
  }

  /**
   * Shifts a time since boot onto the wall clock: now minus time since boot gives boot time, then
   * the scan's offset is added. E.g. a wall clock of 5,000,000 ms, 3,000,000 ms since boot and a
   * scan at 2,500,000,000 µs (2,500,000 ms) give 4,500,000 ms, which is 500,000 ms ago.
   */
  private long elapsedMicrosToEpochMillis(long elapsedRealtimeMicros){
    return System.currentTimeMillis() - SystemClock.elapsedRealtime() + TimeUnit.MICROSECONDS.toMillis(elapsedRealtimeMicros);
  }

}
