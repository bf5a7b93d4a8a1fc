/*
 * Answers location requests that arrive as LocationListenerEvent on the message bus, and also
 * feeds passive fixes to all LocationUpdate subscribers. If any fix was recorded within the last
 * two seconds, the caller gets the best last-known location at once. Otherwise, if GPS or network
 * can be used, the caller waits in pendingListeners and single updates are started unless a batch
 * is already running. If neither can be used, the caller gets an unavailable error. One timeout
 * guards each batch, and requestInProgress stops a second request from starting another batch. Fix
 * callbacks and timeouts are posted to the message bus before they touch pendingListeners and the
 * flags.
 */
package com.nornera.android.location.visits;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.ConfigLoader;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Provides access to the device's location manager.
 * The main goal of this class is to have a single dependency/message bus endpoint to the distinct location providers that the OS might offer.
 * It also implements a policy for what is "good enough" in terms of accuracy when returning immediate location responses.
 */
public class LocationProvider implements LocationListener, LifecycleComponent, Thread.UncaughtExceptionHandler
{

  public static final String TAG = Logger.makeTag(LocationProvider.class);

  /**
   * If the last fix is older than this amount of time a new location is requested
   **/
  @VisibleForTesting
  static final long locationFreshnessMillis = TimeUnit.SECONDS.toMillis(2);

  /**
   * Time difference between two last known locations beyond which the newer one is preferred regardless of accuracy
   **/
  private static final long significantTimeDeltaMillis = TimeUnit.MINUTES.toMillis(2);

  /**
   * the update frequency for the passive location provider
   **/
  private static final long passiveUpdateIntervalMillis = TimeUnit.SECONDS.toMillis(30);

  /**
   * The LocationManager
   **/
  protected LocationManager locationManager;

  /**
   * Monotonic time the last location fix was recorded by
   **/
  private long lastFixTime;

  /**
   * Indicates whether a location request is in progress.  Used to keep track
   * of system requests that have an expected prompt response and a timeout.
   * Specifically, only calls to Android's API requestSingleUpdate()
   **/
  private boolean requestInProgress;

  /**
   * The context for this component.
   */
  protected LocationContext component;

  /**
   * Keeps track of all the pending location requests
   **/
  private Set<LocationCallbackHandler> pendingListeners;

  @VisibleForTesting
  public LocationProvider(LocationContext component)
  {
    super();
    this.component = component;
    pendingListeners = new HashSet<>();
  }

  public static LocationProvider create(LocationContext component)
  {
    // A factory registered with FactoryManager for this class takes over construction; its result
    // is cast, so it may return a subclass. Without one, a plain LocationProvider is built.
    LocationModelFactory factory = (LocationModelFactory) FactoryManager.getFactory(LocationProvider.class);
    return factory == null
          ? new LocationProvider(component)
          : (LocationProvider) factory.create(component);
  }

  @Override
  public void start()
  {
    // locationManager is first set here, so pause, stop and requestLocation rely on start having
    // run.
    locationManager = getLocationManager(component.getContext());
    component.getMessageBus().subscribe(LocationListenerEvent.class, new EventListener<LocationListenerEvent>(this)
    {
      @Override
      public void onEvent(LocationListenerEvent message)
      {
        requestLocation(message.getListener());
      }
    });
    // Passive updates need fine permission; they are asked for at most every 30 s and after at
    // least 100 m of movement, delivered on the worker looper to onLocationChanged.
    if (hasFineLocationPermission() && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
    {
      locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, passiveUpdateIntervalMillis, 100, this, component.getWorker().getLooper());
    }
  }

  @Override
  public void stop()
  {
    // Teardown runs as a bus task: pending listeners are dropped without any callback, system
    // updates stop, and the component leaves the registry.
    component.getMessageBus().postFinal(this, new Runnable()
    {
      @Override
      public void run()
      {
        pendingListeners.clear();
        locationManager.removeUpdates(LocationProvider.this);
        component.getComponentRegistry().unregister(LocationProvider.this);
      }
    });
  }

  @Override
  public void pause()
  {
    // Only system updates are removed; pending listeners and the bus subscription stay.
    locationManager.removeUpdates(this);
  }

