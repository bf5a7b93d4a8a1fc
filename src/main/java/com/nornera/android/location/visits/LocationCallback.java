/*
 * Adapts the generic EventHandler to location events: a LocationUpdate result is unpacked into
 * onLocation with its location and isRequested flag, and any LocationError goes to
 * onLocationFailure. Subclasses implement only these two callbacks.
 */
package com.nornera.android.location.visits;

import android.location.Location;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.EventHandler;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationError;

/**
 * For when we need to distribute the location result to registered handlers via the message bus.
 */
public abstract class LocationCallback extends EventHandler<LocationUpdate>
{

  public LocationCallback(LifecycleComponent component)
  {
    super(component);
  }

  @Override
  public void onResult(LocationUpdate message)
  {
    onLocation(message.getLocation(), message.isRequested());
  }

  @Override
  public void onError(LocationError event)
  {
    onLocationFailure(event);
  }

  /**
   * fromListener receives the value of LocationUpdate.isRequested().
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public abstract void onLocation(Location location, boolean fromListener);

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public abstract void onLocationFailure(LocationError event);
}
