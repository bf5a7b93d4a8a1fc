/*
 * Adds and removes Play services geofences in answer to GeofenceRequestEvents, and reports to each
 * request's callback through the message bus. start registers the component, builds the
 * GoogleApiClient, subscribes to request events and queues a first connect. After that, each
 * request runs on this component's queue thread and connects with a blocking call if needed. It
 * then sends one add request per initial trigger value, or one remove request, and the API results
 * are posted back to that thread before the report is decided. stop queues a disconnect and then
 * unregistering, and pause queues removal of everything under the shared PendingIntent.
 */
package com.nornera.android.location.visits;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CollectionUtils;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.HashUtils;
import com.nornera.android.location.EventHandler;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.geofencing.GeofenceConverter;
import com.nornera.android.location.geofencing.GeofencingIntent;
import com.nornera.android.location.geofencing.GeofencingPermissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle component that adds and removes geofences through a GoogleApiClient. All request work
 * runs on the dispatcher, and API results are handed back to the dispatcher before any callback is
 * called.
 */
public class PlayServicesGeofenceManager
		implements LifecycleComponent, Thread.UncaughtExceptionHandler {

	private static final String LOG_TAG = Logger.makeTag(PlayServicesGeofenceManager.class);
	/**
	 * Upper bound for one blocking connect attempt: 20 s = 20000 ms.
	 */
	private static final long CONNECT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);

	/**
	 * Supplies the context, the message bus and the component registry that every path uses.
	 */
	private final LocationContext locationContext;
	private final PendingIntent geofencePendingIntent;

	/**
	 * Built by buildClient in start(); every connect, add, remove and disconnect uses this one
	 * client.
	 */
	private GoogleApiClient googleApiClient;

	/**
	 * A factory registered in FactoryManager takes precedence over direct construction.
	 */
	public static PlayServicesGeofenceManager getInstance(LocationContext locationContext) {
		// The factory is looked up by this class and its product is cast back, so a registered
		// factory must create a PlayServicesGeofenceManager.
		LocationModelFactory factory = (LocationModelFactory) FactoryManager.getFactory(PlayServicesGeofenceManager.class);
		return factory == null ? new PlayServicesGeofenceManager(locationContext) : (PlayServicesGeofenceManager) factory.create(locationContext);
	}

	/**
	 * Package-private; other code goes through getInstance.
	 */
	PlayServicesGeofenceManager(@NonNull LocationContext locationContext) {
		this.locationContext = locationContext;
		// Adding and removing-all both use this one PendingIntent, so removing by intent matches
		// the geofences added here.
		this.geofencePendingIntent = GeofencingIntent.getPendingIntent(this.locationContext.getContext());
	}

	@Override
	public void start() {
		// Registering first makes isActive true before any request event arrives, since publish
		// drops listeners of inactive components and addGeofences rejects adds while inactive.
		locationContext.getComponentRegistry().register(this);
		// The client is built before the subscription and the queued connect, so neither can see a
		// null client.
		buildClient();
		// The listener is bound to this component, so events run on this component's queue thread,
		// one at a time along with the connect and the posted API results.
		locationContext.getMessageBus().subscribe(GeofenceRequestEvent.class, new EventListener<GeofenceRequestEvent>(this) {
			@Override
			public void onEvent(GeofenceRequestEvent event) {
				// Type 1 adds and type 2 removes; any other type is dropped without calling the
				// callback.
				switch (event.getType()) {
					case 1:
						addGeofences(event.getGeofences(), event.getCallback());
						break;
					case 2:
						removeGeofences(event.getGeofences(), event.getCallback());
						break;
				}
			}
		});
		// blockingConnect must not run on the main thread, so the first connect is queued on the
		// dispatcher.
		locationContext.getMessageBus().post(this, new Runnable() {
			@Override
			public void run() {
				// The result is ignored; every request calls ensureConnected again and retries if
				// this attempt failed.
				ensureConnected();
			}
		});
	}

	@Override
	public void stop() {
		// Disconnecting is queued behind pending requests. Registry removal is posted only after
		// that, so isActive stays true until the disconnect has run.
		locationContext.getMessageBus().post(this, new Runnable() {
			@Override
			public void run() {
				// Requests queued before stop() have run by now, but add results still in flight
				// may arrive later; once unregistered, the isActive check in awaitAddResults drops
				// them.
				disconnectClient();
				locationContext.getMessageBus().post(PlayServicesGeofenceManager.this, new Runnable() {
					@Override
					public void run() {
						locationContext.getComponentRegistry().unregister(PlayServicesGeofenceManager.this);
					}
				});
			}
		});
	}

	@Override
	public void pause() {
		// Removes every geofence registered with the shared PendingIntent, and reports to no one.
		locationContext.getMessageBus().post(this, new Runnable() {
			@Override
			public void run() {
				removeGeofences(null);
			}
		});
	}

	@VisibleForTesting
	public void removeGeofences(EventHandler<GeofenceResultEvent> callback) {
		// A null collection turns this into a remove-all.
		removeGeofences(null, callback);
	}

	/**
	 * A null collection removes all geofences tied to the PendingIntent. An empty one does nothing
	 * and never calls the callback. A failed connect is also silent; only a missing permission is
	 * reported.
	 */
	@VisibleForTesting
	public void removeGeofences(final Collection<GeofenceData> geofences, final EventHandler<GeofenceResultEvent> callback) {
		// Checked on every request rather than once at start, because the permission can be
		// revoked while the app runs.
		boolean permissionGranted = GeofencingPermissions.isGranted(locationContext.getContext());
		if (!permissionGranted) {
			if (callback != null) {
				// The error is posted to the callback owner's queue, as every answer is.
				locationContext.getMessageBus().publish(LocationError.unavailable(), Collections.singletonList(callback));
			}
			return;
		}

		// Empty means there is nothing to remove; null means remove everything.
		boolean shouldContinue = geofences == null || !geofences.isEmpty();

		// An empty collection short-circuits before ensureConnected, so it never blocks on a
		// connect.
		if (shouldContinue && ensureConnected()) {
			PendingResult<Status> result = buildRemoveRequest(geofences);
			if(result != null){
				result.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(@NonNull final Status result) {
						// The API result arrives off the dispatcher, so the callback is re-run on
						// it.
						locationContext.getMessageBus().post(PlayServicesGeofenceManager.this, new Runnable() {
							@Override
							public void run() {
								// For a remove-all, geofences is null, so the success event
								// carries a null collection.
								dispatchRemoveResult(geofences, callback, result.isSuccess());
							}
						});
					}
				});
			}
		}
	}

	/**
	 * With ids, only those geofences are removed; with null, everything under the PendingIntent is
	 * removed.
	 */
	private PendingResult<Status> buildRemoveRequest(@Nullable Collection<GeofenceData> geofences) {
		return geofences != null
				? LocationServices.GeofencingApi.removeGeofences(googleApiClient, GeofenceConverter.toRequestIds(geofences))
				: LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofencePendingIntent);
	}

	/**
	 * Adds geofences grouped by initial trigger and reports once for the whole batch. Unlike
	 * removal, the error paths here do not check whether the callback is null.
	 */
	private void addGeofences(
			@NonNull final Collection<GeofenceData> geofences,
			final EventHandler<GeofenceResultEvent> callback
	) {
		boolean permissionGranted = GeofencingPermissions.isGranted(locationContext.getContext());
		if (!permissionGranted) {
			locationContext.getMessageBus().publish(LocationError.unavailable(), Collections.singletonList(callback));
			return;
		}

		// This checks registry activity, not the client connection; after stop() it rejects new
		// adds.
		boolean registered = locationContext.getComponentRegistry().isActive(this);
		if(!registered){
			locationContext.getMessageBus().publish(LocationError.unavailable(), Collections.singletonList(callback));
			return;
		}

		// A failed connect returns without reporting to the callback.
		if (!ensureConnected()) {
			return;
		}

		Collection<PendingResult<Status>> results = groupAndAddGeofences(geofences);

		// An empty input makes no groups and so no requests, and the method returns here without
		// calling the callback.
		if (results.isEmpty()) {
			return;
		}

		// The single report covers the whole input collection, not each trigger group.
		awaitAddResults(geofences, callback, results);

	}

	/**
	 * Sends the add requests and returns their pending results without awaiting any of them.
	 */
	private Collection<PendingResult<Status>> groupAndAddGeofences (Collection<GeofenceData> geofences) {
		Collection<PendingResult<Status>> results = new ArrayList<>();

		// A GeofencingRequest has a single initial trigger, so geofences are grouped per trigger
		// value. For example, triggers 1, 1 and 4 give two requests. getInitialTrigger() is
		// unboxed here, so every GeofenceData must have it set.
		SparseArray<List<Geofence>> configurations = new SparseArray<>();
		for (GeofenceData each : geofences) {
			HashUtils.put(configurations, each.getInitialTrigger(), toGeofence(each));
		}

		PendingResult<Status> result;
		// SparseArray keeps its keys in ascending order, so with triggers 4 and 1 the request for
		// 1 is sent first; the report does not depend on this order.
		for (int i = 0; i < configurations.size(); i++) {
			int initialTrigger = configurations.keyAt(i);
			result = addGeofenceRequest(configurations.get(initialTrigger), initialTrigger);
			// Empty groups yield null and are left out, so results may be shorter than the number
			// of groups.
			CollectionUtils.addIgnoreNull(results, result);
		}

		return results;
	}

	/**
	 * Attaches one result callback per pending request and turns their answers into one report
	 * through the shared counter.
	 */
	private void awaitAddResults (
			final Collection<GeofenceData> geofences,
			final EventHandler<GeofenceResultEvent> callback,
			Collection<PendingResult<Status>> results
	) {
		// Reports once: on the first failure, or when all requests have succeeded
		final int[] toCheck = new int[] { results.size() };

		// The counter is held in an array so the callbacks can change it. It is touched only on
		// the dispatcher, so no locking is needed.
		for(PendingResult<Status> result : results){
			result.setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(@NonNull final Status result) {
					locationContext.getMessageBus().post(PlayServicesGeofenceManager.this, new Runnable() {
						@Override
						public void run() {
							// Results arriving after stop() are dropped, and the callback is never
							// called.
							boolean registered = locationContext.getComponentRegistry().isActive(PlayServicesGeofenceManager.this);
							if(registered){
								// With 3 requests and all succeeding, the counter goes 2, 1, 0,
								// and success is reported at 0.
								int canCheck = --toCheck[0];
								// A negative value means a report was already made, either after a
								// failure or on reaching 0.
								if(canCheck < 0){
									return;
								}
								// With 2 requests where the first succeeds and the second fails,
								// the counter goes 1 then 0, and this branch reports the error.
								if(!result.isSuccess()){
									// After a failure, later results drive the counter below zero
									// and return above, so only one report is made.
									toCheck[0] = 0;
									// result.isSuccess() is false here, so dispatchAddResult
									// publishes requestFailedError.
									dispatchAddResult(geofences, callback, result.isSuccess());
								} else if (canCheck == 0) {
									dispatchAddResult(geofences, callback, result.isSuccess());
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Reports an add as a type 1 result event; a null callback is skipped.
	 */
	private void dispatchAddResult (
			Collection<GeofenceData> geofences,
			EventHandler<GeofenceResultEvent> callback,
			boolean success
	) {
		if (callback != null) {
			if (success) {
				// The geofences handed back are the caller's own collection; no copy is made here.
				locationContext.getMessageBus()
						.publish(
								new GeofenceResultEvent(
										1,
										geofences
								),
								Collections.singletonList(callback)
						);
			} else {
				locationContext.getMessageBus().publish(LocationError.requestFailedError(), Collections.singletonList(callback));
			}
		}
	}

	/**
	 * Reports a removal as a type 2 result event; a null callback is skipped.
	 */
	private void dispatchRemoveResult (
			Collection<GeofenceData> geofences,
			EventHandler<GeofenceResultEvent> callback,
			boolean success
	) {
		if (callback != null) {
			if (success) {
				locationContext.getMessageBus()
						.publish(
								new GeofenceResultEvent(
										2,
										geofences
								),
								Collections.singletonList(callback)
						);
			} else {
				// Every failure status maps to requestFailedError, and the Status code is not
				// passed on.
				locationContext.getMessageBus().publish(LocationError.requestFailedError(), Collections.singletonList(callback));
			}
		}
	}

	/**
	 * Blocks for up to CONNECT_TIMEOUT_MILLIS. Returns false if the client is still not connected,
	 * and callers then drop the request.
	 */
	private boolean ensureConnected() {
		if (!isConnected()) {
			// Blocks the component's queue thread, so other work posted for this component waits
			// for up to 20 s; the returned ConnectionResult is unused and the state is read again
			// below.
			googleApiClient.blockingConnect(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		}

		return isConnected();
	}

	@VisibleForTesting
	protected boolean isConnected() {
		// Kept separate and protected so tests can override the connection state.
		return googleApiClient.isConnected();
	}

	private void disconnectClient() {
		// The client is null before start() has run.
		if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
			googleApiClient.disconnect();
		}
	}

	/**
	 * Returns null for an empty list, because GeofencingRequest.Builder rejects a request with no
	 * geofences.
	 */
	private PendingResult<Status> addGeofenceRequest(List<Geofence> geofences, int triggerType) {
		PendingResult<Status> pendingResult = null;
		if (geofences.size() > 0) {
			GeofencingRequest request = new GeofencingRequest.Builder()
					.addGeofences(geofences)
					.setInitialTrigger(triggerType)
					.build();

			pendingResult = LocationServices.GeofencingApi.addGeofences(
					googleApiClient,
					request,
					geofencePendingIntent
			);

		}
		return pendingResult;
	}

	@Override
	public void release() {

	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// MessageBus gives this component its queue thread's uncaught handler because it
		// implements Thread.UncaughtExceptionHandler, so failures there go to the location
		// context.
		locationContext.handleUncaughtException(t, e, this);
	}

	/**
	 * Unset optional fields are left at the Geofence.Builder defaults. Geofence.Builder.build()
	 * still requires a request id, a circular region and transition types.
	 */
	private Geofence toGeofence(GeofenceData geofenceData) {
		Geofence.Builder builder = new Geofence.Builder()
				.setRequestId(geofenceData.getRequestId());
		if (geofenceData.getTransitionTypes() != null) {
			builder.setTransitionTypes(geofenceData.getTransitionTypes());
		}

		if (geofenceData.getLatitude() != null && geofenceData.getLongitude() != null &&
				geofenceData.getRadius() != null) {
			// The stored radius is a double and Geofence takes a float in meters, so the value is
			// narrowed here.
			builder.setCircularRegion(geofenceData.getLatitude(), geofenceData.getLongitude(),
					geofenceData.getRadius().floatValue());
		}

		if (geofenceData.getLoiteringDelay() != null) {
			builder.setLoiteringDelay(geofenceData.getLoiteringDelay());
		}

		// The stored value is an elapsedRealtime deadline in ms and is turned into time remaining:
		// deadline 500000 at now 200000 gives 300000. A passed deadline gives 1 ms, since a negative
		// duration would mean never expiring.
		if (geofenceData.getExpirationDuration() != null) {
			builder.setExpirationDuration(
					Math.max(1, geofenceData.getExpirationDuration() - SystemClock.elapsedRealtime()));
		}

		if (geofenceData.getNotificationResponsiveness() != null) {
			builder.setNotificationResponsiveness(
					geofenceData.getNotificationResponsiveness());
		}

		// groupAndAddGeofences converts every geofence before it sends any request, so a throw
		// here means no request of that batch is sent.
		return builder.build();
	}

	/**
	 * The listeners are empty on purpose. Connection state is read through isConnected() after
	 * blockingConnect rather than from these callbacks.
	 */
	private void buildClient() {

		GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
				new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

					}
				};

		GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient
				.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle bundle) {

			}

			@Override
			public void onConnectionSuspended(int i) {

			}
		};

		// Only LocationServices.API is added, and that is what the GeofencingApi calls use.
		googleApiClient = new GoogleApiClient.Builder(locationContext.getContext())
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener)
				.addApi(LocationServices.API)
				.build();
	}

	public static GeofencingEvent getEventFromIntent(Intent intent) {
		// Turns a broadcast from the shared PendingIntent into the transition event that Play
		// services packed into it.
		return GeofencingEvent.fromIntent(intent);
	}

}