  @VisibleForTesting
  protected LocationManager getLocationManager(Context context)
  {
    return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * There are three outcomes. If a fix is due and a provider is usable, the handler joins
   * pendingListeners and, if no batch is running, a timeout plus single updates from each usable
   * provider are started. If the last fix is under two seconds old, the best last-known location
   * is published to this handler with the flag false. Otherwise it gets
   * LocationError.unavailable(). A caller arriving while a batch runs only waits for that batch.
   */
  @VisibleForTesting
  protected void requestLocation(LocationCallback listener)
  {

    boolean canUseGPS = canUseGpsProvider();

    boolean canUseNetwork = canUseNetworkProvider();

    // The wrapper counts deliveries so scheduleTimeout can tell whether this request was answered.
    final LocationCallbackHandler handler = new LocationCallbackHandler(listener);

    if (needsFreshLocation() && (canUseGPS || canUseNetwork))
    {
      pendingListeners.add(handler);
      if (!requestInProgress)
      {
        if (canUseGPS || canUseNetwork)
        {
          // The timeout watches only the handler that opened the batch; if it fires unanswered, it
          // fails every pending listener.
          scheduleTimeout(handler);
        }
        if (canUseGPS)
        {
          locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, LocationProvider.this, component.getWorker().getLooper());
        }
        if (canUseNetwork)
        {
          locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, LocationProvider.this, component.getWorker().getLooper());
        }
        requestInProgress = true;
      }
    }
    // Otherwise we have a recent location so we can just post the callback event with this location
    else if (!needsFreshLocation())
    {
      Location location = getLastKnownLocation();
      // The location may be null if neither provider has a last-known fix or the permissions are
      // missing.
      component.getMessageBus().publish(new LocationUpdate(location, false), Collections.singletonList(handler));
    }
    // Otherwise we don't have the necessary permissions or providers to continue
    else
    {
      component.getMessageBus().publish(LocationError.unavailable(), Collections.singletonList(handler));
    }
  }

  @VisibleForTesting
  protected boolean canUseNetworkProvider()
  {
    // Network needs coarse or fine permission, its config switch and the provider enabled; GPS
    // below needs fine permission specifically.
    return hasAnyLocationPermission() && ConfigLoader.getConfig(component.getContext()).isNetworkProviderEnabled() && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  @VisibleForTesting
  protected boolean canUseGpsProvider()
  {
    return hasFineLocationPermission() && ConfigLoader.getConfig(component.getContext()).isGpsProviderEnabled() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  @VisibleForTesting
  protected boolean hasFineLocationPermission()
  {
    return Validator.isPermissionEnabled(component.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
  }

  @VisibleForTesting
  protected boolean hasAnyLocationPermission()
  {
    return hasFineLocationPermission() || Validator.isPermissionEnabled(component.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  Location getLastKnownLocation()
  {
    return selectBestLastKnownLocation();
  }

  @Override
  public void onLocationChanged(final Location location)
  {
    // The system callback arrives on the worker looper; the work is re-posted to the bus so it is
    // ordered with the timeout and teardown tasks that also run there.
    component.getMessageBus().post(this, new Runnable()
    {
      @Override
      public void run()
      {
        // Whether this fix answers a pending single update request
        boolean requestInProgress = LocationProvider.this.requestInProgress;
        // Every fix, passive ones too, restarts the two-second freshness window.
        lastFixTime = SystemClock.elapsedRealtime();
        LocationProvider.this.requestInProgress = false;
        if (location != null)
        {
          LocationUpdate locationUpdate = new LocationUpdate(location, requestInProgress);
          // Every fix goes to general LocationUpdate subscribers; pending requesters are served
          // only by GPS or network fixes, so a passive fix leaves them waiting.
          component.getMessageBus().publish(locationUpdate);
          if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) || LocationManager.NETWORK_PROVIDER.equals(location.getProvider()))
          {
            // A copy is handed to publish because the set is cleared on the next line.
            component.getMessageBus().publish(locationUpdate, new HashSet<>(pendingListeners));
            pendingListeners.clear();
          }
        }
      }
    });
  }

  @Override
  public void onProviderDisabled(String provider)
  {

  }

  @Override
  public void onProviderEnabled(String provider)
  {

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {

  }

  /**
   * With both fixes present, one more than two minutes newer wins outright; otherwise the smaller
   * accuracy radius wins, with ties going to network. E.g. GPS at 1,000,000 ms and network at
   * 1,200,000 ms give a delta of −200,000, beyond 120,000, so network wins. At a 60,000 ms gap, a
   * GPS accuracy of 8 m beats network's 30 m.
   */
  private Location selectBestLastKnownLocation()
  {
    Location gpsLocation = null;
    Location networkLocation = null;

    if (hasFineLocationPermission())
    {
      try
      {
        // A NullPointerException from the system lookup is logged and treated as no fix for that
        // provider.
        gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      }
      catch (NullPointerException ignored)
      {
        Log.w(TAG, "Location Manager getLastKnownLocation has thrown a null pointer exception");
      }
    }

    if (hasAnyLocationPermission())
    {
      try
      {
        networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
      catch (NullPointerException ignored)
      {
        Log.w(TAG, "Location Manager getLastKnownLocation has thrown a null pointer exception");
      }
    }

    Location bestLocation = null;
    if (gpsLocation != null && networkLocation != null)
    {
      long timeDelta = gpsLocation.getTime() - networkLocation.getTime();
      if (Math.abs(timeDelta) > significantTimeDeltaMillis)
      {
        bestLocation = timeDelta > 0 ? gpsLocation : networkLocation;
      }
      else
      {
        bestLocation = gpsLocation.getAccuracy() < networkLocation.getAccuracy() ? gpsLocation : networkLocation;
      }
    }
    else if (gpsLocation != null)
    {
      bestLocation = gpsLocation;
    }
    else if (networkLocation != null)
    {
      bestLocation = networkLocation;
    }
    return bestLocation;
  }

  @Override
  public void uncaughtException(Thread t, Throwable e)
  {
    component.handleUncaughtException(t, e, this);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  boolean needsFreshLocation()
  {
    // A zero lastFixTime means no fix yet. E.g. after a fix at 10,000 ms since boot, a request at
    // 11,500 ms uses the cache (1,500 ≤ 2,000) and one at 12,500 ms asks for a new fix.
    return (lastFixTime <= 0) || (SystemClock.elapsedRealtime() - lastFixTime) > locationFreshnessMillis;
  }

  @Override
  public void release()
  {

  }

  @VisibleForTesting
  private void scheduleTimeout(final LocationCallbackHandler listener)
  {
    // callCount is snapshotted now; any location delivered to this handler before the delay ends
    // raises it and cancels the timeout. Failures do not count.
    final int callId = listener.callCount;
    component.getMessageBus().postDelayed(this, new Runnable()
    {
      @Override
      public void run()
      {
        if (callId == listener.callCount)
        {
          requestInProgress = false;
          component.getMessageBus().publish(LocationError.timeout(), new HashSet<>(pendingListeners));
          pendingListeners.clear();
        }
      }
    }, getTimeoutMillis(), TimeUnit.MILLISECONDS);
  }

  @VisibleForTesting
  protected long getTimeoutMillis()
  {
    // The wait reuses the config's GPS scan timeout for both GPS and network updates.
    return ConfigLoader.getConfig(component.getContext()).getGpsScanTimeout();
  }

  /**
   * Wraps a caller's callback to count location deliveries; equality and hash combine the callback
   * with that count.
   */
  private class LocationCallbackHandler extends LocationCallback
  {

    LocationCallback listener;
    int callCount;

    LocationCallbackHandler(LocationCallback listener)
    {
      super(LocationProvider.this);
      this.listener = listener;
      this.callCount = 0;
    }

    @Override
    public void onLocation(Location location, boolean fromListener)
    {
      callCount++;
      listener.onLocation(location, fromListener);
    }

    @Override
    public void onLocationFailure(LocationError event)
    {
      listener.onLocationFailure(event);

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
        LocationCallbackHandler that = (LocationCallbackHandler) o;
        result = (callCount == that.callCount && listener != null) ? listener.equals(that.listener) : that.listener == null;
      }

      return result;
    }

    @Override
    public int hashCode()
    {
      int result = listener != null ? listener.hashCode() : 0;
      result = 31 * result + callCount;
      return result;
    }
  }


}
