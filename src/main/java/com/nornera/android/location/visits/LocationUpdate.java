/*
 * Carries a Location and a flag through the message bus; the flag is stored as fromListener but
 * read back through isRequested(), and the location may be null.
 */
package com.nornera.android.location.visits;

import android.location.Location;

import com.nornera.android.location.Event;

/**
 * For passing location through the message bus.
 */
public class LocationUpdate implements Event {

  private Location location;
  private boolean fromListener;

  public LocationUpdate(Location location, boolean fromListener) {
    this.location = location;
    this.fromListener = fromListener;
  }

  public Location getLocation() {
    return location;
  }

  public boolean isRequested()
  {
    return fromListener;
  }
}
