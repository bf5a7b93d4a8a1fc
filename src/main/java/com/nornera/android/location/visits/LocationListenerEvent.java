/*
 * Wraps a LocationCallback as a bus event; LocationProvider subscribes to this type and starts a
 * location request for the wrapped callback.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

public class LocationListenerEvent implements Event
{

  private LocationCallback listener;

  private LocationListenerEvent(LocationCallback listener)
  {
    this.listener = listener;
  }

  public static LocationListenerEvent of(LocationCallback locationCallback)
  {
    return new LocationListenerEvent(locationCallback);
  }

  public LocationCallback getListener()
  {
    return listener;
  }
}
